/*
 * Shows a full-screen, translucent, non-cancelable dialog that plays an animated GIF resource
 * through Glide, for use as a loading indicator. All setup runs from the constructor, so the
 * dialog is ready to show once built. Any failure during setup is logged and leaves a partly set
 * up dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvonia.core.ColorRes;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import app.tools.LocaleHelper;
import files.LoggerHolder;

public class GifProgressDialog extends Dialog {

    private static final String TAG = GifProgressDialog.class.getSimpleName();
    private Context context;
    /**
     * Resource id of the GIF, handed to Glide as it is.
     */
    private final int gifResId;

    public GifProgressDialog(Context context, int gifResId) {
        // The translucent fullscreen theme lets the window background set below cover the whole
        // screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.gifResId = gifResId;
        loadGif();
    }

    private void loadGif() {
        try {
            setContentView(LayoutRes.progress_dialog_layout);
            LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // This resource background replaces the transparent drawable set just above, so the
            // colour resource is what shows.
            window.setBackgroundDrawableResource(ColorRes.loading_dialog_background);

            ImageView progressDialog_layout_gifview = findViewById(ResourceIds.progress_dialog_layout_gifview);

            Glide.with(context)
                    .asGif()
                    .load(gifResId)
                    .into(progressDialog_layout_gifview);

            // Make the dialog non-cancelable
            setCancelable(false);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " init " + e.getMessage());
        }
    }
}
