/*
 * Shows a message in a bottom sheet that back press and outside taps cannot dismiss, so the
 * listener given to setOnCloseClickListener is the only way the close view does anything.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import app.tools.LocaleHelper;

public class DeviceAlertDialog extends BottomSheetDialog {

    private TextView messageView;
    private TextView closeView;
    private final Context context;
    private final String message;

    public DeviceAlertDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        initViews();
    }

    /**
     * Runs from the constructor, so the message is already set when the dialog is returned; the
     * saved language is applied to the app's current activity after the content view is inflated.
     */
    private void initViews() {
        setContentView(LayoutRes.device_alert_dialog_view);
        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());
        messageView = findViewById(ResourceIds.device_alert_dialog_message_tv);
        closeView = findViewById(ResourceIds.device_alert_dialog_close_tv);

        messageView.setText(message);
        setCancelable(false);
    }

    /**
     * A null listener is ignored and leaves any earlier listener in place.
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        if (listener != null) {
            closeView.setOnClickListener(listener);
        }
    }
}
