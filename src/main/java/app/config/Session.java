/*
 * Per-user session state, such as settings and user id. HttpHelper reads getUserId for the uid
 * parameter and getSetting("lang") for the fallback language.
 */
package app.config;

public interface Session {

    void setValue(String key, String value);

    void setLastUrl(String url);

    void setDatabaseName(String databaseName);

    boolean setBootStrap(String bootStrap);

    String getBootStrap();

    String getSetting(String key);

    void setSetting(String key, String value);

    void clearSetting(String key);

    void setUserName(String userName);

    String getUserId();

    void setUserId(String userId);

    String getDatabaseName();

    String getLastUrl();

    void setMessageNo(String messageNo);

    void clear();

    String getString(String authTokenhdr);

    boolean isStopped();

    boolean isEnabled(String value);
}
