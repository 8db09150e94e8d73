/*
 * Tests the broadcast path that ends a timer or an alarm. Each test starts something through the
 * shared controller, fires the pending intent that AlarmManager holds, and checks three things:
 * the state is stopped, the notification is gone, and AlarmActivity is launched with a source
 * extra. The alarm page is checked through its image and through the playbacks counted on its
 * sound pool. Real sleeps are used because the sound loop runs on its own thread.
 */
package com.melridor.clock24timer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melridor.clock24timer.timer.AlarmState;
import com.melridor.clock24timer.timer.TimerAlarmController;
import com.melridor.clock24timer.timer.TimerAlarmProvider;
import com.melridor.clock24timer.timer.TimerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends AppTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this field binds the controller to that test's
     * application, after the previous test cleared the singleton.
     */
    private final TimerAlarmController controller = TimerAlarmProvider.getController(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends the trigger that AlarmManager holds, as Android would when its time comes. */
    private Intent fire() throws Exception {
        // The scheduled alarm's operation is the PendingIntent that AlarmManager would send when
        // the trigger time comes.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        // The main looper is idled so that the broadcast is handled before the started activity is
        // read.
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static int alarmSoundsPlayed(AlarmActivity activity) throws Exception {
        ShadowSoundPool pool = soundPool(activity, "soundPool");
        // A null pool means the activity has not created one yet, and counts as zero plays.
        return pool == null ? 0 : pool.getResourcePlaybacks(R.raw.alarm).size();
    }

    @Test
    public void aTimerRunOutShowsTheAlarmPageWithARepeatingSound() throws Exception {
        controller.startTimer(60000);
        Intent started = fire();
        assertEquals("source_timer", started.getStringExtra("extra_source_event"));
        assertEquals(TimerState.TimerStatus.STOPPED, controller.getTimerState().getStatus());
        // Notification 1 is the timer's, as anyOtherBroadcastChangesNothing shows it present while
        // a timer runs.
        assertNull(shadowOf(notifications).getNotification(1));

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        ImageView page = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.time_is_up, shadowOf(page.getDrawable()).getCreatedFromResId());
        // The sound thread plays once silently to learn that the sound is loaded, then every 3 s.
        Thread.sleep(1000);
        assertEquals(2, alarmSoundsPlayed(activity));
        Thread.sleep(3000);
        // Exactly one more play after 3 s shows the sound repeats rather than playing once.
        assertEquals(3, alarmSoundsPlayed(activity));

        // Tapping the image finishes the alarm page.
        page.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAlarmPageStoppedAndStartedAgainPlaysOneLoop() throws Exception {
        ActivityController<AlarmActivity> page = Robolectric.buildActivity(AlarmActivity.class).setup();
        Thread.sleep(1000);
        page.pause().stop().restart().resume();
        // The first loop ends at its next turn, 3 s after it began, with its own pool; the new
        // pool hears the silent and the first play, then one more 3 s later.
        Thread.sleep(3700);
        assertEquals(3, alarmSoundsPlayed(page.get()));
        page.pause().stop();
    }

    @Test
    public void theAlarmTimeStopsTheAlarmAndOpensTheAlarmPage() throws Exception {
        // Sets the alarm for 07:05, the hour and minute that AppStartTest reads back from
        // pref_alarm.
        controller.startAlarm(7, 5);
        Intent started = fire();
        assertEquals("source_alarm", started.getStringExtra("extra_source_event"));
        assertEquals(AlarmState.AlarmStatus.STOPPED, controller.getAlarmState().getStatus());
        // Notification 2 is the alarm's.
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void anyOtherBroadcastChangesNothing() {
        controller.startTimer(60000);
        // The receiver is called directly with an action it does not handle, bypassing
        // AlarmManager.
        new AlarmReceiver().onReceive(app, new Intent("com.melridor.clock24timer.other_broadcast"));
        assertEquals(TimerState.TimerStatus.RUNNING, controller.getTimerState().getStatus());
        assertNotNull(shadowOf(notifications).getNotification(1));
        // A null means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
