/*
 * Keeps process-wide per-id counters in one JSON object. The object is loaded from the stored
 * "group_sync" object on first access and written back only when save() is called. changeCount
 * starts at the sum of the loaded counts and grows with each increment. reset clears the counters
 * in memory only, then notifies the listener.
 */
package app.sync;

import java.util.Iterator;

import app.objects.ObjectHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSyncCache {

    public interface ClearListener{
        public void onCleared();
    }

    private boolean dirty = false;
    private static final String LOCK = "c";
    private static GroupSyncCache INSTANCE;
    private int changeCount = 0;
    private boolean enabled = false;

    /**
     * The single instance is created under LOCK on first call, and that first call also reads the
     * store in the constructor.
     */
    public static GroupSyncCache getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new GroupSyncCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The stored copy keeps the old counts until save() is called again.
     */
    public void reset(){
        dirty = false;
        groupData = new JSONObject();
        if(listener != null){
            listener.onCleared();
        }
    }

    public void save(){
        ObjectHandler.saveObject("group_sync","group_sync","content",groupData.toString());
    }

    /**
     * A missing or empty stored object leaves empty data and a changeCount of 0; malformed JSON is
     * printed and leaves the same state.
     */
    private GroupSyncCache(){
        try {
            String data = ObjectHandler.getObjectByID("group_sync");
            if(data != null && data.length() > 0 ){
                groupData = new JSONObject(data);
                changeCount = totalCount();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getData() {
        return groupData;
    }

    /**
     * Field initializers run before the constructor body whatever their position, so the loaded
     * data assigned in the constructor is not overwritten.
     */
    private JSONObject groupData = new JSONObject();
    private ClearListener listener;

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    /**
     * A missing id starts at 0, so the first call stores 1; {"g1":2} becomes {"g1":3} and
     * changeCount rises by one.
     */
    public void increment(String id){
        try {
            if(!groupData.has(id)){
                groupData.put(id,0);
            }
            int count = groupData.getInt(id);
            groupData.put(id,++count);
            changeCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasData(){
        return groupData.length() > 0;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Adds up every key's value; optInt counts a non-numeric value as 0.
     */
    private int totalCount(){
        JSONObject data = getData();
        int count = 0;
        Iterator<String> itr = data.keys();
        while (itr.hasNext()){
            count = count + data.optInt(itr.next());
        }
        return count;
    }
}
