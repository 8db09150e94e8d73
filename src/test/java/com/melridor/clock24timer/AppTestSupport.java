package com.melridor.clock24timer;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests. The timer/alarm controller and LocalBroadcastManager keep the
 * first context they are given in static fields, which outlive the application of one test, so
 * both are cleared after each test.
 */
public abstract class AppTestSupport {

    @After
    public void clearSingletons() throws Exception {
        clear(Class.forName("com.melridor.clock24timer.timer.TimerAlarmControllerImpl"), "instance");
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
