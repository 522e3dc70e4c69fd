package app.dialog;

import android.app.AlertDialog;

import java.util.Date;

/**
 * The static fields are never read in this class.
 */
public class BaseAlertDialog extends AlertDialog {

    private static final String TAG = BaseAlertDialog.class.getSimpleName();
    private static Date firstShown = new Date();
    private static int count = 1;
    private static boolean flag = false;
    private static Date lastShown = new Date();



    /**
     * A null context fails inside the AlertDialog constructor, so this subclass cannot be
     * instantiated as written.
     */
    protected BaseAlertDialog() {
        super(null);
    }
}
