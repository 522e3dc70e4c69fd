package com.webengage.sdk.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WebEngage SDK's user: the attributes set and the logged-in id, kept in memory.
 */
public final class User {
    private final Map<String, String> attributes = new HashMap<>();
    private String loggedInId;

    public void setEmail(String email) {
        attributes.put("email", email);
    }

    public void setFirstName(String firstName) {
        attributes.put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        attributes.put("last_name", lastName);
    }

    public void setPhoneNumber(String phoneNumber) {
        attributes.put("phone", phoneNumber);
    }

    public void login(String id) {
        loggedInId = id;
    }

    public void logout() {
        loggedInId = null;
        attributes.clear();
    }

    public String getLoggedInId() {
        return loggedInId;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
