// Stand-in for the analytics service (riextensions AnalyticsManager). Nothing is sent anywhere:
// each event is printed and, once the host has given a client, appended to a local log file.
package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class AnalyticsManager {
    public static final String EVENT_LOG = "analytics/events.log";
    public static AnalyticsClient client;

    public static void logEvent(String eventName, DictionaryKeyValue params, boolean flush) {
        String line = System.currentTimeMillis() + " " + eventName + " "
                + (params == null ? "{}" : new JSONObject(params.hashMap).toString());
        System.out.println("[Analytics] " + line);
        try {
            if (client != null) client.writeFile(EVENT_LOG, line + "\n", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
