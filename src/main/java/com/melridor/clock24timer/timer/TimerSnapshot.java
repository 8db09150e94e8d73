/*
 * One shared, mutable holder of timer values that TimerAlarmControllerImpl.getTimerState refills
 * from stored preferences and then returns.
 */
package com.melridor.clock24timer.timer;

/**
 * This class contains the timer data, allowing it to be passed around easily.
 */
class TimerSnapshot implements TimerState {
    static final TimerSnapshot INSTANCE = new TimerSnapshot();

    /**
     * Volatile so that a thread reading the snapshot sees values written by getTimerState on
     * another thread.
     */
    volatile TimerState.TimerStatus status;
    volatile long startTime;
    volatile long pauseTime;
    volatile long duration;

    private TimerSnapshot() {
        this.status = TimerStatus.STOPPED;
    }

    @Override
    public TimerState.TimerStatus getStatus() {
        return status;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getPauseTime() {
        return pauseTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getEndTime() {
        // Derived rather than stored: a start of 1000 with a duration of 60000 gives an end of
        // 61000.
        return startTime + duration;
    }
}
