/*
 * Shows the alarm time on four digit images and a colon, and lets the user set or cancel the
 * alarm. The alarm state lives in the controller from TimerAlarmProvider, and updateDisplay
 * rereads it on each tick, set or cancel. getActionIds offers a set button while the alarm is
 * stopped and a cancel button otherwise. A press opens either a time picker or a confirmation
 * dialog. Their callbacks change the controller first, then refresh the digits and republish the
 * buttons.
 */
package com.melridor.clock24timer.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melridor.clock24timer.R;
import com.melridor.clock24timer.timer.AlarmState;
import com.melridor.clock24timer.timer.TimerAlarmProvider;
import com.melridor.clock24timer.ui.dialog.ConfirmationDialog;
import com.melridor.clock24timer.ui.dialog.TimePickerDialogFragment;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AlarmFragment
        extends BaseClockFragment
        implements ConfirmationDialog.ConfirmationListener,
                    TimePickerDialogFragment.OnTimeChosenListener {

    /**
     * Index d holds the image for digit d, so the entries must stay in order from 0 to 9.
     */
    private static final int[] DIGIT_IDS = {
            R.drawable.number_0,
            R.drawable.number_1,
            R.drawable.number_2,
            R.drawable.number_3,
            R.drawable.number_4,
            R.drawable.number_5,
            R.drawable.number_6,
            R.drawable.number_7,
            R.drawable.number_8,
            R.drawable.number_9};

    private ImageView hours1;
    private ImageView hours2;
    private ImageView minutes1;
    private ImageView minutes2;

    private ImageView colon;
    /**
     * Remembers the colon's current visibility so updateDisplay can flip it on each call.
     */
    private boolean colonVisible;

    private SharedPreferences prefs;

    /**
     * getActionIds reuses this one set, clearing and refilling it on each call. Any reference
     * returned earlier changes along with it.
     */
    private Set<Integer> actionIds = new HashSet<>();

    public static AlarmFragment newInstance() {
        return new AlarmFragment();
    }

    private void showTimePicker() {

        Calendar cal = Calendar.getInstance();

        // The picker opens at the last time saved by onTimeChosen, or at the current hour and
        // minute if nothing is stored.
        int hours = prefs.getInt(SettingsFragment.KEY_LAST_ALARM_HOURS, cal.get(Calendar.HOUR_OF_DAY));
        int minutes = prefs.getInt(SettingsFragment.KEY_LAST_ALARM_MINUTES, cal.get(Calendar.MINUTE));

        TimePickerDialogFragment pickerDialog = TimePickerDialogFragment.newInstance(hours, minutes);
        pickerDialog.setListener(this);
        pickerDialog.show(
                getFragmentManager(),
                "FRAGMENT_TAG_TIME_PICKER_DIALOG");

    }

    private void showCancelDialog() {
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                "CONFIRMATION_ID_CANCEL_ALARM",
                R.string.cancel_alarm_confirmation_question);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "FRAGMENT_TAG_CANCEL_CONFIRMATION_DIALOG");
    }

    @Override
    protected void updateDisplay() {

        AlarmState alarmState = TimerAlarmProvider.getController(getActivity()).getAlarmState();

        AlarmState.AlarmStatus status = alarmState.getStatus();

        int hours = alarmState.getHourOfDay();
        int minutes = alarmState.getMinuteOfHour();

        // A stopped alarm shows four hyphens and a steady, visible colon.
        if (status == AlarmState.AlarmStatus.STOPPED) {
            colon.setVisibility(View.VISIBLE);
            hours1.setImageResource(R.drawable.hyphen);
            hours2.setImageResource(R.drawable.hyphen);
            minutes1.setImageResource(R.drawable.hyphen);
            minutes2.setImageResource(R.drawable.hyphen);
        } else {

            int hours1Digit;
            int hours2Digit;
            int minutes1Digit;
            int minutes2Digit;

            // Tens go to the first image and units to the second. For 7:05, hours2Digit is 0 and
            // hours1Digit is 7, so the images read 0 7 0 5.
            hours1Digit = hours % 10;
            hours2Digit = hours / 10;
            minutes1Digit = minutes % 10;
            minutes2Digit = minutes / 10;

            hours1.setImageResource(DIGIT_IDS[hours2Digit]);
            hours2.setImageResource(DIGIT_IDS[hours1Digit]);
            minutes1.setImageResource(DIGIT_IDS[minutes2Digit]);
            minutes2.setImageResource(DIGIT_IDS[minutes1Digit]);

            // Every call in a non-stopped status flips the colon, so with one call per tick the
            // colon blinks.
            if (colonVisible) {
                colon.setVisibility(View.INVISIBLE);
                colonVisible = false;
            } else {
                colon.setVisibility(View.VISIBLE);
                colonVisible = true;
            }

        }

    }

    @Override
    protected boolean shouldTick() {

        AlarmState alarmState = TimerAlarmProvider.getController(getActivity()).getAlarmState();

        // Only RUNNING notifies the tick host. Other non-stopped statuses still show digits but
        // send nothing.
        return alarmState.getStatus() == AlarmState.AlarmStatus.RUNNING;

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.alarm_fragment,
                container,
                false);

        hours1 = layout.findViewById(R.id.hours_1);
        hours2 = layout.findViewById(R.id.hours_2);
        minutes1 = layout.findViewById(R.id.minutes_1);
        minutes2 = layout.findViewById(R.id.minutes_2);

        colon = layout.findViewById(R.id.colon);

        colon.setImageResource(R.drawable.colon);

        hours1.setImageResource(R.drawable.hyphen);
        hours2.setImageResource(R.drawable.hyphen);
        minutes1.setImageResource(R.drawable.hyphen);
        minutes2.setImageResource(R.drawable.hyphen);

        // Because the flag starts true, the updateDisplay call below hides the colon at once when
        // an alarm is set.
        colonVisible = true;

        updateDisplay();

        return layout;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Dialogs already held under these tags get this instance as their listener again. In this
        // class, setListener is otherwise called only when a dialog is first shown.
        Fragment fragment = getFragmentManager().findFragmentByTag(
                "FRAGMENT_TAG_TIME_PICKER_DIALOG");
        if (fragment != null) {
            ((TimePickerDialogFragment) fragment).setListener(this);
        }

        fragment = getFragmentManager().findFragmentByTag("FRAGMENT_TAG_CANCEL_CONFIRMATION_DIALOG");
        if (fragment != null) {
            ((ConfirmationDialog) fragment).setListener(this);
        }

    }

    @Override
    protected Set<Integer> getActionIds() {

        actionIds.clear();

        AlarmState alarmState = TimerAlarmProvider.getController(getActivity()).getAlarmState();

        // The set always holds exactly one id: set when STOPPED, cancel for any other status.
        if (alarmState.getStatus() == AlarmState.AlarmStatus.STOPPED) {
            actionIds.add(R.id.action_button_set_alarm);
        } else {
            actionIds.add(R.id.action_button_cancel_alarm);
        }

        return actionIds;

    }

    @Override
    public void onTimeChosen(int hours, int minutes) {

        // The controller changes first, so updateDisplay and publishActions see the new state. The
        // chosen time is then saved as the next picker default, and apply writes it without
        // blocking.
        TimerAlarmProvider.getController(getActivity()).startAlarm(hours, minutes);

        updateDisplay();
        publishActions();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SettingsFragment.KEY_LAST_ALARM_HOURS, hours);
        edit.putInt(SettingsFragment.KEY_LAST_ALARM_MINUTES, minutes);
        edit.apply();

    }

    @Override
    public void onConfirmed(String identifier) {
        // The identifier isn't checked, because this fragment shows only one confirmation dialog.
        TimerAlarmProvider.getController(getActivity()).stopAlarm();
        updateDisplay();
        publishActions();
    }

    @Override
    protected void onActionButton(int identifier) {
        // Any other id, including the 0 from a broadcast without the extra, is ignored.
        switch (identifier) {
            case R.id.action_button_set_alarm:
                showTimePicker();
                break;
            case R.id.action_button_cancel_alarm:
                showCancelDialog();
                break;
        }
    }

}
