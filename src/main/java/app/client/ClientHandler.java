/*
 * Contract for an updater that reports whether it applies, then can be started and stopped.
 */
package app.client;

public interface ClientHandler {

    boolean isAvailable();
    void start();
    void stop();
}
