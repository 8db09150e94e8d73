/*
 * Keeps one countdown timer and one daily alarm, with their state persisted in two private
 * SharedPreferences files so it outlives the process. Each public operation first reads that state
 * back through getTimerState or getAlarmState and checks the status. It then writes the new state
 * and schedules or cancels the system alarm, showing or hiding an ongoing notification to match.
 * The state getters refill shared snapshot objects rather than creating new ones. reschedule
 * rebuilds both triggers from stored state by a stop followed by a start. All public instance
 * methods except reschedule are synchronized on the instance.
 */
package com.melridor.clock24timer.timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melridor.clock24timer.MainActivity;
import com.melridor.clock24timer.R;
import com.melridor.clock24timer.util.AlarmScheduler;
import com.melridor.clock24timer.util.NotificationHelper;

import java.util.Calendar;

/**
 * Implementation of the timer/alarm controller interface.
 */
class TimerAlarmControllerImpl implements TimerAlarmController {
    private static final String TAG = TimerAlarmControllerImpl.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile TimerAlarmController instance = null;

    private Context context;

    private AlarmManager alarmManager;
    private PendingIntent timerBroadcastIntent;
    private PendingIntent timerActivityIntent;
    private PendingIntent alarmBroadcastIntent;
    private PendingIntent alarmActivityIntent;

    private SharedPreferences timerPrefs;
    private SharedPreferences alarmPrefs;

