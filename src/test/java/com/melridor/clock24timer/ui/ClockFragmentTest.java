/*
 * Checks the Clock page, pager item 1: its six digit images follow the current time, and each
 * second a tick plays from the activity's SoundPool, alternating low and high. Ticks stop while
 * the activity is paused and start again after it resumes. With the sound setting off, no
 * SoundPool is present. The page reads the wall clock while the looper clock drives its refreshes,
 * so the test sleeps in real time and accepts either of two readings.
 */
package com.melridor.clock24timer.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.melridor.clock24timer.AppTestSupport;
import com.melridor.clock24timer.MainActivity;
import com.melridor.clock24timer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClockFragmentTest extends AppTestSupport {
    /**
     * Indexed by digit value: DIGITS[d] is the drawable for digit d.
     */
    private static final int[] DIGITS = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
            R.drawable.number_3, R.drawable.number_4, R.drawable.number_5, R.drawable.number_6,
            R.drawable.number_7, R.drawable.number_8, R.drawable.number_9};
    /**
     * Pairs of tens and units views for hours, minutes and seconds, in that order.
     */
    private static final int[] VIEWS = {R.id.hours_1, R.id.hours_2, R.id.minutes_1, R.id.minutes_2,
            R.id.seconds_1, R.id.seconds_2};

    /**
     * VIEWS[i] shows field i/2, the tens digit for even i and the units for odd i; for example,
     * 14:07:39 needs 1, 4, 0, 7, 3, 9.
     */
    private static boolean shows(View page, Calendar time) {
        int[] values = {time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND)};
        for (int i = 0; i < VIEWS.length; i++) {
            int value = values[i / 2];
            if (shown(page, VIEWS[i]) != DIGITS[i % 2 == 0 ? value / 10 : value % 10]) {
                return false;
            }
        }
        return true;
    }

    /** The shown time must be the clock's time at one of two moments around the read. */
    private static void assertShowsNow(View page, Calendar before) {
        assertTrue(shows(page, before) || shows(page, Calendar.getInstance()));
    }

    private static int played(ShadowSoundPool pool, int resId) {
        return pool.getResourcePlaybacks(resId).size();
    }

    @Test
    public void digitsFollowTheClockAndTicksAlternateLowAndHigh() throws Exception {
        Calendar before = Calendar.getInstance();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        View page = page(controller.get(), 1);
        assertShowsNow(page, before);
        ShadowSoundPool pool = soundPool(controller.get(), "soundPool");
        // The counts are taken before the loop, since ticks may already have played during setup.
        int low = played(pool, R.raw.ticklow);
        int high = played(pool, R.raw.tickhigh);
        for (int tick = 0; tick < 4; tick++) {
            // Real time passes before each looper second so the wall clock the page reads moves on
            // too.
            Thread.sleep(300);
            before = Calendar.getInstance();
            idleFor(1000);
            assertShowsNow(page, before);
            // Equal counts mean a low tick is due next, otherwise a high one, so from 0 and 0 the
            // ticks go low, high, low, high.
            boolean lowNext = low == high;
            low += lowNext ? 1 : 0;
            high += lowNext ? 0 : 1;
            assertEquals(low, played(pool, R.raw.ticklow));
            assertEquals(high, played(pool, R.raw.tickhigh));
        }

        // While the activity is paused, 3 s of looper time add no ticks.
        controller.pause();
        idleFor(3000);
        assertEquals(low, played(pool, R.raw.ticklow));
        assertEquals(high, played(pool, R.raw.tickhigh));
        controller.resume();
        idleFor(1000);
        // After resume, at least one more tick of either kind plays within a second.
        assertTrue(played(pool, R.raw.ticklow) + played(pool, R.raw.tickhigh) > low + high);
    }

    @Test
    public void noTickSoundWhenTheSoundIsOff() throws Exception {
        // commit() writes synchronously, so the setting is stored before the activity is created
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_sound_on", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(3000);
        // With sound off, three seconds of running leave no SoundPool on the activity.
        assertNull(soundPool(activity, "soundPool"));
    }
}
