package com.melridor.clock24timer.timer;

/**
 * Represents the state of the timer.
 */
public interface TimerState {

    /**
     * Gets the current {@link TimerStatus}.
     *
     * @return current timer status
     */
    TimerStatus getStatus();

    /**
     * Gets the timer's start time in epoch milliseconds.
     *
     * @return start time in epoch milliseconds
     */
    long getStartTime();

    /**
     * Gets the timer's pause time in epoch milliseconds.
     *
     * @return pause time in epoch milliseconds
     */
    long getPauseTime();

    /**
     * Gets the timer's duration in milliseconds.
     *
     * @return duration in milliseconds
     */
    long getDuration();

    /**
     * Gets the timer's end time in epoch milliseconds, i.e. start time plus duration.
     *
     * @return end time in epoch milliseconds
     */
    long getEndTime();

    /**
     * Enumeration of different timer statuses.
     */
    enum TimerStatus {
        /**
         * Stored by name(), so constants must keep their names.
         */
        STOPPED, PAUSED, RUNNING
    }
}
