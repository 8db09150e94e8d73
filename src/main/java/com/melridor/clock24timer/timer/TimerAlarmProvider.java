package com.melridor.clock24timer.timer;

import android.content.Context;

/**
 * Class for providing the timer/alarm controller.
 */
public class TimerAlarmProvider {

    /**
     * Gets a thread-safe singleton instance of the timer/alarm controller.
     *
     * @param context application or activity context
     * @return timer/alarm controller
     */
    public static TimerAlarmController getController(Context context) {
        // The first caller's context builds the controller; later contexts are ignored.
        return TimerAlarmControllerImpl.getInstance(context);
    }
}