    private TimerAlarmControllerImpl(Context context) {
        // The application context is kept because this object lives as long as the process, so
        // holding an activity here would keep that activity in memory.
        this.context = context.getApplicationContext();

        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        timerPrefs = this.context.getSharedPreferences(
                "pref_timer", Context.MODE_PRIVATE);
        alarmPrefs = this.context.getSharedPreferences(
                "pref_alarm", Context.MODE_PRIVATE);

        // Timer broadcast intent
        Intent timerIntent = new Intent("com.melridor.clock24timer.timer_broadcast");
        // The four PendingIntents use different request codes so they stay distinct; this same
        // object is later passed to cancel, which is how a scheduled timer broadcast gets removed.
        timerBroadcastIntent = PendingIntent.getBroadcast(this.context,
                999, timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Timer's activity intent
        timerIntent = new Intent(context, MainActivity.class);
        timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        timerIntent.putExtra("extra_show_timer", true);
        // Opens MainActivity with the timer extra set, and serves both as the notification's tap
        // action and as the show intent given to AlarmScheduler.
        timerActivityIntent = PendingIntent.getActivity(
                context, 1, timerIntent, 0);

        // Alarm broadcast intent
        Intent alarmIntent = new Intent("com.melridor.clock24timer.alarm_broadcast");
        alarmBroadcastIntent = PendingIntent.getBroadcast(this.context,
                1001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Alarm's activity intent
        alarmIntent = new Intent(context, MainActivity.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmIntent.putExtra("extra_show_alarm", true);
        alarmActivityIntent = PendingIntent.getActivity(
                context, 2, alarmIntent, 0);
    }

    /**
     * The unlocked check avoids taking the lock once the instance exists, and the second check
     * inside the lock stops two threads from both constructing one. Only the first caller's
     * context is used.
     */
    public static TimerAlarmController getInstance(Context context) {
        if (instance == null) {
            synchronized (TimerAlarmControllerImpl.class) {
                if (instance == null) {
                    instance = new TimerAlarmControllerImpl(context);
                }
            }
        }
        return instance;
    }

    private void scheduleTimerAlarm(long fireTimeMillis) {
        AlarmScheduler.schedule(alarmManager, fireTimeMillis,
                timerBroadcastIntent, timerActivityIntent);
    }

    private void scheduleAlarm(long fireTimeMillis) {
        AlarmScheduler.schedule(alarmManager, fireTimeMillis,
                alarmBroadcastIntent, alarmActivityIntent);
    }

    private void showTimerNotification() {
        Notification timerNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_timer_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentTitle(context.getString(R.string.notification_timerrunning_title))
                .setContentText(context.getString(R.string.notification_timerrunning_text))
                .setContentIntent(timerActivityIntent)
                .setOngoing(true)
                .build();
        // Id 1 is the id NotificationHelper.cancelTimerNotification removes; hiding works only
        // while the two stay equal, as id 2 does for the alarm.
        NotificationHelper.showNotification(context, 1, timerNotification);
    }

    private void hideTimerNotification() {
        NotificationHelper.cancelTimerNotification(context);
    }

    private void cancelTimerAlarm() {
        alarmManager.cancel(timerBroadcastIntent);
    }

    private void showAlarmNotification() {
        Notification alarmNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_alarm_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentTitle(context.getString(R.string.notification_alarmrunning_title))
                .setContentText(context.getString(R.string.notification_alarmrunning_text))
                .setContentIntent(alarmActivityIntent)
                .setOngoing(true)
                .build();
        NotificationHelper.showNotification(context, 2, alarmNotification);
    }

    private void hideAlarmNotification() {
        NotificationHelper.cancelAlarmNotification(context);
    }

    private void cancelAlarmTrigger() {
        alarmManager.cancel(alarmBroadcastIntent);
    }

    @Override
    public void reschedule() {
        // Remaining time is taken before stopTimer, because stopping removes the stored start time
        // and duration.
        TimerState timerState = getTimerState();
        if (timerState.getStatus() == TimerState.TimerStatus.RUNNING) {
            long remainingMillis = timerState.getEndTime() - System.currentTimeMillis();

            // Stop timer and recreate it with updated remaining duration
            stopTimer();
            // A timer with 500 ms or less left is only stopped, not restarted. For example, an end
            // time 300 ms away gives remainingMillis 300, so the timer just ends, and an end time
            // already past gives a negative value with the same result.
            if (remainingMillis > 500) {
                startTimer(remainingMillis);
            }
        }

        AlarmState alarmState = getAlarmState();
        if (alarmState.getStatus() == AlarmState.AlarmStatus.RUNNING) {
            // getTriggerTimeMillis rolls a past time to the next day, so this is normally
            // positive; the alarm is then restarted from its stored hour and minute.
            long remainingMillis = alarmState.getTriggerTimeMillis() - System.currentTimeMillis();

            // Stop alarm and recreate it with updated alarm time
            stopAlarm();
            if (remainingMillis > 500) {
                // The arguments are read before startAlarm runs. stopAlarm's own getAlarmState
                // call refilled the snapshot with the stored values before removing them, so the
                // original hour and minute are kept.
                startAlarm(alarmState.getHourOfDay(), alarmState.getMinuteOfHour());
            }
        }
    }

    @Override
    public synchronized void startAlarm(int hourOfDay, int minuteOfHour) {
        // Starting is refused unless the stored status is STOPPED, so a running alarm must be
        // stopped before a new time can be set.
        AlarmState.AlarmStatus oldAlarmStatus = getAlarmState().getStatus();
        if (oldAlarmStatus != AlarmState.AlarmStatus.STOPPED) {
            Log.w(TAG, "Alarm was not stopped but "
                    + oldAlarmStatus.name() + " before initialization.");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minuteOfHour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 14:30, asking for 09:00 gives 09:00 today, which is not later than now, so
        // the trigger moves to 09:00 tomorrow. Asking for 14:30 also rolls to tomorrow, since
        // seconds and milliseconds are zeroed and the test is not-later rather than earlier.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // alarm time not later than current time, so alarm will trigger tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Save new alarm state
        SharedPreferences.Editor editor = alarmPrefs.edit();
        // Only hour and minute are stored, not the absolute time;
        // AlarmSnapshot.getTriggerTimeMillis recomputes the next occurrence whenever it is read.
        editor.putString("key_alarm_state", AlarmState.AlarmStatus.RUNNING.name());
        editor.putInt("key_alarm_hour_of_day", hourOfDay);
        editor.putInt("key_alarm_minute_of_hour", minuteOfHour);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getAlarmState already sees RUNNING.
        editor.apply();

        long alarmTimeMillis = calendar.getTimeInMillis();

        // Create status bar notification
        showAlarmNotification();

        // Create alarm trigger
        scheduleAlarm(alarmTimeMillis);
    }

    @Override
    public synchronized void startTimer(long lengthMillis) {
        long startTimeMillis = System.currentTimeMillis();
        long endTimeMillis = startTimeMillis + lengthMillis;

        // The length is checked before the status; either failure returns with stored state,
        // trigger and notification unchanged.
        if (lengthMillis <= 0) {
            Log.e(TAG, "Non-positive duration, timer will not be started: " + lengthMillis);
            return;
        }

        TimerState.TimerStatus oldTimerStatus = getTimerState().getStatus();
        if (oldTimerStatus != TimerState.TimerStatus.STOPPED) {
            Log.w(TAG, "Timer was not stopped but "
                    + oldTimerStatus.name() + " before initialization.");
            return;
        }

        // Save new timer state
        SharedPreferences.Editor editor = timerPrefs.edit();
        editor.putString("key_timer_state", TimerState.TimerStatus.RUNNING.name());
        editor.putLong("key_timer_start_time", startTimeMillis);
        editor.putLong("key_timer_duration", lengthMillis);
        // Any pause time left from an earlier paused run is removed, so a running timer never
        // carries one.
        editor.remove("key_timer_pause_time");
        editor.apply();

        showTimerNotification();

        // Create timer trigger
        scheduleTimerAlarm(endTimeMillis);
    }

    @Override
    public synchronized TimerState getTimerState() {
        // Missing keys read as STOPPED with zero times, so a fresh install reports a stopped
        // timer. The same TimerSnapshot is returned on every call and refilled here, so a
        // reference kept from an earlier call changes when this runs again.
        TimerState.TimerStatus timerStatus = TimerState.TimerStatus.valueOf(timerPrefs.getString(
                "key_timer_state", TimerState.TimerStatus.STOPPED.name()));
        long startTime = timerPrefs.getLong("key_timer_start_time", 0);
        long pauseTime = timerPrefs.getLong("key_timer_pause_time", 0);
        long duration = timerPrefs.getLong("key_timer_duration", 0);

        TimerSnapshot.INSTANCE.status = timerStatus;
        TimerSnapshot.INSTANCE.startTime = startTime;
        TimerSnapshot.INSTANCE.pauseTime = pauseTime;
        TimerSnapshot.INSTANCE.duration = duration;

        return TimerSnapshot.INSTANCE;
    }

    @Override
    public synchronized void stopTimer() {
        TimerState.TimerStatus oldTimerStatus = getTimerState().getStatus();
        if (oldTimerStatus == TimerState.TimerStatus.STOPPED) {
            Log.w(TAG, "Timer was not stopped before stopping.");
            return;
        }

        // Save new timer state
        SharedPreferences.Editor editor = timerPrefs.edit();
        editor.putString("key_timer_state", TimerState.TimerStatus.STOPPED.name());
        editor.remove("key_timer_start_time");
        editor.remove("key_timer_duration");
        editor.remove("key_timer_pause_time");
        editor.apply();

        // Stop timer trigger
        cancelTimerAlarm();
        hideTimerNotification();
    }

    @Override
    public synchronized void pauseTimer() {
        long pauseTime = System.currentTimeMillis();

        TimerState.TimerStatus oldTimerStatus = getTimerState().getStatus();
        if (oldTimerStatus != TimerState.TimerStatus.RUNNING) {
            Log.w(TAG, "Timer was not running but "
                    + oldTimerStatus.name() + " before pausing.");
            return;
        }

        // Save new timer state
        SharedPreferences.Editor editor = timerPrefs.edit();
        editor.putString("key_timer_state", TimerState.TimerStatus.PAUSED.name());
        // Start time and duration stay as they were, and resumeTimer uses the gap between start
        // and this pause time to work out how much has been used.
        editor.putLong("key_timer_pause_time", pauseTime);
        editor.apply();

        // Stop timer trigger (as running timer is now replaced by paused timer)
        cancelTimerAlarm();
        hideTimerNotification();
    }

    @Override
    public synchronized void resumeTimer() {
        long currentTime = System.currentTimeMillis();

        final TimerState timerState = getTimerState();
        TimerState.TimerStatus oldTimerStatus = timerState.getStatus();
        long oldStartTime = timerState.getStartTime();
        long oldPauseTime = timerState.getPauseTime();
        long oldDuration = timerState.getDuration();

        // Some sanity checks first
        if (oldTimerStatus != TimerState.TimerStatus.PAUSED) {
            Log.e(TAG, "Timer was not paused but "
                    + oldTimerStatus.name() + " before resuming.");
            return;
        }
        // Together these checks ensure the elapsed span, pause minus start, is positive before it
        // is subtracted.
        if (oldStartTime <= 0) {
            Log.e(TAG, "Old start time is non-positive: " + oldStartTime);
            return;
        }
        if (oldPauseTime <= 0) {
            Log.e(TAG, "Old pause time is non-positive: " + oldPauseTime);
            return;
        }
        if (oldPauseTime <= oldStartTime) {
            Log.e(TAG, "Old pause time (" + oldPauseTime
                    + ") not bigger than old start time (" + oldStartTime + ")!");
            return;
        }

        // Example: a 60000 ms timer started at t=1000 and paused at t=21000 has used 20000 ms, so
        // newDuration is 40000. The timer restarts with start time now and that duration, so each
        // later pause and resume again works from the shortened remainder.
        long newDuration = oldDuration - (oldPauseTime - oldStartTime);

        // Restore timer state
        SharedPreferences.Editor editor = timerPrefs.edit();
        editor.putString("key_timer_state", TimerState.TimerStatus.RUNNING.name());
        editor.putLong("key_timer_start_time", currentTime);
        editor.putLong("key_timer_duration", newDuration);
        editor.remove("key_timer_pause_time");
        editor.apply();

        // Restore timer trigger (as paused timer is now replaced by running timer)
        showTimerNotification();
        scheduleTimerAlarm(currentTime + newDuration);
    }

    @Override
    public synchronized AlarmState getAlarmState() {
        // Same pattern as getTimerState: the defaults are STOPPED and hour and minute 0, and the
        // shared AlarmSnapshot is refilled and returned.
        AlarmState.AlarmStatus alarmStatus = AlarmState.AlarmStatus.valueOf(alarmPrefs.getString(
                "key_alarm_state", AlarmState.AlarmStatus.STOPPED.name()));
        int hourOfDay = alarmPrefs.getInt("key_alarm_hour_of_day", 0);
        int minuteOfHour = alarmPrefs.getInt("key_alarm_minute_of_hour", 0);

        AlarmSnapshot.INSTANCE.status = alarmStatus;
        AlarmSnapshot.INSTANCE.hourOfDay = hourOfDay;
        AlarmSnapshot.INSTANCE.minuteOfHour = minuteOfHour;

        return AlarmSnapshot.INSTANCE;
    }

    @Override
    public synchronized void stopAlarm() {
        AlarmState.AlarmStatus oldAlarmStatus = getAlarmState().getStatus();
        // Only a RUNNING alarm can be stopped; its hour and minute keys are removed, so they read
        // as 0 afterwards.
        if (oldAlarmStatus != AlarmState.AlarmStatus.RUNNING) {
            Log.w(TAG, "Alarm was not running but "
                    + oldAlarmStatus.name() + " before initialization.");
            return;
        }

        // Save new alarm state
        SharedPreferences.Editor editor = alarmPrefs.edit();
        editor.putString("key_alarm_state", AlarmState.AlarmStatus.STOPPED.name());
        editor.remove("key_alarm_hour_of_day");
        editor.remove("key_alarm_minute_of_hour");
        editor.apply();

        // Stop alarm trigger
        cancelAlarmTrigger();
        hideAlarmNotification();
    }
}
