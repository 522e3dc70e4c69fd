package app.config;

/**
 * Session values and settings; HttpHelper reads getUserId and the "lang" setting.
 */
public interface Session {

    void setValue(String key, String value);

    void removeSetting(String key);

    void deleteValue(String key);

    boolean hasKey(String key);

    String getAuthToken();

    String getSetting(String key);

    void setSetting(String key, String value);

    void clearSetting(String key);

    void setUserName(String userName);

    String getUserId();

    void setUserId(String userId);

    String getUserName();

    String getSessionId();

    void setSessionId(String sessionId);

    void clear();

    String getString(String authTokenhdr);

    boolean isStopped();

    boolean isEnabled(String value);
}
