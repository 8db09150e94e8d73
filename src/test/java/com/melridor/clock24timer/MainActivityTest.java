/*
 * Launches MainActivity under Robolectric and checks which ViewPager page it lands on in three
 * cases: a plain launch, a launch whose intent carries the show-timer extra, and an already open
 * activity that receives a new intent. That new intent is taken from the content intent of the
 * notification posted when an alarm starts. Page indices follow the tab order: Settings 0, Clock
 * 1, Timer 2, Alarm 3.
 */
package com.melridor.clock24timer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.melridor.clock24timer.timer.TimerAlarmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void opensOnTheClockTabAmongFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Settings", "Clock", "Timer", "Alarm"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // With no extra the pager starts on item 1, the Clock tab, not on the first tab, Settings.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void showTimerExtraOpensTheTimerTab() {
        // The extra key is a raw string here, so it must match the key the activity reads, or the
        // pager stays on Clock and the check for 2 fails.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("extra_show_timer", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aRunningAlarmsNotificationOpensTheAlarmTabInTheOpenWindow() {
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Starting an alarm for 07:05 posts notification id 2, and the Intent saved in its
        // PendingIntent is what a tap on it would send.
        TimerAlarmProvider.getController(window.get()).startAlarm(7, 5);
        NotificationManager notifications = (NotificationManager) window.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        // newIntent delivers the intent to the existing activity instead of building a second one,
        // so this covers the new-intent path.
        window.newIntent(tapped);
        idle();
        assertEquals(3, ((ViewPager) window.get().findViewById(R.id.view_pager)).getCurrentItem());
    }
}
