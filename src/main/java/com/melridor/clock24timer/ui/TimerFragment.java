/*
 * Runs a countdown timer screen. The start button opens an hours picker, its result opens a
 * minutes picker, and the minutes result starts the shared timer controller with the total in
 * milliseconds. Each display refresh reads status, start, pause and duration from the controller
 * and turns the remaining whole seconds into six digit images, or hyphens when stopped. After each
 * change of state the fragment redraws and calls publishActions. getActionIds then offers start
 * alone when stopped, pause and stop while running, or resume and stop while paused. Dialog
 * listeners are reattached by tag after recreation, and the last hours and minutes are stored in
 * shared preferences as the next pickers' starting values.
 */
package com.melridor.clock24timer.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melridor.clock24timer.R;
import com.melridor.clock24timer.timer.TimerAlarmProvider;
import com.melridor.clock24timer.timer.TimerState;
import com.melridor.clock24timer.timer.TimerState.TimerStatus;
import com.melridor.clock24timer.ui.dialog.ConfirmationDialog;
import com.melridor.clock24timer.ui.dialog.NumberPickerDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a countdown timer as six digit images (HH:MM:SS), started through an hours picker followed
 * by a minutes picker. All timer state lives in the controller from TimerAlarmProvider; this
 * fragment keeps only the hours chosen between the two dialogs.
 */
