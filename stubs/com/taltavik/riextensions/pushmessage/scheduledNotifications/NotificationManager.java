// Stand-in for the device's local-notification scheduler (riextensions NotificationManager). There
// is no notification tray here: scheduled notifications are kept in a table (and printed) until
// cancelled, and none is ever shown.
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import java.util.HashMap;

public class NotificationManager {
    public static class ScheduledNotification {
        public int id;
        public long dueTimeMillis;
        public String title;
        public String message;
    }

    public static HashMap<Integer, ScheduledNotification> scheduled = new HashMap<Integer, ScheduledNotification>();

    public static void scheduleNotification(int id, long delayMillis, String title, String message, boolean showWhenOpen) {
        ScheduledNotification notification = new ScheduledNotification();
        notification.id = id;
        notification.dueTimeMillis = System.currentTimeMillis() + delayMillis;
        notification.title = title;
        notification.message = message;
        synchronized (scheduled) {
            scheduled.put(id, notification);
        }
        System.out.println("[Notifications] scheduled " + id + " in " + delayMillis + " ms: " + title + " / " + message);
    }

    public static void cancelNotification(int id) {
        synchronized (scheduled) {
            scheduled.remove(id);
        }
    }
}
