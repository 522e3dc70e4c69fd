/*
 * Shows a permission explanation built from a PermissionRequest's title, icon and message, with an
 * accept button and a not-now link. Both buttons dismiss the dialog. Only accept then calls the
 * AcceptCallback, and only if one was set through setCallback before the tap.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import app.permission.PermissionRequest;
import app.tools.LocaleHelper;

public class PermissionRequestDialog extends Dialog {

    private final Activity activity;
    private final PermissionRequest content;
    private AcceptCallback callback;

    /**
     * A single-method listener, so callers can pass a lambda.
     */
    public interface AcceptCallback {
        void onAccept();
    }

    public PermissionRequestDialog(Activity context, PermissionRequest request) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.activity = context;
        this.content = request;
        initViews();
    }

    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutRes.permission_request_dialog);

        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

        ImageView image_dialog_btn = (ImageView) findViewById(ResourceIds.permission_dialog_image);
        TextView text_dialog = (TextView) findViewById(ResourceIds.permission_dialog_text);
        TextView title_dialog = (TextView) findViewById(ResourceIds.permission_dialog_title);
        Button accept_dialog = (Button) findViewById(ResourceIds.permission_dialog_accept);
        TextView cancel_dialog = (TextView) findViewById(ResourceIds.permission_dialog_notnow);

        String title = content.getTitle();
        // The title is shown in upper case using the default locale; a null title throws here.
        title_dialog.setText(title.toUpperCase());

        // getIcon must return a drawable resource id; getDrawable throws for an id that does not
        // resolve.
        Drawable drawable = activity.getDrawable(content.getIcon());
        image_dialog_btn.setImageDrawable(drawable);

        String message = content.getMessage();
        text_dialog.setText(message);
        accept_dialog.setOnClickListener(v -> onAcceptClick(v));
        cancel_dialog.setOnClickListener(v -> onNotNowClick(v));
    }

    private void onAcceptClick(View view) {
        this.dismiss();
        // Because the dialog is dismissed first, the callback runs with the dialog already closed.
        if (callback != null) {
            callback.onAccept();
        }
    }

    private void onNotNowClick(View view) {
        this.dismiss();
    }

    /**
     * Can be set any time after construction but must be set before the tap to take effect. Null
     * turns accept into a plain dismiss.
     */
    public void setCallback(AcceptCallback callback) {
        this.callback = callback;
    }
}
