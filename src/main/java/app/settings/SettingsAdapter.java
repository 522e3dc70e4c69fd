/*
 * Binds a list of SettingsFragment.SettingItem entries into rows inflated from setting_item_view,
 * each showing the item's icon and title. onCreateViewHolder inflates a row and keeps its two
 * child views in a ViewHolder. onBindViewHolder fills them from the item at that position and
 * registers a click handler that reports the position to the listener set through
 * setOnItemClickListener. The list is kept by reference, so the adapter always reads the caller's
 * current list.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * The same list object the fragment passed in; getItemCount and onBindViewHolder read it on
     * every call.
     */
    private ArrayList<SettingsFragment.SettingItem> items;
    private Context context;
    /**
     * Can stay null, in which case row clicks do nothing.
     */
    private SettingsFragment.OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(ResourceIds.setting_icon);
            name = view.findViewById(ResourceIds.setting_name);
        }
    }


    public SettingsAdapter(Context context, ArrayList<SettingsFragment.SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(SettingsFragment.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingsAdapter.ViewHolder holder, final int position) {
        holder.icon.setImageResource(items.get(position).getIcon());
        holder.name.setText(items.get(position).getTitle());
        // The position is captured when the row is bound, so the listener receives the index the
        // row had at that bind.
        holder.name.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public SettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still lets the row's layout params be resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.setting_item_view, parent, false);
        return new ViewHolder(view);
    }
}
