/*
 * Prompts the user to rate the app on the Play Store unless they have opted out in shared
 * preferences. The Context is held in a static field shared by the instance and the static
 * helpers; setContext drops the cached instance when the context changes, so getInstance rebuilds
 * it on the new one. showDialog reads the stored opt-out, fills in the title, message and both
 * buttons, and shows the dialog if it is not already visible. Accepting records the opt-out and
 * opens the store page; cancelling clears the opt-out, so the prompt can appear again.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvonia.core.ColorRes;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.StringResources;

import app.tools.AppUtils;
import app.tools.LocaleHelper;
import files.LoggerHolder;

public class RateAppDialog extends Dialog {


    private static final String TAG = BaseAlertDialog.class.getSimpleName();

    /**
     * Shared by the static helpers and the button listeners; it must be set before getInstance or
     * shouldShowPrompt, which both use it.
     */
    private static Context appContext;

    private static boolean optedOut = false;

    private TextView titleView;

    private TextView messageView;

    private Button positiveButton;

    private Button negativeButton;

    private static RateAppDialog instance = null;

    /**
     * Also replaces the static context, so constructing a dialog directly changes what getInstance
     * and the listeners use.
     */
    public RateAppDialog(Context context) {
        super(context);

        appContext = context;
        initViews();
    }

    /**
     * Lazily builds the instance from the stored context, which the main screen hands over at
     * start (CoreActivity.onCreate). This singleton is not thread-safe.
     */
    public static RateAppDialog getInstance()
    {
        if(instance == null)
        {
            instance = new RateAppDialog(appContext);
        }
        return instance;
    }

    private void initViews() {

        this.setContentView(LayoutRes.curve_layout);

        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

        positiveButton = this.findViewById(ResourceIds.btn_positive);
        negativeButton = this.findViewById(ResourceIds.btn_negative);
        messageView = this.findViewById(ResourceIds.alert_message);
        titleView = this.findViewById(ResourceIds.alert_title);

        // A back press or an outside tap closes it without changing the opt-out.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }


    static Context getAppContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        if (context != appContext) {
            instance = null;
        }
        appContext = context;
    }


    /**
     * Writes the flag under "rta_opt_out" in the "RateThisApp" preferences with commit, which
     * blocks until the write is done, and mirrors the flag in the static field.
     */
    public static void setOptOut(Context context, boolean optOut) {
        SharedPreferences prefs = context.getSharedPreferences("RateThisApp", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rta_opt_out", optOut);
        editor.commit();
        RateAppDialog.optedOut = optOut;
    }

    public static boolean shouldShowPrompt() {
        SharedPreferences prefs = appContext.getSharedPreferences("RateThisApp", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Refreshes the static field from the preferences on every call.
        RateAppDialog.optedOut = prefs.getBoolean("rta_opt_out", false);
        return !RateAppDialog.optedOut;
    }

    public void showDialog() {
        try {
            if (shouldShowPrompt()) {

                titleView.setText(appContext.getResources().getString(StringResources.rta_dialog_title));
                messageView.setText(appContext.getResources().getString(StringResources.rta_dialog_message));

                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText("Ok");
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports status "1" first, then opts out before leaving the app, so later
                        // showDialog calls show nothing.
                        AppUtils.reportStatus("1");
                        RateAppDialog.setOptOut(RateAppDialog.getAppContext(), true);
                        String appPackageName = RateAppDialog.getAppContext().getPackageName(); // getPackageName() from Context or Activity object
                        // The store page URL is built from this app's package name and opened
                        // through the stored context.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        RateAppDialog.getAppContext().startActivity(intent);
                        dismiss();

                    }
                });

                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText("CANCEL");
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel writes false, so a later showDialog prompts again.
                        RateAppDialog.setOptOut(RateAppDialog.getAppContext(), false);
                        dismiss();

                    }
                });

                positiveButton.setBackground(appContext.getResources().getDrawable(DrawableIds2.ok_fill_btn));
                negativeButton.setBackground(appContext.getResources().getDrawable(DrawableIds2.cancel_fill_default));
                titleView.setTextColor(appContext.getResources().getColor(ColorRes.white));
                messageView.setTextColor(appContext.getResources().getColor(ColorRes.black));

                // create is called on every showDialog; the transparent background and show happen
                // only when the dialog is not already visible.
                this.create();
                if (!this.isShowing()) {
                    System.out.println("Testing , notification shown");
                    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    this.show();
                }

                LoggerHolder.getLogger().getLogger().logInfo("notification_data");
            }

        } catch (Exception e) {
            // Failures only print a stack trace.
            e.printStackTrace();
        }
    }
}
