/*
 * Walks the Alarm tab, pager item 3, through its action buttons. The set button opens a
 * TimePickerDialog found under a fragment tag, and confirming 07:05 starts and schedules the
 * alarm, posts notification 2 and shows 0705 in digit images. The cancel button asks for
 * confirmation: the negative button leaves the alarm running, and the positive one stops it,
 * clears the alarm and notification and brings the hyphens back. Reopening the picker afterwards
 * shows the last chosen time.
 */
package com.melridor.clock24timer.ui;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TimePicker;

import com.melridor.clock24timer.AppTestSupport;
import com.melridor.clock24timer.MainActivity;
import com.melridor.clock24timer.R;
import com.melridor.clock24timer.timer.AlarmState;
import com.melridor.clock24timer.timer.TimerAlarmController;
import com.melridor.clock24timer.timer.TimerAlarmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest extends AppTestSupport {
    /**
     * These tags must match the ones the alarm page uses when it shows its dialogs, or the
     * fragment lookups return null.
     */
    private static final String PICKER = "FRAGMENT_TAG_TIME_PICKER_DIALOG";
    private static final String CANCEL = "FRAGMENT_TAG_CANCEL_CONFIRMATION_DIALOG";

    /**
     * Returns the live Dialog of the DialogFragment shown under the picker tag, so it can only be
     * called after the set button has opened it.
     */
    private static TimePickerDialog timePicker(MainActivity activity) {
        return (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PICKER)).getDialog();
    }

    /**
     * The framework's TimePicker view is found by an id resolved at run time from the name
     * timePicker in the android package.
     */
    private static TimePicker pickerView(TimePickerDialog dialog) {
        return (TimePicker) dialog.findViewById(
                dialog.getContext().getResources().getIdentifier("timePicker", "id", "android"));
    }

    @Test
    public void setAndCancelTheAlarmThroughTheActionButtons() {
        MainActivity activity = launchOnTab(3);
        TimerAlarmController controller = TimerAlarmProvider.getController(activity);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        View page = page(activity, 3);
        // Before any alarm is set, the first hour digit shows a hyphen.
        assertEquals(R.drawable.hyphen, shown(page, R.id.hours_1));

        tap(activity, R.id.action_button_set_alarm);
        TimePickerDialog picker = timePicker(activity);
        Calendar now = Calendar.getInstance();
        // A fresh picker opens at the current hour.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) pickerView(picker).getCurrentHour());
        // updateTime sets the picker as a user would, and the positive button then hands 7 and 5
        // to the page.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AlarmState state = controller.getAlarmState();
        assertEquals(AlarmState.AlarmStatus.RUNNING, state.getStatus());
        // The scheduled alarm time equals the trigger time stored in the AlarmState.
        assertEquals(state.getTriggerTimeMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertNotNull(shadowOf(notifications).getNotification(2));
        // 07:05 splits into the pairs 0,7 and 0,5, one digit drawable per view.
        int[] digits = {R.drawable.number_0, R.drawable.number_7, R.drawable.number_0, R.drawable.number_5};
        int[] views = {R.id.hours_1, R.id.hours_2, R.id.minutes_1, R.id.minutes_2};
        for (int i = 0; i < views.length; i++) {
            assertEquals(digits[i], shown(page, views[i]));
        }
        View colon = page.findViewById(R.id.colon);
        int colonBefore = colon.getVisibility();
        idleFor(1000);
        // One second of looper time flips the colon's visibility, whichever state it started in.
        assertEquals(colonBefore == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, colon.getVisibility());

        tap(activity, R.id.action_button_cancel_alarm);
        // A negative answer keeps the alarm, and the same button then asks again.
        press(dialog(activity, CANCEL), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(AlarmState.AlarmStatus.RUNNING, controller.getAlarmState().getStatus());
        tap(activity, R.id.action_button_cancel_alarm);
        press(dialog(activity, CANCEL), AlertDialog.BUTTON_POSITIVE);
        assertEquals(AlarmState.AlarmStatus.STOPPED, controller.getAlarmState().getStatus());
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(2));
        // The last minute digit going back to a hyphen shows the page cleared its display on
        // cancel.
        assertEquals(R.drawable.hyphen, shown(page, R.id.minutes_2));
        idleFor(1000);

        tap(activity, R.id.action_button_set_alarm);
        TimePicker reopened = pickerView(timePicker(activity));
        // The picker reopens at the last set time, 07:05, rather than at the current time, so the
        // choice outlives the cancel.
        assertEquals(7, (int) reopened.getCurrentHour());
        assertEquals(5, (int) reopened.getCurrentMinute());
    }
}
