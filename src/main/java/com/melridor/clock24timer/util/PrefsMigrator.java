/*
 * Moves timer and alarm state out of the default shared preferences, where states are ints, into
 * the pref_timer and pref_alarm files that TimerAlarmControllerImpl reads, where states are enum
 * names. Only a running alarm and a running or paused timer are carried over. The legacy keys are
 * then removed whatever was found.
 */
package com.melridor.clock24timer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melridor.clock24timer.timer.AlarmState;
import com.melridor.clock24timer.timer.TimerState;

import java.util.Calendar;

/**
 * Implementation of a class that migrates shared preferences to newer format.
 */
public class PrefsMigrator {

    public static void migrate(Context context) {
        // Both migrations must run before clearLegacyPrefs, since they read the keys it removes; a
        // second call to migrate finds no legacy state and writes nothing to the new files.
        migrateAlarmPrefs(context);
        migrateTimerPrefs(context);
        clearLegacyPrefs(context);
    }

    private static void migrateAlarmPrefs(Context context) {
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!oldPreferences.contains("key_alarm_state")) {
            // no alarm state in old shared preferences
            return;
        }

        // we only want to migrate running alarms
        int oldAlarmState = oldPreferences.getInt("key_alarm_state", 1);
        // Legacy alarm states are ints, and only 3, a running alarm, is carried over.
        if (oldAlarmState != 3) {
            // alarm not running
            return;
        }

        // migrate running alarm
        SharedPreferences newPreferences = context.getSharedPreferences(
                "pref_alarm", Context.MODE_PRIVATE);
        // The legacy alarm kept an absolute end time, of which only the local hour and minute are
        // kept. For example, an end time at 07:45 local becomes hour 7, minute 45, and the date is
        // dropped because the new format recomputes the next occurrence.
        long alarmEndTime = oldPreferences.getLong("key_alarm_end", 0);

        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(alarmEndTime);

        int hourOfDay = alarmCalendar.get(Calendar.HOUR_OF_DAY);
        int minuteOfHour = alarmCalendar.get(Calendar.MINUTE);

        SharedPreferences.Editor newEditor = newPreferences.edit();
        newEditor.putString("key_alarm_state", AlarmState.AlarmStatus.RUNNING.name());
        newEditor.putInt("key_alarm_hour_of_day", hourOfDay);
        newEditor.putInt("key_alarm_minute_of_hour", minuteOfHour);
        newEditor.apply();
    }

    private static void migrateTimerPrefs(Context context) {
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!oldPreferences.contains("key_timer_state")) {
            // no timer state in old shared preferences
            return;
        }

        // Legacy timer states are 1 stopped, 2 paused and 3 running; any other value returns
        // before apply, so nothing is written for it.
        int oldTimerState = oldPreferences.getInt("key_timer_state", 1);

        // we only want to migrate running or paused timers
        if (oldTimerState == 1) {
            // timer stopped
            return;
        }

        SharedPreferences newPreferences = context.getSharedPreferences(
                "pref_timer", Context.MODE_PRIVATE);
        SharedPreferences.Editor newEditor = newPreferences.edit();

        if (oldTimerState == 3) {
            // timer running
            newEditor.putString("key_timer_state", TimerState.TimerStatus.RUNNING.name());
        } else if (oldTimerState == 2) {
            // timer paused
            newEditor.putString("key_timer_state", TimerState.TimerStatus.PAUSED.name());
        } else {
            // invalid timer state
            return;
        }

        // The legacy start time sits under a different key name than in the new format; all three
        // values are copied unchanged.
        long startTime = oldPreferences.getLong("key_timer_start", 0);
        long pauseTime = oldPreferences.getLong("key_timer_pause_time", 0);
        long duration = oldPreferences.getLong("key_timer_duration", 0);

        newEditor.putLong("key_timer_start_time", startTime);
        newEditor.putLong("key_timer_pause_time", pauseTime);
        newEditor.putLong("key_timer_duration", duration);
        newEditor.apply();
    }

    /**
     * Runs whatever was migrated, so a stopped or invalid legacy state is dropped as well.
     */
    private static void clearLegacyPrefs(Context context) {
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor oldEditor = oldPreferences.edit();
        // these keys were used in older versions of the app
        oldEditor.remove("key_alarm_state");
        oldEditor.remove("key_alarm_end");
        oldEditor.remove("key_timer_state");
        oldEditor.remove("key_timer_start");
        oldEditor.remove("key_timer_pause_time");
        oldEditor.remove("key_timer_duration");
        oldEditor.apply();
    }
}
