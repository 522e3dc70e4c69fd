/*
 * Extends the platform AlertDialog with a protected constructor that only passes the context up;
 * the static dates, counter and flag are initialised at class load.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Date;

public class BaseAlertDialog extends AlertDialog {

    private static final String TAG = BaseAlertDialog.class.getSimpleName();
    private static Date firstShown = new Date();
    private static int count = 1;
    private static boolean flag = false;
    private static Date lastShown = new Date();



    protected BaseAlertDialog(Context context) {
        super(context);
    }
}
