/*
 * Displays locations as rows of name and meta info and reports which row was tapped, by position.
 * The items are a plain array replaced through setItems. The adapter does not notify itself, so
 * the caller must call a notify method after replacing them.
 */
package de.obvolor.letmepass.ui.eventDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.model.Location;

public class EventDialogAdapter extends RecyclerView.Adapter<EventDialogAdapter.EventViewHolder> {



    /**
     * Not static, so bound rows can reach the adapter's click listener.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        TextView _titleView;
        TextView _textView;

        public EventViewHolder(View v) {
            super(v);
            _titleView = v.findViewById(R.id.e_location_name);
            _textView = v.findViewById(R.id.e_location_ext);
        }

        void updateData(String title, String ext, int position) {
            _titleView.setText(title);
            _textView.setText(ext);
            // A new listener is attached at every bind and captures that bind's position; the
            // adapter listener is read at click time, so one set later still applies.
            itemView.setOnClickListener(v -> {
                if (_callback != null)
                    _callback.onClick(position);
            });
        }
    }

    /**
     * Starts empty, so the list shows zero rows until setItems is called.
     */
    private Location[] _data = new Location[0];
    private OnItemClickListener _callback;


    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        holder.updateData(_data[position].getName(), _data[position].getMetaInfo(), position);
    }

    @Override
    public int getItemCount() {
        return _data.length;
    }

    public void setOnItemClickListener(OnItemClickListener callback) {
        _callback = callback;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public Location getItem(int position) {
        // Positions outside the current array throw ArrayIndexOutOfBoundsException.
        return _data[position];
    }

    public void setItems(Location[] locations) {
        _data = locations;
    }
}
