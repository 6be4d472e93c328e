/*
 * Fills a RecyclerView's rows with dwarfs. setData swaps in the list and redraws every row,
 * onBindViewHolder fills the row at a position, and each row's holder reports taps to the listener
 * with the row's adapter position. Each holder listens on both the whole row and its image, so one
 * onClick can tell which of the two was tapped.
 */
package com.synetro.krasnalewewroclawiu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.Utils.GreenChecker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the distance-sorted list. Click indexes refer to the list given to setData, which is
 * kept as is.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    Activity activity;
    ListClickListener listener;
    /**
     * Starts empty, so the list shows no rows before setData is called.
     */
    ArrayList<POI> data = new ArrayList<>();

    public ListAdapter(Activity activity, ListClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(ArrayList<POI> items) {
        data = items;
        // No finer change notice is given, so every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * isImg is true for a tap on the row's image and false for a tap anywhere else on the row.
     */
    public interface ListClickListener {
        void onListItemClick(int clickedItemIndex, boolean isImg);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView distance;
        TextView visited;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.list_item_name);
            distance = itemView.findViewById(R.id.list_item_distance);
            visited = itemView.findViewById(R.id.list_item_visited);
            image = itemView.findViewById(R.id.list_item_img);
            // The image gets its own listener and consumes its own taps, so onClick receives the
            // image view itself rather than the row.
            itemView.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        void bind(POI item) {
            name.setText(item.name);
            // -1 means no own location or no position; such rows show no distance.
            if (item.distance < 0) distance.setText("");
            else if (item.distance < 1000) distance.setText((int) item.distance + " m");
            else distance.setText(String.format(Locale.getDefault(), "%.1f km", item.distance / 1000));
            // GONE takes the visited mark out of the layout, not just out of sight.
            visited.setVisibility(GreenChecker.isGreen(item.id) ? View.VISIBLE : View.GONE);
            // Rows are recycled, so every bind sets the image anew rather than keeping a previous
            // dwarf's photo.
            Photos.get(item.id, activity, image, true);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row's data is
            // changing; the listener receives that value as is.
            listener.onListItemClick(getAdapterPosition(), v == image);
        }
    }
}
