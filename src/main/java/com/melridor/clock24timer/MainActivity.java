/*
 * Main screen: a four-page pager with tabs, an optional banner ad, shared action buttons and
 * alternating tick sounds, all driven by default shared preferences. Intent extras or the saved
 * last tab choose the opening page, and preference changes are applied live through the registered
 * listener. onStart builds the tick sound pool and a TickHandler. onResume sends that handler
 * message 9, while onPause removes it and saves the tab, and onStop releases the pool and drops
 * the handler. The handler therefore exists only between onStart and onStop. Button clicks reach
 * it as message 10 carrying the view id.
 */
package com.melridor.clock24timer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melridor.clock24timer.handler.TickHandler;
import com.melridor.clock24timer.tabs.TabsPagerAdapter;
import com.melridor.clock24timer.tint.TintedDrawable;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.Set;

public class MainActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ActionButtonGroup.ActionButtonListener,
            ActionButtonStateListener, TickListener {
    static {
        // Sets ViewPager's private static field "d" to 0 through reflection.
        try {
            Field field = ViewPager.class.getDeclaredField("d");
            field.setAccessible(true);
            field.set(null, 0);
        } catch (Exception ex) {
            // A failure is only printed, and class loading and the activity go on without the
            // change.
            ex.printStackTrace();
        }
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;

    private ActionButtonGroup actionButtonGroup;

    private AdView adView;

    private Handler handler;

    private SharedPreferences preferences;
    private SoundPool soundPool;
    /**
     * Flips on each tick while sound is on, so the low and high samples alternate, starting with
     * low.
     */
    private boolean nextTickIsLow = true;
    private boolean soundOn;

    /**
     * -999 marks a sample as not loaded; onTick plays nothing while a field holds it.
     */
    private int lowTickId = -999;
    private int highTickId = -999;

    /**
     * With ads on, creates a full-width banner, appends it to the main layout and starts loading.
     * With ads off, removes and destroys the current banner, so pause, resume and onDestroy skip
     * it.
     */
    private void updateAdsVisibility(boolean adsOn) {
        LinearLayout layout = findViewById(R.id.main_linear_layout);
        if (adsOn) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            adView = new AdView(MainActivity.this);
            adView.setLayoutParams(params);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.ad_test_device_id))
                    .setBirthday(new GregorianCalendar(1990, 1, 1).getTime())
                    .build();
            layout.addView(adView);
            adView.loadAd(adRequest);
        } else {
            if (adView != null) {
                layout.removeView(adView);
                adView.destroy();
            }
            adView = null;
        }
    }

    /**
     * Reads key_sound_on. When it is on, any old pool is released and a new three-stream pool
     * loads both tick samples, so a change always starts from fresh ids. When it is off, the ids
     * return to -999 and the pool is freed.
     */
    private void updateSoundPool() {
        soundOn = preferences.getBoolean("key_sound_on", true);
        if (soundOn) {
            if (soundPool != null) soundPool.release();
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            lowTickId = soundPool.load(MainActivity.this, R.raw.ticklow, 1);
            highTickId = soundPool.load(MainActivity.this, R.raw.tickhigh, 1);
        } else {
            lowTickId = -999;
            highTickId = -999;
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
    }

    private void updateTabsVisibility() {
        boolean tabsOn = preferences.getBoolean("key_tabs_on", true);
        // GONE rather than INVISIBLE, so hidden tabs give their space to the pager.
        tabLayout.setVisibility(tabsOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setActiveButtons(Set<Integer> activeButtons) {
        if (actionButtonGroup != null) {
            actionButtonGroup.setActiveButtons(activeButtons);
        }
    }

    @Override
    public void onActionButtonClicked(int buttonViewId) {
        Bundle bundle = new Bundle();
        bundle.putInt("Extra:ActionButtonIdentifier", buttonViewId);
        // Message 10 carries the clicked view id under the bundle key and goes through the handler
        // built in onStart.
        Message message = Message.obtain(handler, 10);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onTick() {
        // With sound off, nextTickIsLow stays unchanged, so ticks resume with whichever sample was
        // due.
        if (soundOn) {
            if (nextTickIsLow) {
                // A tick that arrives before a pool exists or after its ids are reset is silent
                // but still flips the low/high order.
                if (soundPool != null && lowTickId != -999) {
                    soundPool.play(lowTickId, 1f, 1f, 0, 0, 1);
                }
            } else {
                if (soundPool != null && highTickId != -999) {
                    soundPool.play(highTickId, 1f, 1f, 0, 0, 1);
                }
            }
            nextTickIsLow = !nextTickIsLow;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Volume keys here adjust media volume, which is the stream the tick pool uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.registerOnSharedPreferenceChangeListener(this);

        // key_screen_on defaults to off; the same flag is toggled live in
        // onSharedPreferenceChanged.
        boolean screenOn = preferences.getBoolean("key_screen_on", false);
        if (screenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.main_activity_layout);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new TabsPagerAdapter(MainActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Icons are set by position 0 to 3, so the adapter must supply at least four pages.
        tabLayout.getTabAt(0).setIcon(TintedDrawable.create(this, R.drawable.ic_settings_white_24dp, R.color.tab_icon));
        tabLayout.getTabAt(1).setIcon(TintedDrawable.create(this, R.drawable.ic_clock_white_24dp, R.color.tab_icon));
        tabLayout.getTabAt(2).setIcon(TintedDrawable.create(this, R.drawable.ic_timer_white_24dp, R.color.tab_icon));
        tabLayout.getTabAt(3).setIcon(TintedDrawable.create(this, R.drawable.ic_alarm_white_24dp, R.color.tab_icon));

        Intent intent = getIntent();
        boolean showTimer = intent.getBooleanExtra("extra_show_timer", false);
        boolean showAlarm = intent.getBooleanExtra("extra_show_alarm", false);

        // The timer extra wins over the alarm extra. With neither, the page saved in onPause
        // opens, or page 1 on the first run.
        if (showTimer) {
            viewPager.setCurrentItem(2);
        } else if (showAlarm) {
            viewPager.setCurrentItem(3);
        } else {
            int lastPage = preferences.getInt("key_last_tab", 1);
            viewPager.setCurrentItem(lastPage);
        }

        boolean tabsOn = preferences.getBoolean("key_tabs_on", true);
        tabLayout.setVisibility(tabsOn ? View.VISIBLE : View.GONE);

        boolean adsOn = preferences.getBoolean("key_ads_on", true);
        updateAdsVisibility(adsOn);

        View view = findViewById(R.id.main_activity_content);
        // Each listed id must be a view under the content view; clicks come back through
        // onActionButtonClicked.
        actionButtonGroup = new ActionButtonGroup(this, view, R.id.action_button_start_timer,
                R.id.action_button_pause_timer, R.id.action_button_resume_timer, R.id.action_button_stop_timer,
                R.id.action_button_set_alarm, R.id.action_button_cancel_alarm);
    }

    @Override
    public void onDestroy() {
        // Registered in onCreate; a destroyed window must not answer preference changes.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs when the activity is reused for a new intent, and picks the page by the same rules as
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean bringUpTimer = intent.getBooleanExtra("extra_show_timer", false);
        boolean bringUpAlarm = intent.getBooleanExtra("extra_show_alarm", false);

        if (bringUpTimer) {
            viewPager.setCurrentItem(2);
        } else if (bringUpAlarm) {
            viewPager.setCurrentItem(3);
        } else {
            int lastPage = preferences.getInt("key_last_tab", 1);
            viewPager.setCurrentItem(lastPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes any pending message 9 while the activity is not in the foreground; onResume
        // sends it again.
        handler.removeMessages(9);
        int tab = tabLayout.getSelectedTabPosition();
        SharedPreferences.Editor editor = preferences.edit();
        // Page 0 is never saved, so the next launch without extras reopens the last page other
        // than 0.
        if (tab != 0) {
            editor.putInt("key_last_tab", tab);
        }
        editor.putBoolean("key_tabs_on", tabLayout.getVisibility() == View.VISIBLE).apply();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The handler is non-null here because onStart, which builds it, always runs before
        // onResume.
        handler.sendEmptyMessage(9);

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only four keys are handled; changes to any other key are ignored here.
        if ("key_screen_on".equals(key)) {
            if (sharedPreferences.getBoolean("key_screen_on", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if ("key_ads_on".equals(key)) {
            boolean adsOn = sharedPreferences.getBoolean("key_ads_on", true);
            updateAdsVisibility(adsOn);
        } else if ("key_sound_on".equals(key)) {
            updateSoundPool();
        } else if ("key_tabs_on".equals(key)) {
            updateTabsVisibility();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSoundPool();
        // A new handler is made on each start; onStop removes all of its messages and drops it.
        handler = new TickHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ids and pool are cleared together, so onTick stays silent while the activity is stopped.
        lowTickId = -999;
        highTickId = -999;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
