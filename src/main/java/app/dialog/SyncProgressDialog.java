/*
 * Shows a full-screen, non-cancelable sync progress dialog with an animated GIF and a count
 * refreshed every five seconds from the sync worker's processed count. The refresh loop runs on a
 * main-looper Handler and reposts itself only while the dialog is showing. The continue button
 * stops it and so does dismissal, once a dismiss listener has been set. Continue also sets the
 * worker's delay and enables the group sync cache, while dismissWithDelay closes the dialog two
 * seconds later.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.sync.GroupSyncCache;
import app.sync.SyncWorker;
import app.tools.LocaleHelper;

import com.bumptech.glide.Glide;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.StringResources;
import com.elvonia.core.StyleIds;

import files.LoggerHolder;

public class SyncProgressDialog extends Dialog {

    private static final String TAG = GifProgressDialog.class.getSimpleName();
    Handler handler = null;
    private TextView syncCompleteCountView;
    private TextView gettingReadyTextView;
    private final Context context;
    private final SyncType syncType;
    /**
     * Kept with handler so the pending refresh can be removed on continue or dismiss; both stay
     * null if setupViews throws before the loop starts.
     */
    private Runnable updateRunnable;  // Store Runnable to remove it later
    private int completedCount = 0;
    public enum SyncType {
        GROUP_SYNC,
        CONTENT_SYNC
    }

    /**
     * Lets the lambda and the anonymous Runnable reach the dialog, where a bare this inside the
     * Runnable would mean the Runnable.
     */
    private final SyncProgressDialog dialog = this;
    int displayedCount = 0;
    public SyncProgressDialog(Context context, SyncType syncType) {
        super(context, StyleIds.Theme_AppCompat_Light_NoActionBar);
        this.context = context;
        this.syncType = syncType;
        setupViews();
    }

    private int fetchSyncCount() {
        return SyncWorker.getInstance().getProcessedCount();
    }

    /**
     * Any exception is only logged, so a failure partway leaves later views unset and, if it comes
     * before startUpdateLoop, no refresh loop.
     */
    private void setupViews() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(LayoutRes.group_sync_progress_layout);
            LocaleHelper.applySavedLanguage(CoreApplication.getActivity());
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setCancelable(false);

            ImageView imageView = findViewById(ResourceIds.group_sync_dialog_image_view);
            gettingReadyTextView = findViewById(ResourceIds.getting_ready_text);
            TextView continueButton = findViewById(ResourceIds.continue_btn);
            syncCompleteCountView = findViewById(ResourceIds.sync_complete_count);


            // Both sync types set the same text and start the same loop.
            if (syncType == SyncType.GROUP_SYNC) {
                gettingReadyTextView.setText(StringResources.getting_ready);
                startUpdateLoop();
            }
            if (syncType == SyncType.CONTENT_SYNC) {
                gettingReadyTextView.setText(StringResources.getting_ready);
                startUpdateLoop();
            }

            continueButton.setOnClickListener(view -> {
                dialog.dismiss();
                // After dismissing, the worker's delay becomes 5000 ms and the group sync cache is
                // enabled; the pending refresh is then removed so no tick runs on the closed
                // dialog.
                SyncWorker.getInstance().setDelay(5000L);
                GroupSyncCache.getInstance().setEnabled(true);
                if (handler != null && updateRunnable != null) {
                    handler.removeCallbacks(updateRunnable);
                }
            });
            Glide.with(context).asGif()
                    .load(DrawableIds2.group_sync_progress)
                    .into(imageView);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " init " + e.getMessage());
        }
    }

    /**
     * The first tick runs five seconds after construction, not after show; each tick reposts only
     * if the dialog is showing at that moment, so a dialog not yet shown by then gets one update
     * and no more.
     */
    private void startUpdateLoop() {
        handler = new Handler(Looper.getMainLooper());
        updateRunnable = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (syncCompleteCountView != null) {
                   String progressTemplate = context.getResources().getString(StringResources.course_materials_updated);
                   completedCount =  fetchSyncCount();
                   // The label is the raw count, two spaces, then the localized template, so a
                   // count of 12 gives "12  " followed by the template text.
                   syncCompleteCountView.setText(completedCount+ "  " + progressTemplate);
                   syncCompleteCountView.invalidate();
                    if (dialog.isShowing()) {
                        handler.postDelayed(this, 5000L);
                    }
                }
            }
        };
        handler.postDelayed(updateRunnable, 5000L);
    }

    /**
     * Clears the getting-ready text at once and dismisses two seconds later, so isShowing stays
     * true during that gap.
     */
    public void dismissWithDelay() {
        gettingReadyTextView.setText("");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(dialog::dismiss, 2000L);
    }

    /**
     * Wrapping the listener makes dismissal stop the refresh loop, but only after some listener,
     * null included, has been set through this method.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(d -> {
            if (handler != null && updateRunnable != null) {
                handler.removeCallbacks(updateRunnable);
            }
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
    }
}
