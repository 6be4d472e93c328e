/*
 * Fills the event list rows for an EventItemData list. setData swaps in a new list and redraws
 * every row; until then the list is null and the count is 0, so no row is bound. Each row shows
 * the name, period, route, status labels and logo. A finished event is greyed out and has its
 * current and subscribed labels hidden. Tapping a row hands that row's item to the
 * EventOnClickHandler given to the constructor.
 */
package com.synetro.krasnalewewroclawiu.Rank;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.Utils.PeriodString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventAdapterViewHolder>
{
    /**
     * Held by reference from setData; getItemCount treats null as an empty list.
     */
    private ArrayList<EventItemData> data = null;
    private Context c;
    private final EventOnClickHandler clickHandler;

    class EventAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView tv_name;
        ImageView iv_logo;
        TextView tv_date;
        TextView tv_place;
        TextView tv_current;
        TextView tv_public;
        TextView tv_subscribed;
        CardView card;

        EventAdapterViewHolder(View view)
        {
            super(view);
            tv_name = view.findViewById(R.id.tv_event_name);
            iv_logo = view.findViewById(R.id.iv_logo_small);
            tv_date = view.findViewById(R.id.tv_event_date);
            tv_place = view.findViewById(R.id.tv_event_place);
            tv_current = view.findViewById(R.id.tv_event_current);
            tv_public = view.findViewById(R.id.tv_event_public);
            tv_subscribed = view.findViewById(R.id.tv_event_subscribed);
            card = view.findViewById(R.id.event_card_data);
            // The whole row view is the click target, not any single child view.
            view.setOnClickListener(this);
        }

        void bind(EventItemData item, int index)
        {
            tv_name.setText(item.name);
            tv_date.setText(PeriodString.get(item.start, item.stop));

            // The separator alone is 3 characters, so the route shows only when the two names add
            // up to more than 2; "A - B" (5) stays hidden, "Rynek - Most" shows.
            String place = item.start_place + " - " + item.stop_place;
            tv_place.setVisibility((place.length() > 5)?View.VISIBLE:View.GONE);
            tv_place.setText(place);
            // INVISIBLE rather than GONE keeps the label space, so finished and active cards share
            // one layout.
            if (item.finished()) {
                tv_public.setText(R.string.event_is_finished);
                tv_current.setVisibility(View.INVISIBLE);
                tv_subscribed.setVisibility(View.INVISIBLE);
                card.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            } else {
                // Only event_public == 1 clears the label; any other value shows the private text.
                tv_public.setText((item.event_public == 1)?"":c.getString(R.string.event_private));
                tv_current.setVisibility((item.current)?View.VISIBLE:View.INVISIBLE);
                tv_subscribed.setVisibility((item.subscribed)?View.VISIBLE:View.INVISIBLE);
                card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }


            // Each bind loads an image, either the logo URL or the small_0 drawable for a null or
            // empty logo, so a recycled row never keeps the previous event's logo.
            if ((item.logo != null) && (item.logo.length() > 0)) {
                Picasso.get().load(item.logo).into(iv_logo);
            } else {
                Picasso.get().load(R.drawable.small_0).into(iv_logo);
            }
        }

        @Override
        public void onClick(View v)
        {
            // The holder's current position indexes the same list that was bound, so the handler
            // gets the item shown in the tapped row.
            int adapterPosition = getAdapterPosition();
            EventItemData item  = data.get(adapterPosition);
            clickHandler.onClick(item);
        }

    }

    public interface EventOnClickHandler
    {
        void onClick(EventItemData item);
    }

    public EventAdapter(EventOnClickHandler handler, Context context)
    {
        c = context;
        clickHandler = handler;
    }

    public void setData(ArrayList<EventItemData> data)
    {
        this.data = data;
        // Every row is redrawn, because the adapter does not track which items changed.
        notifyDataSetChanged();
    }

    @Override
    public EventAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.event_item, viewGroup, false);

        return new EventAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventAdapterViewHolder holder, int position)
    {
        holder.bind(data.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return (data == null)?0:data.size();
    }
}
