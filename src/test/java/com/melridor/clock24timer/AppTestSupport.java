package com.melridor.clock24timer;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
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

    /** Runs the main looper on for the given time, ticks and animations included. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches MainActivity, resumed, and opens the given tab as a swipe would. */
    protected static MainActivity launchOnTab(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
        idleFor(1000);
        return activity;
    }

    /** Taps a floating action button, which must be shown. */
    protected static void tap(MainActivity activity, int buttonId) {
        View button = activity.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    protected static AlertDialog dialog(MainActivity activity, String tag) {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        return (AlertDialog) dialog;
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** The view of the page at a tab position, as FragmentPagerAdapter tags it. */
    protected static View page(MainActivity activity, int tab) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView();
    }

    /** The shadow of a SoundPool that an object holds in the named field, or null while it holds none. */
    protected static ShadowSoundPool soundPool(Object owner, String field) throws Exception {
        Field pool = owner.getClass().getDeclaredField(field);
        pool.setAccessible(true);
        return pool.get(owner) == null ? null : shadowOf((SoundPool) pool.get(owner));
    }

    /** The drawable resource that an ImageView shows. */
    protected static int shown(View root, int imageViewId) {
        return shadowOf(((ImageView) root.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }
}
