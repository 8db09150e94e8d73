/*
 * Shows four switches (tabs, ads, sound and keeping the screen on) and keeps each one in step with
 * a boolean in the default shared preferences. Each switch starts from its stored value, and one
 * shared listener writes every change back under the matching key. This class also owns the key
 * names, including the last alarm hour and minute that AlarmFragment reads and writes.
 */
package com.melridor.clock24timer.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.melridor.clock24timer.R;

public class SettingsFragment extends BaseButtonFragment {

    public static final String KEY_SCREEN_ON = "key_screen_on";
    public static final String KEY_TABS_ON = "key_tabs_on";
    public static final String KEY_SOUND_ON = "key_sound_on";
    public static final String KEY_LAST_ALARM_HOURS = "key_last_alarm_hours";
    public static final String KEY_LAST_ALARM_MINUTES = "key_last_alarm_minutes";

    /**
     * Only this fragment uses the ads key.
     */
    private static final String KEY_ADS_ON = "key_ads_on";

    private SwitchCompat tabsSwitch;
    private SwitchCompat adsSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat screenSwitch;

    private SharedPreferences prefs;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        tabsSwitch = v.findViewById(R.id.tab_checkbox);
        adsSwitch = v.findViewById(R.id.ad_checkbox);
        soundSwitch = v.findViewById(R.id.sound_checkbox);
        screenSwitch = v.findViewById(R.id.screen_checkbox);

        // When nothing is stored, tabs, ads and sound default to on and screen to off. prefs must
        // already have been set by onCreate when this runs.
        tabsSwitch.setChecked(prefs.getBoolean(KEY_TABS_ON, true));
        adsSwitch.setChecked(prefs.getBoolean(KEY_ADS_ON, true));
        soundSwitch.setChecked(prefs.getBoolean(KEY_SOUND_ON, true));
        screenSwitch.setChecked(prefs.getBoolean(KEY_SCREEN_ON, false));

        // The listener is attached only after the initial setChecked calls, so loading stored
        // values doesn't write them back.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String key = null;

                // Switches are matched by reference to the four fields. Any other switch gets no
                // key and is only logged.
                if (buttonView == tabsSwitch) {
                    key = KEY_TABS_ON;
                } else if (buttonView == adsSwitch) {
                    key = KEY_ADS_ON;
                } else if (buttonView == soundSwitch) {
                    key = KEY_SOUND_ON;
                } else if (buttonView == screenSwitch) {
                    key = KEY_SCREEN_ON;
                }

                if (key == null) {
                    Log.w(SettingsFragment.class.getSimpleName(), "Unknown switch!");
                } else {
                    // apply updates the stored value in memory at once and writes it to disk in
                    // the background.
                    prefs.edit()
                            .putBoolean(key, isChecked)
                            .apply();
                }

            }
        };

        tabsSwitch.setOnCheckedChangeListener(listener);
        adsSwitch.setOnCheckedChangeListener(listener);
        soundSwitch.setOnCheckedChangeListener(listener);
        screenSwitch.setOnCheckedChangeListener(listener);

        return v;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application context of getActivity(). These are the same default
        // preferences AlarmFragment reads its last alarm time from.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

}
