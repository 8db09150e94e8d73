/*
 * Walks the Timer tab, pager item 2, through its action buttons. Start opens an hours picker and
 * then a minutes picker, each an AlertDialog found by fragment tag. Confirming 1 h and 59 min
 * starts a timer of 7 140 000 ms, schedules its alarm and posts notification 1. Pause clears the
 * alarm and notification and freezes the digits, resume schedules again, and stop asks for
 * confirmation before clearing everything and swapping the stop button for start. A second test
 * seeds the stored timer state so a running timer is already past its length, then pauses it.
 */
package com.melridor.clock24timer.ui;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melridor.clock24timer.AppTestSupport;
import com.melridor.clock24timer.MainActivity;
import com.melridor.clock24timer.R;
import com.melridor.clock24timer.timer.TimerAlarmController;
import com.melridor.clock24timer.timer.TimerAlarmProvider;
import com.melridor.clock24timer.timer.TimerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerFragmentTest extends AppTestSupport {
    private static final String HOURS = "FRAGMENT_TAG_HOURS_PICKER_DIALOG";
    private static final String MINUTES = "FRAGMENT_TAG_MINUTES_PICKER_DIALOG";
    private static final String STOP = "FRAGMENT_TAG_STOP_CONFIRMATION_DIALOG";

    /**
     * Sends a touch event with only the action set to a button inside the dialog's picker layout.
     */
    private static void touch(AlertDialog dialog, int buttonId, int action) {
        dialog.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Presses and releases a picker button, one step. */
    private static void step(AlertDialog dialog, int buttonId) {
        touch(dialog, buttonId, MotionEvent.ACTION_DOWN);
        // Running queued work between press and release gives the single step taken on
        // ACTION_DOWN.
        idle();
        touch(dialog, buttonId, MotionEvent.ACTION_UP);
    }

    /**
     * The picker's value as displayed text, so checks compare strings such as "0" and "59".
     */
    private static String value(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.number_picker_value_text)).getText().toString();
    }

    @Test
    public void startPauseResumeAndStopThroughTheActionButtons() throws Exception {
        MainActivity activity = launchOnTab(2);
        TimerAlarmController controller = TimerAlarmProvider.getController(activity);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        View page = page(activity, 2);
        // Before any timer runs, the last seconds digit shows a hyphen.
        assertEquals(R.drawable.hyphen, shown(page, R.id.seconds_2));

        tap(activity, R.id.action_button_start_timer);
        AlertDialog hours = dialog(activity, HOURS);
        // With no earlier timer the hours picker starts at 0, and one increase step makes it 1.
        assertEquals("0", value(hours));
        step(hours, R.id.number_picker_increase_button);
        press(hours, AlertDialog.BUTTON_POSITIVE);
        AlertDialog minutes = dialog(activity, MINUTES);
        // One decrease wraps below the minutes picker's start to 59.
        step(minutes, R.id.number_picker_decrease_button);
        assertEquals("59", value(minutes));
        press(minutes, AlertDialog.BUTTON_POSITIVE);

        TimerState state = controller.getTimerState();
        assertEquals(TimerState.TimerStatus.RUNNING, state.getStatus());
        // 1 h plus 59 min is 3600 + 3540 = 7140 s, or 7 140 000 ms.
        assertEquals((3600 + 59 * 60) * 1000L, state.getDuration());
        // The alarm is scheduled at exactly the stored start time plus the duration.
        assertEquals(state.getStartTime() + state.getDuration(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertNotNull(shadowOf(notifications).getNotification(1));
        // 01:59:00 less under a second shows 01:58:5x, so the hour digits 0, 1 and the minute tens
        // digit 5 hold whatever the seconds are.
        assertEquals(R.drawable.number_0, shown(page, R.id.hours_1));
        assertEquals(R.drawable.number_1, shown(page, R.id.hours_2));
        assertEquals(R.drawable.number_5, shown(page, R.id.minutes_1));
        idleFor(1000);

        tap(activity, R.id.action_button_pause_timer);
        assertEquals(TimerState.TimerStatus.PAUSED, controller.getTimerState().getStatus());
        // Pausing removes both the scheduled alarm and notification 1.
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
        idleFor(1000);
        int secondsShown = shown(page, R.id.seconds_2);
        // More than a second of real time passes while paused, yet a further looper second leaves
        // the seconds digit as it was.
        Thread.sleep(1100);
        idleFor(1000);
        assertEquals(secondsShown, shown(page, R.id.seconds_2));

        tap(activity, R.id.action_button_resume_timer);
        assertEquals(TimerState.TimerStatus.RUNNING, controller.getTimerState().getStatus());
        assertNotNull(alarms.peekNextScheduledAlarm());
        idleFor(1000);

        tap(activity, R.id.action_button_stop_timer);
        // A negative answer keeps the timer RUNNING, and the button then asks again.
        press(dialog(activity, STOP), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(TimerState.TimerStatus.RUNNING, controller.getTimerState().getStatus());
        tap(activity, R.id.action_button_stop_timer);
        press(dialog(activity, STOP), AlertDialog.BUTTON_POSITIVE);
        assertEquals(TimerState.TimerStatus.STOPPED, controller.getTimerState().getStatus());
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(R.drawable.hyphen, shown(page, R.id.hours_1));
        idleFor(1000);
        // After stop, the start button shows again and the stop button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_button_start_timer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.action_button_stop_timer).getVisibility());

        tap(activity, R.id.action_button_start_timer);
        // The hours picker reopens at the last chosen value, 1.
        assertEquals("1", value(dialog(activity, HOURS)));
    }

    @Test
    public void pausingATimerPastItsEndShowsZeros() {
        // A one-minute timer started 61 s ago whose trigger has not come yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_timer", Context.MODE_PRIVATE).edit()
                .putString("key_timer_state", "RUNNING").putLong("key_timer_duration", 60000)
                .putLong("key_timer_start_time", System.currentTimeMillis() - 61000).commit();
        // The activity reads the stored RUNNING state at launch, and its start plus duration
        // already lies a second in the past.
        MainActivity activity = launchOnTab(2);
        // Pausing at about one second past the end leaves the last seconds digit showing 0.
        tap(activity, R.id.action_button_pause_timer);
        assertEquals(R.drawable.number_0, shown(page(activity, 2), R.id.seconds_2));
    }
}
