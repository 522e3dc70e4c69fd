/*
 * Keeps one shared Services object, set through setLogger and read through getLogger, which
 * FileUtils uses to log errors.
 */
package files;

import app.config.Services;

public class LoggerHolder {
    static Services logger;

    /**
     * Returns null until setLogger has been called, because a static field starts as null.
     */
    public static Services getLogger() {
        return logger;
    }

    public static void setLogger(Services logger) {
        synchronized (LoggerHolder.class) {
            LoggerHolder.logger = logger;
        }
    }
}
