/*
 * Shows a full-screen dialog that lists how many items still wait to be synced in each category,
 * and keeps that list current while it is open. The constructor builds the views and a main-thread
 * Handler that reruns a refresh task every three seconds. Each run calls loadItems, which gathers
 * counts from the form, group-cache and object sources, sorts them by CATEGORY_ORDER and refills
 * the one list the adapter holds. The task stops when dismiss removes it from the Handler, or when
 * a run finds no items while dismissWhenEmpty is set, since that branch does not repost.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.config.Constants;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;
import app.sync.GroupSyncCache;
import app.tools.LocaleHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class SyncDialog extends Dialog {

    private ListView listView;
    private TextView title;
    private Button okButton;
    private SyncAdapter adapter;
    private SyncDialog dialog;
    private TextView groupSyncStatus;

    private Handler handler;
    private Runnable refreshTask;
    private OnNoUpdatesListener listener;
    private boolean dismissWhenEmpty;

    /**
     * The same list object is handed to SyncAdapter, so refreshes must clear and refill it in
     * place; assigning a new list here would leave the adapter showing stale rows.
     */
    private List<SyncItem> items;
    private final Context appContext;

    private final String titleText  = "Updated Content Status";
    private final String progressMessage = "Content Update in progress. Keep the App in foreground";
    /**
     * Starts true and is overwritten by every loadItems call, based on whether the group cache
     * returned any keys; the refresh task reads it right after loading to show or hide the group
     * status line.
     */
    private boolean hasPendingSync = true;

    /** Lower-case category names in the order in which the list shows them. */
    private static List<String> CATEGORY_ORDER = Arrays.asList(
            Constants.ObjectTypes.FIRST_TYPE,
            Constants.ObjectTypes.SECOND_TYPE, Constants.ObjectTypes.THIRD_TYPE,
            Constants.ObjectTypes.FOURTH_TYPE, Constants.ObjectTypes.FIFTH_TYPE,
            Constants.ObjectTypes.SIXTH_TYPE,
            Constants.ObjectTypes.SEVENTH_TYPE, Constants.ObjectTypes.EIGHTH_TYPE);

    private static class SyncAdapter extends ArrayAdapter {

        Context context;
        List<SyncItem> items;

        public SyncAdapter(Context context, List<SyncItem> items) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when ListView passes one and inflates a new row only
            // otherwise; attachToRoot is false because ListView adds the row itself.
            if (convertView == null)
                convertView = LayoutInflater
                        .from(context)
                        .inflate(LayoutRes.sync_item_view, parent, false);

            SyncItem item = items.get(position);
            TextView name = convertView.findViewById(
                    ResourceIds.sync_item_view_name);
            name.setText(item.getName());

            TextView count = convertView.findViewById(
                    ResourceIds.sync_item_view_count);
            count.setText(Integer.toString(item.getCount()));

            return convertView;
        }
    }

    public SyncDialog(Context context) {
        super(context, android.R.style.Theme_Material_Dialog_Alert);
        appContext = context;
        initViews();
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        dialog = this;

        setContentView(LayoutRes.sync_dialog_view);
        //for applying the selected locale
        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
        getWindow().setLayout(-1, -1);

        /** Initialize the fields */
        listView = findViewById(ResourceIds.sync_dialog_list_view);
        title = findViewById(ResourceIds.sync_dialog_title);
        okButton = findViewById(ResourceIds.sync_dialog_ok);
        groupSyncStatus = findViewById(ResourceIds.sync_dialog_group_sync_status);
        okButton.setAllCaps(false);

        /** Set the text values for the labels */
        dialog.setTitle(titleText);
        okButton.setText("Done");



        /** Set the onClick listeners for the buttons */
        okButton.setOnClickListener(this::onOkClicked);

        /** Initialize the adapter of listView */
        items = loadItems();
        adapter = new SyncAdapter(appContext, items);
        listView.setAdapter(adapter);

        startRefresh();
    }

    private void onOkClicked(View view) {
        dialog.dismiss();
    }

    private void startRefresh() {
        // Bound to the main looper because each run updates views, which also means loadItems runs
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new Runnable() {
            @Override
            public void run() {
                items.clear();
                List<SyncItem> newItems = loadItems();
                groupSyncStatus.setVisibility(hasPendingSync ? View.VISIBLE : View.GONE);
                if (newItems.size() == 0 && dismissWhenEmpty) {
                    dialog.dismiss();
                    Toast.makeText(appContext,
                            "There is no new content available for updates",
                            Toast.LENGTH_LONG)
                            .show();
                    if (listener != null)
                        listener.onNoUpdates();
                } else {
                    // Sorting is done on the fresh list before it is copied into the shared one,
                    // and notifyDataSetChanged then makes the adapter redraw from it.
                    Collections.sort(newItems);
                    items.addAll(newItems);
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                    // Only this branch reposts, which is what ends polling after the empty-list
                    // dismissal.
                    handler.postDelayed(this, 3000L);
                }
            }
        };
        handler.post(refreshTask);
    }

    private List<SyncItem> loadItems() {
        List<SyncItem> items = new ArrayList<>();
        try {
            /*
             * Count the number of forms and insert the count as an item in the list
             * */
            int formCount = FormTransfer.countForms();
            // A zero form count adds no row, so an empty category never appears.
            if (formCount > 0) {
                items.add(new SyncItem("Learning Material", formCount));
            }

            JSONObject groupCounts = GroupSyncCache.getInstance().getData();
            Iterator<String> groupKeys = groupCounts.keys();
            while (groupKeys.hasNext()) {
                String groupKey = groupKeys.next();
                // optInt gives 0 for a non-numeric value, so such a group still shows as a row
                // with count 0. The label only upper-cases the first character, e.g. key "quiz"
                // becomes "Quiz".
                int count = groupCounts.optInt(groupKey);
                String name = groupKey.substring(0, 1).toUpperCase() +
                        groupKey.substring(1);
                items.add(new SyncItem(name, count));
            }
            hasPendingSync = groupCounts.length() > 0;

            /* Count the number of objects and insert the count as items in the list */
            String objectCountsStr = ObjectHandler.getSyncItemCount();
            JSONObject objectCounts = new JSONObject(objectCountsStr);
            Iterator<String> keys = objectCounts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int count = objectCounts.optInt(key);
                String name = key.substring(0, 1).toUpperCase() + key.substring(1);
                items.add(new SyncItem(name, count));
            }

        } catch (JSONException e) {
            // If the object-count string is not valid JSON, the rows already added for forms and
            // groups are still returned, and hasPendingSync keeps the value set just before.
            e.printStackTrace();
        }
        return items;
    }



    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the callback stops the three-second repost loop; without it the task would keep
        // reloading counts and updating views of a dismissed dialog.
        if (handler != null && refreshTask != null)
            handler.removeCallbacks(refreshTask);
    }

    public interface OnNoUpdatesListener {
        void onNoUpdates();
    }

    private static class SyncItem implements Comparable {

        private String name;
        private int count;

        public SyncItem(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object obj) {
            // Orders by position in CATEGORY_ORDER, compared on the lower-cased name. For example,
            // an item at index 2 against one at index 5 gives -3, so it sorts first. A name absent
            // from the list has index -1, so it sorts before every listed category. Two absent
            // names compare equal and keep their load order, because Collections.sort is stable.
            if (!(obj instanceof SyncItem)) return -1;

            String name = getName().toLowerCase();
            return CATEGORY_ORDER.indexOf(name) -
                    CATEGORY_ORDER.indexOf(((SyncItem) obj).getName()
                            .toLowerCase());
        }
    }
}
