/*
 * Binds event maps to RecyclerView rows from the event_list2 layout, with no animation or custom
 * typeface, since it extends RecyclerView.Adapter directly rather than ViewHolderAnimator. Each
 * bind copies "start", "end", "title" and "description" into four text views that are looked up
 * once when the holder is made.
 */
package com.tr.melvono.eyotek.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomEventsRViewAdapter extends RecyclerView.Adapter<CustomEventsRViewAdapter.EventsHolder> {
    private List<HashMap<String, String>> aList;

    public CustomEventsRViewAdapter(List<HashMap<String, String>> aList) {
        this.aList = aList;
    }

    @Override
    public CustomEventsRViewAdapter.EventsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list2, parent, false);
        return new CustomEventsRViewAdapter.EventsHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomEventsRViewAdapter.EventsHolder holder, int position) {
        holder.startDateTextView.setText(aList.get(position).get("start"));
        holder.endDateTextView.setText(aList.get(position).get("end"));
        holder.eventTitleTextView.setText(aList.get(position).get("title"));
        holder.descriptionTextView.setText(aList.get(position).get("description"));
    }

    @Override
    public int getItemCount() {
        // The size is read from the live list, so changes to it need a notify call on the adapter
        // before rows appear or vanish.
        return aList.size();
    }

    public class EventsHolder extends RecyclerView.ViewHolder {
        TextView startDateTextView;
        TextView endDateTextView;
        TextView eventTitleTextView;
        TextView descriptionTextView;

        public EventsHolder(View itemView) {
            super(itemView);
            // The view ids do not follow the keys by name: "start" goes to fromTextView, "end" to
            // startDateText, "title" to titleTextView and "description" to messageTextView.
            startDateTextView = itemView.findViewById(R.id.fromTextView);
            endDateTextView = itemView.findViewById(R.id.startDateText);
            eventTitleTextView = itemView.findViewById(R.id.titleTextView);
            descriptionTextView = itemView.findViewById(R.id.messageTextView);
        }
    }
}
