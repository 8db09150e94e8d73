/*
 * Receives the alarm and timer broadcasts, tells the controller to stop the one that fired, and
 * opens AlarmActivity with a source extra naming it. Any other action, or a null intent, is
 * ignored.
 */
package com.melridor.clock24timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.melridor.clock24timer.timer.TimerAlarmController;
import com.melridor.clock24timer.timer.TimerAlarmProvider;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * AlarmActivity compares against these same values to pick which notification to cancel.
     */
    private static final String SOURCE_ALARM = "source_alarm";
    private static final String SOURCE_TIMER = "source_timer";

    private static final String EXTRA_SOURCE_EVENT = "extra_source_event";

    private static final String PENDING_INTENT_ALARM = "com.melridor.clock24timer.alarm_broadcast";
    private static final String PENDING_INTENT_TIMER = "com.melridor.clock24timer.timer_broadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, TAG + ".onReceive()");
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        String fired;

        TimerAlarmController alarmController = TimerAlarmProvider.getController(context);

        // The action alone decides the source; for example, the timer action calls stopTimer and
        // sends source_timer.
        if (PENDING_INTENT_ALARM.equals(action)) {
            alarmController.stopAlarm();
            fired = SOURCE_ALARM;
        } else if (PENDING_INTENT_TIMER.equals(action)) {
            alarmController.stopTimer();
            fired = SOURCE_TIMER;
        } else {
            return;
        }

        // Wakes the screen while the alarm screen is being launched.
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it on
        // briefly after the release below.
        int wakeFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE
                | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager.WakeLock wakeLock = pm.newWakeLock(wakeFlags, "alarm_wake_lock");
        wakeLock.acquire();

        Intent alarmIntent = new Intent(context, AlarmActivity.class);
        alarmIntent.putExtra(EXTRA_SOURCE_EVENT, fired);
        // Needed because the context here is not an Activity.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
        // Released right after the launch; the activity then keeps the screen on with its own
        // window flags.
        wakeLock.release();
    }
}
