/*
 * Shows one image full screen in a zoomable view, taken either from an inline base64 data URI or
 * downloaded from a URL on a worker thread. While it is open, the host BrowserShell is switched to
 * sensor orientation and each rotation resets the zoom. dismiss restores the saved orientation and
 * removes the rotate listener. Any load failure is logged and closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.views.TouchImageView;
import com.elvonia.core.webshell.BrowserShell;

import app.tools.LocaleHelper;
import files.LoggerHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageViewerDialog extends Dialog {

    private static final String TAG = ImageViewerDialog.class.getSimpleName();

    private Context browserContext;
    private Dialog self;
    private int originalOrientation;
    private ConstraintLayout container;
    private TouchImageView imageView;

    private static Bitmap loadBitmap(String url) throws IOException {
        String downloadURL = url.startsWith("file://") || url.startsWith("http") ? url : "http:" + url;
        URL aURL = new URL(downloadURL);
        URLConnection conn = aURL.openConnection();
        InputStream is = conn.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            int tryCount = 0;
            do {
                bitmap = BitmapFactory.decodeStream(aURL.openConnection().getInputStream());
                tryCount++;
            } while (bitmap == null && tryCount < 5);
        }
        if (is != null) {
            is.close();
        }
        return bitmap;
    }

    public ImageViewerDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        browserContext = context;
        // Kept so the close button listener can dismiss this dialog.
        self = this;
        setupViews();
    }

    private void setupViews() {
        this.setContentView(LayoutRes.image_dialog_view);

        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

        ImageView close = (ImageView) this.findViewById(ResourceIds.image_dialog_close_btn);
        imageView = (TouchImageView) this.findViewById(ResourceIds.image_dialog_touch_image_view);
        container = (ConstraintLayout) this.findViewById(ResourceIds.image_dialog_view_holder);
        close.setOnClickListener(v -> onCloseClick(v));
        // The context must be a BrowserShell, or these casts throw; the orientation saved here is
        // what dismiss restores.
        originalOrientation = ((BrowserShell) browserContext)
                .getRequestedOrientation();
        ((BrowserShell) browserContext)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        ((BrowserShell) browserContext).setOnRotateListner(
                newConfig -> onRotate(newConfig)
        );
    }

    private void onCloseClick(View v) {
        self.dismiss();
    }

    private void onRotate(Configuration newConfig) {
        // On rotation the zoom goes back to 1.0 instead of keeping the old scale.
        imageView.setImageScale(1.0F);
    }

    @Override
    public void dismiss() {
        // Restores the host orientation and clears the rotate listener, so onRotate is not called
        // on a closed dialog.
        super.dismiss();
        ((BrowserShell) browserContext).setRequestedOrientation(originalOrientation);
        ((BrowserShell) browserContext).setOnRotateListner(null);
    }

    public void setImageSource(String source) {
        try {
            // For "data:image/png;base64,<payload>" only the text after the comma is decoded. A
            // string with no comma throws, and the outer catch then dismisses the dialog.
            if (source.startsWith("data")) {
                byte[] imageAsBytes = Base64.decode(source.split(",")[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                imageView.setImageBitmap(bitmap);
                this.container.invalidate();
            } else {
                // The image is fetched off the UI thread and shown on it.
                new Thread(() -> {
                    try {
                        Bitmap mIcon = loadBitmap(source);
                        // UI updates are posted back to the view's thread; a null bitmap leaves
                        // the view with no image.
                        imageView.post(() -> {
                            imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            imageView.setImageBitmap(mIcon);
                            this.container.invalidate();
                        });
                    } catch (Exception e) {
                        LoggerHolder.getLogger().getLogger().logError(TAG + " setImageSource " + e.getMessage());
                        // A failure on the worker thread is also posted to the UI thread before
                        // the dialog is dismissed.
                        imageView.post(this::dismiss);
                    }
                }).start();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " setImageSource " + e.getMessage());
            this.dismiss();
        }
    }
}
