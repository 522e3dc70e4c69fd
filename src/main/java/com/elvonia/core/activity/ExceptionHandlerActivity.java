package com.elvonia.core.activity;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import files.LoggerHolder;

/**
 * Uncaught-exception handler installed by the shell: writes the crash with its stack trace to the
 * app log, then hands the exception on to the handler that was installed before it.
 */
public class ExceptionHandlerActivity implements Thread.UncaughtExceptionHandler {

    private static final String TAG = ExceptionHandlerActivity.class.getSimpleName();
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandlerActivity(Activity activity) {
        this.activity = activity;
        // The earlier handler is captured at construction, so this object must be created before
        // it is installed.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The shell installs a new handler on every start; never chain to an earlier one of ours.
        this.previousHandler = current instanceof ExceptionHandlerActivity
                ? ((ExceptionHandlerActivity) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A failure while logging is caught so the exception is still handed on.
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            // The message includes the thread name and the activity, so crashes off the main
            // thread can be told apart.
            LoggerHolder.getLogger().getLogger().logError(TAG + " uncaught exception in thread "
                    + thread.getName() + " of " + activity.getLocalClassName() + ": " + trace);
        } catch (Exception e) {
            Log.e(TAG, "could not log the uncaught exception", e);
        }
        // With no earlier handler, the exception is only logged here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
