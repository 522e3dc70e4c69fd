package app.version;

/**
 * Gives the library versions line, "name/version" entries separated by spaces.
 */
public interface HeartBeatProvider {
    /**
     * For example "a/1.0 b/2.3".
     */
    String getHeartBeatInfo();
}
