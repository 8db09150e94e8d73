package com.melridor.clock24timer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Static helper for posting and canceling notifications.
 */
public final class NotificationHelper {

    /**
     * Cancels the currently posted alarm notification.
     */
    public static void cancelAlarmNotification(Context context) {
        // Ids 1 and 2 must match those passed to showNotification by the controller for timer and
        // alarm.
        cancelNotification(context, 2);
    }

    public static void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }

    public static void showNotification(Context context, int id, Notification notification) {
        // Fails early with a message rather than inside NotificationManager.
        if (notification == null) {
            throw new NullPointerException("You must supply a Notification!");
        }
        // Post the notification now
        getNotificationManager(context).notify(id, notification);
    }

    /**
     * Cancels the currently posted timer notification.
     */
    public static void cancelTimerNotification(Context context) {
        cancelNotification(context, 1);
    }

    /**
     * Looked up per call; nothing is cached, so any context works.
     */
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
