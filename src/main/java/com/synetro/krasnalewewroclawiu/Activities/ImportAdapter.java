/*
 * Lists dwarf ids for import; each row shows the dwarf's name, its photo from Photos.get and a
 * checkbox. The set field is the selection: setData adds every given id to it. A tap on a row or
 * its checkbox toggles that row's id, rebinds all rows so each checkbox follows set, and passes
 * set itself to the handler. Both click paths read the dwarf id from the view tag that bind
 * stores.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.POIs;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;

import java.util.ArrayList;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ViewHolder> {

    /**
     * Receives the live selection set after every toggle.
     */
    ImportOnClickHandler loopback;
    static Activity activity;
    ArrayList<Integer> data = new ArrayList<>();
    /**
     * Shared by reference with the handler; setData only adds, so ids from an earlier call stay
     * selected.
     */
    ArraySet<Integer> set = new ArraySet<>();

    public ImportAdapter(Activity activity, ImportOnClickHandler clickHandler) {
        this.activity = activity;
        loopback = clickHandler;
    }

    @Override
    public ImportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.import_item;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutIdForListItem, parent, false);
        return new ViewHolder(view);
    }

    void setData( ArrayList<Integer> data) {
        Log.i("game", "import adapter, set data size: " + data.size());
        this.data = data;
        // Every new id starts selected, matching ImportActivity's preselection of the same
        // filtered list.
        set.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( ImportAdapter.ViewHolder holder, int position)
    {
        int dwarfId = data.get(position);
        holder.bind(activity, dwarfId);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface ImportOnClickHandler {
        void onSelectedItemsChanged(ArraySet<Integer> selection);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        TextView name;
        ImageView image;
        CheckBox chechbox;
        View v;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.import_name);
            image = itemView.findViewById(R.id.import_image);
            chechbox = itemView.findViewById(R.id.import_checbbox);
            v = itemView;
            itemView.setOnClickListener(this);
            // Checkbox taps toggle here instead of through the row listener; the tag set in bind
            // supplies the id.
            chechbox.setOnClickListener(view -> {
                int newid = (Integer)view.getTag();
                if(set.contains(newid))
                    set.remove(newid);
                else
                    set.add(newid);
                // Rebinding every row resets each checkbox from set, so its checked state follows
                // the selection.
                notifyDataSetChanged();
                loopback.onSelectedItemsChanged(set);
            }
            );
        }

        public void bind(Activity activity, int id)
        {
            Log.i("game", "bind " + id);
            String text = POIs.getInstance(activity).getDwarf(id).name;
            name.setText(text);
            // Both tags must be set before any click, since both listeners cast them to Integer.
            chechbox.setTag(id);
            chechbox.setChecked(set.contains(id));
            v.setTag(id);
            Photos.get(id, activity, image, true);
        }

        @Override
        public void onClick(View v)
        {
            int newid = (Integer)v.getTag();
            if(set.contains(newid))
                set.remove(newid);
            else
                set.add(newid);
            notifyDataSetChanged();
            loopback.onSelectedItemsChanged(set);
        }
    }
}