public class TimerFragment extends BaseClockFragment implements ConfirmationDialog.ConfirmationListener, NumberPickerDialog.OnNumberSetListener {
    /**
     * Bundle key for selectedHours, so that recreation between the hours and minutes dialogs keeps
     * the hours already chosen.
     */
    private static final String SAVED_STATE_SELECTED_HOURS = "SAVED_STATE_SELECTED_HOURS";
    /**
     * The picker tags serve both as fragment-manager tags and as the dialogTag passed back to
     * onNumberSet, which is how that method tells the two pickers apart.
     */
    private static final String FRAGMENT_TAG_HOURS_PICKER_DIALOG = "FRAGMENT_TAG_HOURS_PICKER_DIALOG";
    private static final String FRAGMENT_TAG_MINUTES_PICKER_DIALOG = "FRAGMENT_TAG_MINUTES_PICKER_DIALOG";
    private static final String FRAGMENT_TAG_STOP_CONFIRMATION_DIALOG = "FRAGMENT_TAG_STOP_CONFIRMATION_DIALOG";
    private static final String CONFIRMATION_ID_STOP_TIMER = "CONFIRMATION_ID_STOP_TIMER";
    /**
     * Shared-preference keys for the last started duration; they are read as the pickers' initial
     * values and written only when a timer is actually started.
     */
    private static final String KEY_LAST_TIMER_HOURS = "key_last_timer_hours";
    private static final String KEY_LAST_TIMER_MINUTES = "key_last_timer_minutes";
    private ImageView hours1;
    private ImageView hours2;
    private ImageView minutes1;
    private ImageView minutes2;
    private ImageView seconds1;
    private ImageView seconds2;
    /**
     * Reused by getActionIds, which clears and refills this same set on each call, so a set
     * returned earlier changes along with it.
     */
    private Set<Integer> actionButtonIds = new HashSet<>();
    private SharedPreferences preferences;
    private int selectedHours;
    /**
     * Indexed by a single decimal digit from 0 to 9, so every value must be split into tens and
     * ones before lookup.
     */
    private static final int[] digitDrawables = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3, R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8, R.drawable.number_9};

    public static TimerFragment newInstance() {
        return new TimerFragment();
    }

    @Override public boolean shouldTick() {
        // True only while running; a paused or stopped timer shows fixed figures that do not
        // change over time.
        return TimerAlarmProvider.getController(getActivity()).getTimerState().getStatus() == TimerStatus.RUNNING;
    }

    @Override
    protected void updateDisplay() {
        // The state is queried afresh on every call rather than cached, so the display follows the
        // controller whatever changed it.
        TimerState state = TimerAlarmProvider.getController(getActivity()).getTimerState();
        TimerStatus status = state.getStatus();
        long startTime = state.getStartTime();
        long pauseTime = state.getPauseTime();
        long duration = state.getDuration();
        if (status == TimerStatus.STOPPED) {
            hours1.setImageResource(R.drawable.hyphen);
            hours2.setImageResource(R.drawable.hyphen);
            minutes1.setImageResource(R.drawable.hyphen);
            minutes2.setImageResource(R.drawable.hyphen);
            seconds1.setImageResource(R.drawable.hyphen);
            seconds2.setImageResource(R.drawable.hyphen);
        } else if (status == TimerStatus.RUNNING) {
            // Elapsed wall-clock time is in milliseconds. Integer division then truncates, so
            // 1,999 ms left shows as 00:00:01, and an overrun past the end is clamped to zero so
            // no digit index goes negative.
            long elapsed = System.currentTimeMillis() - startTime;
            long remaining = (duration - elapsed) / 1000;
            if (remaining < 0) {
                remaining = 0;
            }
            // Example: 5,430 s left gives hours 1, minutes (5430 - 3600) / 60 = 30 and seconds
            // 5430 - 3600 - 1800 = 30, shown as 01:30:30 with hour tens 0 and ones 1.
            int hours = (int) (remaining / 3600);
            int minutes = (int) ((remaining - hours * 3600) / 60);
            int seconds = (int) (remaining - hours * 3600 - minutes * 60);
            //時
            int ones = hours % 10;
            int tens = hours / 10;
            hours1.setImageResource(digitDrawables[tens]);
            hours2.setImageResource(digitDrawables[ones]);
            //分
            ones = minutes % 10;
            tens = minutes / 10;
            minutes1.setImageResource(digitDrawables[tens]);
            minutes2.setImageResource(digitDrawables[ones]);
            //秒
            ones = seconds % 10;
            tens = seconds / 10;
            seconds1.setImageResource(digitDrawables[tens]);
            seconds2.setImageResource(digitDrawables[ones]);
        } else if (status == TimerStatus.PAUSED) {
            // Time is frozen at the pause moment, so the same figures are shown on every redraw
            // until resume. Clamped as in the running case, since a pause may come after the end.
            long elapsed = pauseTime - startTime;
            long remaining = (duration - elapsed) / 1000;
            if (remaining < 0) {
                remaining = 0;
            }
            int hours = (int) (remaining / 3600);
            int minutes = (int) ((remaining - hours * 3600) / 60);
            int seconds = (int) (remaining - hours * 3600 - minutes * 60);
            //時
            int ones = hours % 10;
            int tens = hours / 10;
            hours1.setImageResource(digitDrawables[tens]);
            hours2.setImageResource(digitDrawables[ones]);
            //分
            ones = minutes % 10;
            tens = minutes / 10;
            minutes1.setImageResource(digitDrawables[tens]);
            minutes2.setImageResource(digitDrawables[ones]);
            //秒
            ones = seconds % 10;
            tens = seconds / 10;
            seconds1.setImageResource(digitDrawables[tens]);
            seconds2.setImageResource(digitDrawables[ones]);
        }
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clock_fragment, container, false);
        hours1 = view.findViewById(R.id.hours_1);
        hours2 = view.findViewById(R.id.hours_2);
        minutes1 = view.findViewById(R.id.minutes_1);
        minutes2 = view.findViewById(R.id.minutes_2);
        seconds1 = view.findViewById(R.id.seconds_1);
        seconds2 = view.findViewById(R.id.seconds_2);
        ImageView colon1 = view.findViewById(R.id.colon_1);
        ImageView colon2 = view.findViewById(R.id.colon_2);
        colon1.setImageResource(R.drawable.colon);
        colon2.setImageResource(R.drawable.colon);
        // Hyphens are set first; updateDisplay below overwrites them with digits unless the timer
        // is stopped, and it can only run here because the view fields were just assigned.
        hours1.setImageResource(R.drawable.hyphen);
        hours2.setImageResource(R.drawable.hyphen);
        minutes1.setImageResource(R.drawable.hyphen);
        minutes2.setImageResource(R.drawable.hyphen);
        seconds1.setImageResource(R.drawable.hyphen);
        seconds2.setImageResource(R.drawable.hyphen);
        updateDisplay();
        return view;
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, before any picker can be shown, since both showHoursPicker and
        // onNumberSet read it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (savedInstanceState != null) { 
            selectedHours = savedInstanceState.getInt(SAVED_STATE_SELECTED_HOURS, 0);
        }
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // NumberPickerDialog keeps its listener only in a field that its saved state does not
        // include. A dialog restored under its tag would therefore report to nobody unless it is
        // reattached here, and the confirmation dialog is looked up the same way.
        NumberPickerDialog hoursPickerFragment = (NumberPickerDialog) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_HOURS_PICKER_DIALOG);
        if (hoursPickerFragment != null) { 
            hoursPickerFragment.setListener(this);
        }
        NumberPickerDialog minutesPickerFragment = (NumberPickerDialog) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MINUTES_PICKER_DIALOG);
        if (minutesPickerFragment != null) { 
            minutesPickerFragment.setListener(this);
        }
        ConfirmationDialog confirmationFragment = (ConfirmationDialog) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_STOP_CONFIRMATION_DIALOG);
        if (confirmationFragment != null) { 
            confirmationFragment.setListener(this);
        }
    }
    /**
     * Receives both picker results; the tag decides whether this is the hours step or the minutes
     * step of starting a timer.
     */
    @Override public void onNumberSet(String dialogTag, int number) {
        if (FRAGMENT_TAG_HOURS_PICKER_DIALOG.equals(dialogTag)) { 
            // Hours are held in a field rather than passed on, because the minutes result arrives
            // in a separate callback.
            selectedHours = number;
            int initial = preferences.getInt(KEY_LAST_TIMER_MINUTES, 0);
            NumberPickerDialog minutesPickerFragment = NumberPickerDialog.newInstance(
                    new NumberPickerDialog.Builder(FRAGMENT_TAG_MINUTES_PICKER_DIALOG)
                    .setTitle(getString(R.string.timer_fragment_minutes))
                    .setInitialNumber(initial)
                    .setRange(0, 59));
            minutesPickerFragment.setListener(this);
            minutesPickerFragment.show(getFragmentManager(), FRAGMENT_TAG_MINUTES_PICKER_DIALOG);
        } else if (FRAGMENT_TAG_MINUTES_PICKER_DIALOG.equals(dialogTag)) { // minutes selected
            int hours = selectedHours;
            int minutes = number;
            // Example: 2 h 15 min gives 2*3600 + 15*60 = 8,100 s, passed as 8,100,000 ms. The
            // largest pick, 99 h 59 min, is 359,940 s or 359,940,000 ms, which still fits in an
            // int.
            int seconds = hours * 3600 + minutes * 60;
            TimerAlarmProvider.getController(getActivity()).startTimer(seconds * 1000);
            updateDisplay();
            publishActions();
            // Saved only after the start, so a cancelled minutes dialog leaves the previous values
            // as the next defaults.
            preferences.edit().putInt(KEY_LAST_TIMER_HOURS, hours).putInt(KEY_LAST_TIMER_MINUTES, minutes).apply();
        }
    }
    private void showHoursPicker() {
        int initial = preferences.getInt(KEY_LAST_TIMER_HOURS, 0);
        // The range 0 to 99 keeps hours at two digits, which updateDisplay needs so that the tens
        // index stays within digitDrawables.
        NumberPickerDialog hoursPickerFragment = NumberPickerDialog.newInstance(new NumberPickerDialog.Builder(FRAGMENT_TAG_HOURS_PICKER_DIALOG)
                .setTitle(getString(R.string.timer_fragment_hours))
                .setInitialNumber(initial)
                .setRange(0, 99));
        hoursPickerFragment.setListener(this);
        hoursPickerFragment.show(getFragmentManager(), FRAGMENT_TAG_HOURS_PICKER_DIALOG);
    }
    private void showStopConfirmation() {
        // The timer is stopped only in onConfirmed, never here, so leaving the dialog without
        // confirming changes nothing.
        ConfirmationDialog confirmationFragment = ConfirmationDialog.newInstance(CONFIRMATION_ID_STOP_TIMER, R.string.stop_timer_confirmation_question);
        confirmationFragment.setListener(this);
        confirmationFragment.show(getFragmentManager(), FRAGMENT_TAG_STOP_CONFIRMATION_DIALOG);
    }
    /**
     * Only the stop dialog uses this listener, so the identifier is not checked.
     */
    @Override public void onConfirmed(String identifier) {
        // Redraws and republishes after stopping so that hyphens appear and only the start button
        // is offered.
        TimerAlarmProvider.getController(getActivity()).stopTimer();
        updateDisplay();
        publishActions();
    }
    @Override protected Set<Integer> getActionIds() {
        // Rebuilt from the controller's current status on each call, so the buttons always match
        // the state the display shows.
        actionButtonIds.clear();
        TimerStatus status = TimerAlarmProvider.getController(getActivity()).getTimerState().getStatus();
        switch (status) {
            case STOPPED:
                actionButtonIds.add(R.id.action_button_start_timer);
                break;
            case RUNNING:
                actionButtonIds.add(R.id.action_button_pause_timer);
                actionButtonIds.add(R.id.action_button_stop_timer);
                break;
            case PAUSED:
                actionButtonIds.add(R.id.action_button_resume_timer);
                actionButtonIds.add(R.id.action_button_stop_timer);
                break;
        }
        return actionButtonIds;
    }
    @Override protected void onActionButton(final int id) {
        switch (id) {
            // Pause and resume act at once and refresh both the display and the buttons; start and
            // stop only open dialogs, whose callbacks do the rest.
            case R.id.action_button_pause_timer:
                TimerAlarmProvider.getController(getActivity()).pauseTimer();
                updateDisplay();
                publishActions();
                break;
            case R.id.action_button_resume_timer:
                TimerAlarmProvider.getController(getActivity()).resumeTimer();
                updateDisplay();
                publishActions();
                break;
            case R.id.action_button_start_timer:
                showHoursPicker();
                break;
            case R.id.action_button_stop_timer:
                showStopConfirmation();
                break;
        }
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_STATE_SELECTED_HOURS, selectedHours);
    }
}
