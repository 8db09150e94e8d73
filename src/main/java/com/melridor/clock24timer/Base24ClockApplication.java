/*
 * At each process start, migrates stored preferences first and then asks the timer and alarm
 * controller to reschedule, before any activity or receiver runs.
 */
package com.melridor.clock24timer;

import android.app.Application;

import com.melridor.clock24timer.timer.TimerAlarmController;
import com.melridor.clock24timer.timer.TimerAlarmProvider;
import com.melridor.clock24timer.util.PrefsMigrator;

public class Base24ClockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsMigrator.migrate(this);
        TimerAlarmController alarmController = TimerAlarmProvider.getController(this);
        alarmController.reschedule();
    }
}
