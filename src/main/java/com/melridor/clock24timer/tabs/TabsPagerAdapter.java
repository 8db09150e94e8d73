/*
 * Supplies the pager's four tabs. Each position from 0 to 3 maps to one fragment and one title, in
 * this order: Settings, Clock, Timer, Alarm. Titles are resolved once when the adapter is built,
 * while getItem makes a new fragment on every call.
 */
package com.melridor.clock24timer.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melridor.clock24timer.R;
import com.melridor.clock24timer.ui.AlarmFragment;
import com.melridor.clock24timer.ui.BaseButtonFragment;
import com.melridor.clock24timer.ui.ClockFragment;
import com.melridor.clock24timer.ui.SettingsFragment;
import com.melridor.clock24timer.ui.TimerFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Title resources in tab order. Entry i must name the same tab as case i in getItem.
     */
    private static final int TAB_TITLES[] = new int[] {
            R.string.tab_title_settings,
            R.string.tab_title_clock,
            R.string.tab_title_timer,
            R.string.tab_title_alarm};

    private final String[] titles;

    public TabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        titles = new String[TAB_TITLES.length];
        for (int i = 0; i < TAB_TITLES.length; i++) {
            titles[i] = context.getString(TAB_TITLES[i]);
        }
    }

    @Override
    public int getCount() {
        // One page per title; getItem must have a case for each of them.
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        BaseButtonFragment fragment;

        switch (position) {
            case 0:
                fragment = SettingsFragment.newInstance();
                break;
            case 1:
                fragment = ClockFragment.newInstance();
                break;
            case 2:
                fragment = TimerFragment.newInstance();
                break;
            case 3:
                fragment = AlarmFragment.newInstance();
                break;
            // Any other position, for example 4, raises an exception rather than returning null.
            default:
                throw new IllegalStateException("No appropriate Fragment exists for position: " + position);
        }

        return fragment;

    }
}
