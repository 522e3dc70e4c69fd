package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WebEngage SDK's analytics: tracked events are kept in memory, in order.
 */
public final class Analytics {
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> attributes = new ArrayList<>();

    public void track(String eventName, Map<String, Object> eventAttributes) {
        events.add(eventName);
        attributes.add(eventAttributes);
    }

    public List<String> getEvents() {
        return events;
    }

    public List<Map<String, Object>> getEventAttributes() {
        return attributes;
    }
}
