package com.melridor.clock24timer.timer;

import java.util.Calendar;

/**
 * This class contains the alarm data, allowing it to be passed around easily.
 */
class AlarmSnapshot implements AlarmState {
    /**
     * One shared instance, overwritten on every getAlarmState call, so a held reference changes
     * under the caller.
     */
    static final AlarmSnapshot INSTANCE = new AlarmSnapshot();

    volatile AlarmState.AlarmStatus status;
    /**
     * Not volatile like status, so another thread may see hour and minute out of step with it.
     */
    int hourOfDay;
    int minuteOfHour;

    private AlarmSnapshot() {
        status = AlarmStatus.STOPPED;
    }

    @Override
    public AlarmState.AlarmStatus getStatus() {
        return status;
    }

    @Override
    public int getHourOfDay() {
        return hourOfDay;
    }

    @Override
    public int getMinuteOfHour() {
        return minuteOfHour;
    }

    @Override
    public long getTriggerTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minuteOfHour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Equal counts as passed: set for 07:00 and read exactly at 07:00:00.000, it returns 07:00
        // tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // alarm time not later than current time, so alarm will trigger tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return calendar.getTimeInMillis();
    }
}
