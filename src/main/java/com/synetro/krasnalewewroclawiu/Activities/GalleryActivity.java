/*
 * Shows every dwarf photo in a four-column grid built from a ListView whose rows are numbered 0 to
 * count/4. Each adapter item is only its row number; getView turns row r into dwarf-map positions
 * 4r to 4r+3. genDwarf loads each photo through Photos.get and attaches a click that opens
 * DwarfDetailsActivity for that dwarf. Rows reuse their inflated views through a ViewHolder kept
 * in the row's tag. onResume invalidates the list so visible rows are rebound.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;

import java.util.ArrayList;

public class GalleryActivity extends HomeUpActivity {
    private static final String TAG = "MyApp";
    ListView lv;

    /**
     * Caches the four tiles of one gallery_line row so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        RelativeLayout lay1;
        RelativeLayout lay2;
        RelativeLayout lay3;
        RelativeLayout lay4;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
    }

    // Custom ArrayAdapter class
    public class MySimpleArrayAdapter extends ArrayAdapter<Integer> {
        private final Context context;

        /**
         * nums holds row numbers, not dwarf ids.
         */
        MySimpleArrayAdapter(Context context, ArrayList<Integer> nums) {
            super(context, R.layout.gallery_line, nums);
            this.context = context;
        }

        /**
         * index is a position in the dwarf map, not a dwarf id. Indexes at or past the count hide the
         * tile, so the last row can be partly filled. With 10 dwarfs, row 2 shows indexes 8 and 9
         * and hides 10 and 11.
         */
        void genDwarf(int index, ImageView imageView) {
            int count = POIs.getInstance(context).getCount();
            if (index >= count) {
                imageView.setVisibility(View.GONE);
                return;
            }
            // Reset because a recycled tile may have been hidden by an earlier short row.
            imageView.setVisibility(View.VISIBLE);
            // keyAt turns the position into the real dwarf id, which the click listener then
            // carries.
            int dwarfId = POIs.getInstance(context).csv.dwarfs.keyAt(index);
            Photos.get(POIs.getInstance(context).csv.dwarfs.get(dwarfId).id, GalleryActivity.this, imageView, true);
            imageView.setOnClickListener(new DwarfClickListener(dwarfId,context) );
        }

        /**
         * Holds the dwarf id for one tile; a recycled tile gets a fresh listener on each bind.
         */
        class DwarfClickListener implements View.OnClickListener
        {
            Context context;
            int  dwarfId;
            DwarfClickListener(int dwarfId, Context context)
            {
                this.context= context;
                this.dwarfId = dwarfId;
            }

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, DwarfDetailsActivity.class);
                intent.putExtra("id", dwarfId);
                intent.putExtra("source", "gallery");
                startActivity(intent);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in its tag; only new rows are
            // inflated.
            if (rowView != null) {
                holder = (ViewHolder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.gallery_line, parent, false);

                holder = new ViewHolder();
                holder.lay1 = rowView.findViewById(R.id.gal1);
                holder.lay2 = rowView.findViewById(R.id.gal2);
                holder.lay3 = rowView.findViewById(R.id.gal3);
                holder.lay4 = rowView.findViewById(R.id.gal4);
                // Each cell holds its own view with the shared id gallery_picture, so the search
                // starts from the cell, not the row.
                holder.img1 = holder.lay1.findViewById(R.id.gallery_picture);
                holder.img2 = holder.lay2.findViewById(R.id.gallery_picture);
                holder.img3 = holder.lay3.findViewById(R.id.gallery_picture);
                holder.img4 = holder.lay4.findViewById(R.id.gallery_picture);
                rowView.setTag(holder);
            }
            // Row r covers positions 4r to 4r+3; e.g. row 2 covers 8 to 11.
            genDwarf(position*4, holder.img1);
            genDwarf(position*4 + 1, holder.img2);
            genDwarf(position*4 + 2, holder.img3);
            genDwarf(position*4 + 3, holder.img4);

            return rowView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        lv = findViewById(R.id.galleryList);
        Log.i(TAG, "Gallery ActivityCreated");
        lv.setDivider(null);
        lv.setDividerHeight(0);
        // Defined Array values to show in ListView
        ArrayList<Integer>  numInts = new ArrayList<>();
        int count = POIs.getInstance(this).getCount();
        // Integer division gives count/4 + 1 rows: 14 dwarfs give rows 0 to 3, sixteen slots, and
        // genDwarf hides the last two.
        for (int i = 0; i <= count/4; ++i) {
            numInts.add(i);
        }

        MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this, numInts);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Makes visible rows rebind through getView, reloading each tile with Photos.get.
        lv.invalidateViews();
    }
}
