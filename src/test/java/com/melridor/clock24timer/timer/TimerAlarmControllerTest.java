/*
 * Exercises TimerAlarmController, taken from TimerAlarmProvider for the application context,
 * against Robolectric's shadow AlarmManager. Pausing and resuming a timer keeps its remaining time
 * and reschedules the alarm from the moment of resume. A zero-length timer is not started, and an
 * alarm time already reached today is scheduled for the next day. Bounds come from clock readings
 * taken around each call, not from exact values.
 */
package com.melridor.clock24timer.timer;

import android.app.AlarmManager;
import android.content.Context;

import com.melridor.clock24timer.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerAlarmControllerTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimerAlarmController controller = TimerAlarmProvider.getController(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void resumeRunsOnFromTheRemainingTime() throws Exception {
        // The app reads the real clock, so the test brackets each call with it.
        long beforeStart = System.currentTimeMillis();
        controller.startTimer(60000);
        long afterStart = System.currentTimeMillis();
        Thread.sleep(200);
        long beforePause = System.currentTimeMillis();
        controller.pauseTimer();
        long afterPause = System.currentTimeMillis();
        Thread.sleep(300);
        long beforeResume = System.currentTimeMillis();
        controller.resumeTimer();
        long afterResume = System.currentTimeMillis();

        TimerState state = controller.getTimerState();
        assertEquals(TimerState.TimerStatus.RUNNING, state.getStatus());
        long remaining = state.getDuration();
        // The time spent running lies between beforePause minus afterStart, at least 200 ms, and
        // afterPause minus beforeStart. For example, a run of 205..215 ms leaves 59785..59795 ms,
        // and the 300 ms spent paused must not count.
        assertTrue("remaining " + remaining, remaining >= 60000 - (afterPause - beforeStart)
                && remaining <= 60000 - (beforePause - afterStart));
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The next alarm is due at the moment of resume plus the remaining time, bracketed by the
        // clock readings around resumeTimer.
        assertTrue(trigger >= beforeResume + remaining && trigger <= afterResume + remaining);
    }

    @Test
    public void aTimerOfNoLengthIsRefused() {
        // A 0 ms timer leaves the status STOPPED and schedules no alarm.
        controller.startTimer(0);
        assertEquals(TimerState.TimerStatus.STOPPED, controller.getTimerState().getStatus());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anAlarmTimeAlreadyPassedTodayTriggersTomorrow() {
        Calendar now = Calendar.getInstance();
        // The current hour and minute are never later than now, so the controller moves the
        // trigger a day on, and the gap falls in (23 h, 24 h].
        controller.startAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        long ahead = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("trigger ahead by " + ahead + " ms", ahead > 23 * 3600000L && ahead <= 24 * 3600000L);
    }
}
