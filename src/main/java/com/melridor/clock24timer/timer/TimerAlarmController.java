package com.melridor.clock24timer.timer;

/**
 * Interface for controlling the timer and alarm.
 */
public interface TimerAlarmController {

    /**
     * Reschedules the alarm and timer (if they run).
     */
    void reschedule();

    /**
     * Starts the alarm.
     *
     * @param hourOfDay    alarm's hour of day (0-23)
     * @param minuteOfHour alarm's minute of hour (0-59)
     */
    void startAlarm(int hourOfDay, int minuteOfHour);

    /**
     * Starts the timer.
     *
     * @param lengthMillis timer length in milliseconds
     */
    void startTimer(long lengthMillis);

    /**
     * Gets the current {@link TimerState}.
     *
     * @return current timer state
     */
    TimerState getTimerState();

    /**
     * Stops the timer.
     */
    void stopTimer();

    /**
     * Pauses the timer.
     */
    void pauseTimer();

    /**
     * Resumes the paused timer.
     */
    void resumeTimer();

    /**
     * Gets the current {@link AlarmState}.
     *
     * @return current alarm state
     */
    AlarmState getAlarmState();

    /**
     * Stops the alarm.
     */
    void stopAlarm();
}
