package com.elvonia.core.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

/**
 * Confirmation dialog with a message and positive/negative buttons, built on the alert layout
 * (curve_layout). Each button runs its listener; dismissing is left to the listener.
 */
public class CustomAlertDialog extends Dialog {

    public interface OnClickListener {
        void onClick();
    }

    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomAlertDialog(Context context, int style) {
        // The views below are looked up after setContentView, so the layout must contain all four
        // ids.
        super(context, style);
        setContentView(LayoutRes.curve_layout);
        // Only the message is shown; the title view stays hidden.
        findViewById(ResourceIds.alert_title).setVisibility(View.GONE);
        messageView = findViewById(ResourceIds.alert_message);
        positiveButton = findViewById(ResourceIds.btn_positive);
        negativeButton = findViewById(ResourceIds.btn_negative);
        // Button labels come from the platform's localized OK and Cancel strings.
        positiveButton.setText(android.R.string.ok);
        negativeButton.setText(android.R.string.cancel);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButtonOnClickListener(OnClickListener listener) {
        // Clicking does not dismiss the dialog; the listener has to. A null listener throws only
        // when the button is clicked.
        positiveButton.setOnClickListener(v -> listener.onClick());
    }

    public void setNegativeButtonOnClickListener(OnClickListener listener) {
        negativeButton.setOnClickListener(v -> listener.onClick());
    }
}
