package com.webengage.sdk.android;

/**
 * Stand-in for the WebEngage analytics SDK (not served by any registry): one in-process instance
 * that keeps the user's attributes and the tracked events in memory and sends nothing.
 */
public final class WebEngage {
    private static final WebEngage INSTANCE = new WebEngage();
    private final User user = new User();
    private final Analytics analytics = new Analytics();

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }
}
