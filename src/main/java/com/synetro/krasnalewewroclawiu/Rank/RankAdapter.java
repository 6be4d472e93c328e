/*
 * Turns a JSON array of rank rows into RankItemData entries and shows them in a RecyclerView with
 * the rank_item layout. setData numbers the rows so that equal scores share a place, and the view
 * holder's bind shows the number only on the first row of a tie. A tap on a row hands that row's
 * RankItemData to the RankOnClickHandler given to the constructor.
 */
package com.synetro.krasnalewewroclawiu.Rank;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankAdapterViewHolder> {
    private ArrayList<RankItemData> data = new ArrayList<>();

    final private RankOnClickHandler clickHandler;
    private Context c;

    /**
     * Empties the list and redraws it, leaving an empty ranking on screen.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public interface RankOnClickHandler {
        void onClick(RankItemData item);
    }

    public RankAdapter(RankOnClickHandler clickHandler, Context c) {
        this.c = c;
        this.clickHandler = clickHandler;
    }

    class RankAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_name;
        final TextView tv_no;
        final TextView tv_pts;

        RankAdapterViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_rank_name);
            tv_no = itemView.findViewById(R.id.tv_rank_no);
            tv_pts = itemView.findViewById(R.id.tv_rank_points);

            itemView.setOnClickListener(this);
        }

        void bind(RankItemData item, int no) {

            // The own row is bold. It is matched by comparing gId with firebaseId.
            int bold = item.id.equals(Krasnalove.game.firebaseId) ? Typeface.BOLD : Typeface.NORMAL;

            tv_name.setTypeface(null, bold);
            tv_name.setText(item.name);

            tv_pts.setTypeface(null, bold);
            tv_pts.setText(item.points + " " + c.getString(R.string.pts));

            tv_no.setTypeface(null, bold);
            // Tied rows after the first show a blank place, so each shared place is printed once.
            if(item.ex_aequo)
                tv_no.setText("");
            else
                tv_no.setText(String.valueOf(item.place_no));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps that arrive while the row has no adapter position are ignored, which avoids a
            // get with an invalid index.
            if (position == RecyclerView.NO_POSITION) return;
            RankItemData item = data.get(position);
            clickHandler.onClick(item);
        }
    }

    public void setData(JSONArray rows) {
        RankItemData item;

        // Old rows are always dropped first, so a null argument leaves an empty list, though
        // notifyDataSetChanged is then skipped.
        if(data!=null) {
            data.clear();
        }

        if(rows == null)
            return;

        int place_no = 0;

        // Starting at -1 means the first row always opens a new place unless it has -1 points.
        long last_points = -1;

        int i = 0;
        // i counts the rows read, and place_no only moves to i when the score changes. For
        // example, points 50, 40, 40, 30 give places 1, 2, 2 and 4, with the second 40 marked
        // ex_aequo. A row that throws JSONException is logged and left out.
        for (int j = 0; j < rows.length(); j++) {
            try {
                JSONObject row = rows.getJSONObject(j);
                item = new RankItemData();
                i++;
                item.name = row.getString("userName");
                item.points = row.getInt("points");

                // equal points share the place of the first entry with that score
                if(item.points == last_points)
                    item.ex_aequo = true;
                else
                    place_no = i;

                item.place_no = place_no;

                last_points = item.points;
                // The gId is cast to String, so it must be a JSON string; bind compares it with
                // firebaseId to bold the player's own row.
                item.id = (String)row.get("gId");

                this.data.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RankAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        int layout = R.layout.rank_item;
        View view = inflater.inflate(layout, viewGroup, false);
        return new RankAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankAdapterViewHolder rankAdapterViewHolder, int position) {
        rankAdapterViewHolder.bind(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        if(data == null)
            return 0;
        return data.size();
    }
}
