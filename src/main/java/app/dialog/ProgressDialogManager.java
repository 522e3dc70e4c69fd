/*
 * Keeps one process-wide progress dialog that callers can show and hide from any thread; both
 * calls are forwarded to the UI thread of the current CoreActivity. setActivity must be called
 * before show or hide, because both dereference the activity. The dialog is a GifProgressDialog
 * when a custom resource id is set, or a plain ProgressDialog otherwise. Errors while showing or
 * hiding are only logged.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.elvonia.core.StyleIds;
import com.elvonia.core.activity.CoreActivity;

import files.LoggerHolder;

public class ProgressDialogManager {

    private Dialog dialog;
    public CoreActivity activity;
    public int customViewId ;
    private static ProgressDialogManager instance;

    private ProgressDialogManager() {

    }
    /**
     * Created lazily, with a null check repeated under the class lock.
     */
    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogManager.class) {
                if (instance == null) {
                    instance = new ProgressDialogManager();
                }
            }
        }
        return instance;
    }

    public void setActivity(CoreActivity activity){
        // Switching to another activity dismisses and drops the old dialog, so the next show
        // builds one on the new activity. Passing the same activity keeps the existing dialog.
        if (this.activity != activity) {
            hideDialog();
            dialog = null;
        }
        this.activity = activity;
    }

    public void setCustomViewId(int customViewId){
        this.customViewId = customViewId;
    }

    public void show(String message)
    {
        activity.runOnUiThread(()->showDialog(message));
    }

    public void hide()
    {
        activity.runOnUiThread(()->hideDialog());
    }

    private void showDialog(String message){
        try{
            // The dialog is created once and bound to the activity current at that time; a later
            // setActivity call with a different activity discards it, setCustomViewId calls do
            // not rebuild it.
            if(dialog == null){
                dialog = customViewId != 0 ? createCustomDialog(activity,customViewId) : createProgressDialog(activity,message);
            }
            // Only a ProgressDialog takes the new message; the GIF dialog ignores it.
            if(dialog instanceof ProgressDialog)((ProgressDialog) dialog).setMessage(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(e.getMessage());
        }
    }

    public Dialog createCustomDialog(Context context,int resId){
        return new GifProgressDialog(context,resId);
    }

    public Dialog createProgressDialog(Context context,String message){
        ProgressDialog progressDialog  = new ProgressDialog(context, StyleIds.MyTheme);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    private void hideDialog(){
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError( "hideDialog " + e.getMessage());
        }
    }
}
