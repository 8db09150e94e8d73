package com.melridor.clock24timer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * Class that allows a future timer or alarm to trigger
 * using the operating system's alarm manager.
 */
public final class AlarmScheduler {

    /**
     * Creates a triggered timer (exact for API 19+).
     *
     * @param operationIntent intent fired when the alarm goes off
     * @param showIntent      intent for showing the alarm's details to the user
     */
    public static void schedule(AlarmManager alarmManager, long fireTimeMillis,
                                PendingIntent operationIntent, PendingIntent showIntent) {
        // From API 21 it is set as an alarm clock, which the system shows to the user and lets
        // fire in idle modes. API 19 to 20 use an exact alarm, older versions the plain set that
        // was already exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(
                    fireTimeMillis, showIntent);
            alarmManager.setAlarmClock(clockInfo, operationIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    fireTimeMillis, operationIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    fireTimeMillis, operationIntent);
        }
    }
}
