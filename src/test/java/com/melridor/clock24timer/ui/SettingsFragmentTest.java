/*
 * Checks the Settings page, pager item 0. Each SwitchCompat writes its key in the default
 * SharedPreferences, and the open activity reacts at once. The tab switch hides or shows the
 * TabLayout, the screen switch sets or clears FLAG_KEEP_SCREEN_ON, the sound switch drops or
 * creates the SoundPool, and the ad switch removes or re-adds the AdView at the end of the main
 * layout. A destroyed activity no longer reacts to preference writes. The pager tab stored on
 * pause is restored on the next launch, and selecting Settings does not overwrite it.
 */
package com.melridor.clock24timer.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.melridor.clock24timer.AppTestSupport;
import com.melridor.clock24timer.MainActivity;
import com.melridor.clock24timer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTestSupport {
    /**
     * The test's own handle on the default preferences the activity reads; writing through it
     * before launch sets the starting state.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Tests the keep-screen-on bit in the window's layout flags.
     */
    private static boolean keepsScreenOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    /**
     * Clicks the switch on the Settings page and runs idle() before the caller's checks, then
     * returns the switch.
     */
    private static SwitchCompat toggle(MainActivity activity, int switchId) {
        SwitchCompat setting = page(activity, 0).findViewById(switchId);
        setting.performClick();
        idle();
        return setting;
    }

    @Test
    public void eachSwitchIsStoredAndAnsweredByTheWindow() throws Exception {
        prefs.edit().putBoolean("key_screen_on", true).commit();
        MainActivity activity = launchOnTab(0);
        View page = page(activity, 0);
        // The tab switch shows as on with nothing stored for it, and the stored screen value of
        // true shows as checked.
        assertTrue(((SwitchCompat) page.findViewById(R.id.tab_checkbox)).isChecked());
        assertTrue(((SwitchCompat) page.findViewById(R.id.screen_checkbox)).isChecked());
        assertTrue(keepsScreenOn(activity));

        // Turning tabs off stores false and makes the TabLayout GONE, and a second click makes it
        // VISIBLE again.
        toggle(activity, R.id.tab_checkbox);
        assertFalse(prefs.getBoolean("key_tabs_on", true));
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        toggle(activity, R.id.tab_checkbox);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());

        toggle(activity, R.id.screen_checkbox);
        assertFalse(prefs.getBoolean("key_screen_on", true));
        assertFalse(keepsScreenOn(activity));

        toggle(activity, R.id.sound_checkbox);
        assertFalse(prefs.getBoolean("key_sound_on", true));
        // Turning sound off leaves no SoundPool, and turning it back on creates one.
        assertNull(soundPool(activity, "soundPool"));
        toggle(activity, R.id.sound_checkbox);
        assertNotNull(soundPool(activity, "soundPool"));
    }

    @Test
    public void theBannerIsRemovedAndAddedAgain() {
        MainActivity activity = launchOnTab(0);
        ViewGroup layout = activity.findViewById(R.id.main_linear_layout);
        // While ads are on, the banner is the layout's last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);

        toggle(activity, R.id.ad_checkbox);
        assertFalse(prefs.getBoolean("key_ads_on", true));
        // Every child is checked, not just the last, so the banner must be gone rather than moved.
        for (int i = 0; i < layout.getChildCount(); i++) {
            assertFalse(layout.getChildAt(i) instanceof AdView);
        }
        toggle(activity, R.id.ad_checkbox);
        // Turning ads back on puts the banner at the end again.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void aClosedWindowNoLongerAnswersTheSettings() throws Exception {
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity goes through its full teardown before the preference write.
        window.pause().stop().destroy();
        prefs.edit().putBoolean("key_sound_on", true).commit();
        // Writing sound on after destroy creates no SoundPool, so the destroyed activity no longer
        // acts on the setting.
        assertNull(soundPool(window.get(), "soundPool"));
    }

    @Test
    public void theLastTabIsReopenedButNeverTheSettingsTab() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        pager(first.get()).setCurrentItem(3);
        idle();
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The second launch opens on the Alarm tab chosen in the first, not on Clock.
        assertEquals(3, pager(second.get()).getCurrentItem());
        pager(second.get()).setCurrentItem(0);
        idle();
        second.pause();
        // After choosing Settings and pausing, the stored last tab is still 3; getInt would return
        // its default of 1 only if nothing were stored.
        assertEquals(3, prefs.getInt("key_last_tab", 1));
    }
}
