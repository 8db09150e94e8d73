/*
 * Checks that timer and alarm state stored under the old integer-coded keys in the default
 * preferences move into the pref_timer and pref_alarm files. Each test writes legacy keys, clears
 * the singletons so the controller is built afresh, and calls onCreate. It then reads the new
 * files, the AlarmManager schedule and the notifications. Legacy state 3 migrates as running and 2
 * as paused, while 1 and 7 leave nothing behind.
 */
package com.melridor.clock24timer;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Application's start as Android makes it in a new process: the preferences left by an
 * earlier version are in place, then Base24ClockApplication.onCreate runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {
    private final Base24ClockApplication app = (Base24ClockApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(app);
    private final SharedPreferences timer = app.getSharedPreferences("pref_timer", Context.MODE_PRIVATE);
    private final SharedPreferences alarm = app.getSharedPreferences("pref_alarm", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Clearing the singletons first makes onCreate build a new controller that reads the
     * preferences just written.
     */
    private void startWithLegacyTimer(int state, long start, long pauseTime, long duration) throws Exception {
        legacy.edit().putInt("key_timer_state", state).putLong("key_timer_start", start)
                .putLong("key_timer_pause_time", pauseTime).putLong("key_timer_duration", duration).commit();
        clearSingletons();
        app.onCreate();
    }

    /**
     * All six legacy keys must be gone, including the alarm keys when only a timer was written.
     */
    private void assertNoLegacyKeys() {
        for (String key : new String[] {"key_alarm_state", "key_alarm_end", "key_timer_state",
                "key_timer_start", "key_timer_pause_time", "key_timer_duration"}) {
            assertFalse(key, legacy.contains(key));
        }
    }

    @Test
    public void legacyRunningTimerAndAlarmAreMigratedAndRescheduled() throws Exception {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 7);
        end.set(Calendar.MINUTE, 5);
        // The legacy alarm keeps an end instant for 07:05 today, while the new file keeps only
        // hour 7 and minute 5.
        legacy.edit().putInt("key_alarm_state", 3).putLong("key_alarm_end", end.getTimeInMillis()).commit();
        // Started 10 s ago with a 60 s duration, so 50 s remain.
        long start = System.currentTimeMillis() - 10000;
        startWithLegacyTimer(3, start, 0, 60000);

        assertNoLegacyKeys();
        assertEquals("RUNNING", timer.getString("key_timer_state", null));
        long timerEnd = timer.getLong("key_timer_start_time", 0) + timer.getLong("key_timer_duration", 0);
        // The migration may rewrite start and duration but must keep the end. Example: start = now
        // − 10000 gives an end of now + 50000, within 100 ms.
        assertTrue("end moved by " + (timerEnd - start - 60000), Math.abs(timerEnd - start - 60000) < 100);
        assertEquals("RUNNING", alarm.getString("key_alarm_state", null));
        assertEquals(7, alarm.getInt("key_alarm_hour_of_day", -1));
        assertEquals(5, alarm.getInt("key_alarm_minute_of_hour", -1));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The order of the two scheduled alarms is not fixed, so the timer's entry is found by its
        // trigger time.
        int timerIndex = scheduled.get(0).triggerAtTime == timerEnd ? 0 : 1;
        assertEquals(timerEnd, scheduled.get(timerIndex).triggerAtTime);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(scheduled.get(1 - timerIndex).triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, next.get(Calendar.MINUTE));
        // The alarm's trigger is the next 07:05, today or tomorrow, so it lies at most a day
        // ahead.
        assertTrue(next.getTimeInMillis() - System.currentTimeMillis() <= 24 * 3600000L);
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertNotNull(shadowOf(notifications).getNotification(2));

        // A second start, with nothing legacy left, keeps the alarm and the timer's end.
        app.onCreate();
        assertEquals(7, alarm.getInt("key_alarm_hour_of_day", -1));
        long secondEnd = timer.getLong("key_timer_start_time", 0) + timer.getLong("key_timer_duration", 0);
        // The second onCreate must not move the timer's end by 100 ms or more.
        assertTrue(Math.abs(secondEnd - timerEnd) < 100);
    }

    @Test
    public void aPausedLegacyTimerStaysPaused() throws Exception {
        long start = System.currentTimeMillis() - 10000;
        // Paused 4 s after start, so 56 s remain. The values are copied unchanged, and nothing is
        // scheduled or notified.
        startWithLegacyTimer(2, start, start + 4000, 60000);
        assertEquals("PAUSED", timer.getString("key_timer_state", null));
        assertEquals(start, timer.getLong("key_timer_start_time", 0));
        assertEquals(start + 4000, timer.getLong("key_timer_pause_time", 0));
        assertEquals(60000, timer.getLong("key_timer_duration", 0));
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aStoppedOrUnknownLegacyTimerMigratesNothing() throws Exception {
        // Each pass clears the singletons again through startWithLegacyTimer, so the two codes are
        // tested independently.
        for (int state : new int[] {1, 7}) {
            startWithLegacyTimer(state, System.currentTimeMillis(), 0, 60000);
            assertFalse(timer.contains("key_timer_state"));
            assertNoLegacyKeys();
        }
    }

    @Test
    public void aTimerWithinHalfASecondOfItsEndIsDropped() throws Exception {
        // Started 59.7 s ago with a 60 s duration, leaving 300 ms. It is stored as STOPPED rather
        // than rescheduled.
        startWithLegacyTimer(3, System.currentTimeMillis() - 60000 + 300, 0, 60000);
        assertEquals("STOPPED", timer.getString("key_timer_state", null));
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
