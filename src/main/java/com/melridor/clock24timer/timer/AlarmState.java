package com.melridor.clock24timer.timer;

/**
 * Represents the state of the alarm.
 */
public interface AlarmState {

    /**
     * Gets the current {@link AlarmStatus}.
     *
     * @return current alarm status
     */
    AlarmStatus getStatus();

    /**
     * Gets the alarm's hour of day (0-23)
     *
     * @return hour of day
     */
    int getHourOfDay();

    /**
     * Gets the alarm's minute of hour (0-59)
     *
     * @return minute of hour
     */
    int getMinuteOfHour();

    /**
     * Gets the alarm's triggering time in epoch milliseconds which is based on
     * current time and alarm's hour of day / minute of hour. This means the
     * alarm will trigger today if the time hasn't arrived yet, otherwise it
     * will trigger tomorrow.
     *
     * @return triggering time in epoch milliseconds
     */
    long getTriggerTimeMillis();

    /**
     * Enumeration of different alarm statuses.
     */
    enum AlarmStatus {
        /**
         * Stored in preferences by name(), so renaming a constant makes saved state fail to parse
         * through valueOf.
         */
        STOPPED, RUNNING
    }
}
