package com.synetro.krasnalewewroclawiu.Routes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.synetro.krasnalewewroclawiu.R;

import java.util.ArrayList;

/**
 * Rows of the route list. Stores the caller's list as is, like EventAdapter.
 */
public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.RouteViewHolder>
{
    private ArrayList<Route> data = null;
    private Context c;
    private final RouteOnClickHandler clickHandler;

    class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView tv_title;
        TextView tv_points;
        ImageView iv_img;

        RouteViewHolder(View view)
        {
            super(view);
            tv_title = view.findViewById(R.id.route_item_title);
            tv_points = view.findViewById(R.id.route_item_points);
            iv_img = view.findViewById(R.id.route_item_img);
            view.setOnClickListener(this);
        }

        void bind(Route route)
        {
            tv_title.setText(route.title);
            tv_points.setText(route.getPointsEarned() + " / " + route.points + " " + c.getString(R.string.points_short));
            // A null path leaves the bundled image, so a recycled view never keeps another route's
            // picture.
            Picasso.get().load(route.img).placeholder(R.drawable.small_0).into(iv_img);
        }

        @Override
        public void onClick(View v)
        {
            clickHandler.onClick(data.get(getAdapterPosition()));
        }
    }

    public interface RouteOnClickHandler
    {
        void onClick(Route route);
    }

    public RoutesAdapter(Context context, RouteOnClickHandler handler)
    {
        c = context;
        clickHandler = handler;
    }

    public void setData(ArrayList<Route> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.route_item, viewGroup, false);
        return new RouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position)
    {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount()
    {
        // setData may not have run yet. A null list shows zero rows.
        return (data == null)?0:data.size();
    }
}
