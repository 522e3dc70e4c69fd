/*
 * Three severity levels of text logging used throughout HttpHelper.
 */
package app.config;

public interface Logger {
    void logInfo(String msg);
    void logError(String msg);
    void logVerbose(String msg);
}
