/*
 * Binds a list of visited locations to rows showing name, extra info, check-in time and check-out
 * time. updateData swaps in a new list and redraws every row. Custom rows show an edit icon, pass
 * clicks to the listener given to setListener, and show a red no-exit text when their exit text is
 * empty. Other rows have their click handler removed. Because row views are recycled, every bind
 * sets colour, listener and icon visibility again rather than relying on what a view showed
 * before.
 */
package de.obvolor.letmepass.ui.history.eventList;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.model.Location;

import java.util.List;

/**
 * RecyclerViewAdapter for showing a list of all completed events
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.HistoryViewHolder> {
    /**
     * The list is held by reference as passed in; the adapter does not copy it.
     */
    private List<Location> _data;
    private OnHistoryEntryClickedListener _listener;

    HistoryListAdapter(List<Location> data) {
        _data = data;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);
        return new HistoryViewHolder(item);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Even rows get a translucent white background to stripe the list; odd rows none, also
        // when their view was bound to an even row before.
        if (position % 2 == 0)
            holder.itemView.setBackgroundColor(Color.parseColor("#33FFFFFF"));
        else
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        final Location currentItem = _data.get(position);

        String name = currentItem.getName();
        String meta = currentItem.getMetaInfo();
        String entryTime = "" + DateFormatter.formatDateToGermanReadable(currentItem.getCheckinTime());
        // The no-exit marker in updateData appears only when this string comes out empty.
        String exitTime = "" + DateFormatter.formatDateToGermanReadable(currentItem.getCheckoutTime());

        // The listener is set on each bind, and the else branch clears it, so a recycled view that
        // showed a custom row does not stay clickable for a normal one.
        if(currentItem.getIsCustom())
            holder.itemView.setOnClickListener(v -> {
                // _listener is read at click time, so a listener set after binding still works;
                // with none set, the click does nothing.
                if(_listener != null)
                    _listener.onClick(currentItem);
            });
        else
            holder.itemView.setOnClickListener(null);

        holder.updateData(name, meta, entryTime, exitTime,currentItem.getIsCustom());
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    /**
     * Holder for a individual list entry
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView _titleView;
        TextView _infoView;
        TextView _entryView;
        TextView _exitView;
        ImageView _editView;

        public HistoryViewHolder(View view) {
            super(view);
            _titleView = view.findViewById(R.id.h_location_name);
            _infoView = view.findViewById(R.id.h_location_ext);
            _entryView = view.findViewById(R.id.h_location_entry);
            _exitView = view.findViewById(R.id.h_location_exit);
            _editView = view.findViewById(R.id.h_edit);
        }

        void updateData(String title, String info, String entry, String exit,boolean isUserEvent) {
            _titleView.setText(title);
            _infoView.setText(info);
            _entryView.setText(entry);
            _exitView.setText(exit);
            // Resets the colour because a recycled holder may still be red from a custom row
            // without exit.
            _exitView.setTextColor(Color.BLACK);

            // Hidden first and shown again only for custom rows, so a reused view never keeps the
            // icon from an earlier row.
            _editView.setVisibility(View.GONE);
            if(isUserEvent) {
                _editView.setVisibility(View.VISIBLE);
                // Only custom rows get the marker; a normal row with an empty exit shows empty
                // text.
                if (exit.isEmpty())
                {
                    _exitView.setText(R.string.tv_no_exit);
                    _exitView.setTextColor(Color.RED);
                }
            }

        }
    }

    public void updateData(List<Location> values) {
        _data = values;
        // Redraws all rows at once, since no positions of changed items are reported.
        notifyDataSetChanged();
    }

    public void setListener(OnHistoryEntryClickedListener listener){
        _listener = listener;
    }

    public interface OnHistoryEntryClickedListener{
        void onClick(Location location);
    }
}
