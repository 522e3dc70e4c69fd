/*
 * Keeps one app-wide loading dialog, built lazily against the activity given to setActivity and
 * reused across show and hide calls. The show and hide entry points post their work to that
 * activity's UI thread. Hiding keeps the dialog object for reuse, while dismissDialog drops it so
 * the next show builds a new one. Whether a GIF dialog or a ProgressDialog is built depends on the
 * loader drawable id the app reports.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.DrawableRes;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.StyleIds;
import com.elvonia.core.activity.WebViewActivity;

import files.LoggerHolder;

public class LoadingDialogManager {

    @SuppressLint("StaticFieldLeak")
    private static LoadingDialogManager instance;

    private Dialog dialog;

    /**
     * Must be set before showDialogOnUiThread or hideDialogOnUiThread, which use it without a null
     * check; a dialog already built stays tied to the activity it was built with until
     * dismissDialog clears it.
     */
    public WebViewActivity activity;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    private void hideDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("hideDialog " + e.getMessage());
        }
    }

    /**
     * A loader drawable id of zero selects a ProgressDialog showing the message; any other id
     * selects the GIF dialog, which never shows the message. Later calls reuse the same dialog and
     * refresh the message only on the ProgressDialog kind.
     */
    private void showDialog(String message) {
        try {
            if (dialog == null) {
                dialog = (CoreApplication.getLoaderResourceDrawable() != 0) ? createSpinnerDialog(activity, CoreApplication.getLoaderResourceDrawable()) : createProgressDialog(activity, message);
            }
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setMessage(message);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(e.getMessage());
        }
    }

    public Dialog createSpinnerDialog(Context context, @DrawableRes int gifResId) {
        return new GifProgressDialog(context, gifResId);
    }

    public Dialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context, StyleIds.MyTheme);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public void hideDialogOnUiThread() {
        activity.runOnUiThread(() -> {
            hideDialog();
        });
    }

    /**
     * Runs on the caller's thread with no exception handling, unlike the posted hide, and nulls
     * the field so the next show creates a fresh dialog.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void setActivity(WebViewActivity activity) {
        this.activity = activity;
    }

    public void showDialogOnUiThread(String message) {
        activity.runOnUiThread(() -> {
            showDialog(message);
        });
    }
}
