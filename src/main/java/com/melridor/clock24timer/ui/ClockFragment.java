/*
 * Shows the current local time in 24-hour form as six digit images (hours, minutes and seconds)
 * with two fixed colons between them. Each time tick rereads the clock in updateDisplay. Because
 * shouldTick is always true, the tick host is notified whenever getUserVisibleHint() also holds.
 * No action buttons are published; the empty default set is used.
 */
package com.melridor.clock24timer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melridor.clock24timer.R;

import java.util.Calendar;

public class ClockFragment extends BaseClockFragment {

    private static final int[] DIGIT_IDS = {
            R.drawable.number_0,
            R.drawable.number_1,
            R.drawable.number_2,
            R.drawable.number_3,
            R.drawable.number_4,
            R.drawable.number_5,
            R.drawable.number_6,
            R.drawable.number_7,
            R.drawable.number_8,
            R.drawable.number_9};

    private ImageView hours1;
    private ImageView hours2;
    private ImageView minutes1;
    private ImageView minutes2;
    private ImageView seconds1;
    private ImageView seconds2;

    public static ClockFragment newInstance() {
        return new ClockFragment();
    }

    @Override
    protected void updateDisplay() {

        // A fresh Calendar on each call means every refresh shows the moment of that tick, not a
        // stored time.
        Calendar cal = Calendar.getInstance();

        // HOUR_OF_DAY runs from 0 to 23, so the tens digit is at most 2 and every digit is a valid
        // DIGIT_IDS index.
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        int hours1Digit;
        int hours2Digit;
        int minutes1Digit;
        int minutes2Digit;
        int seconds1Digit;
        int seconds2Digit;

        // For example, at 13:05:42 the hours digits are 1 and 3, the minutes 0 and 5 and the
        // seconds 4 and 2, shown left to right in that order.
        hours1Digit = hours % 10;
        hours2Digit = hours / 10;
        minutes1Digit = minutes % 10;
        minutes2Digit = minutes / 10;
        seconds1Digit = seconds % 10;
        seconds2Digit = seconds / 10;

        hours1.setImageResource(DIGIT_IDS[hours2Digit]);
        hours2.setImageResource(DIGIT_IDS[hours1Digit]);
        minutes1.setImageResource(DIGIT_IDS[minutes2Digit]);
        minutes2.setImageResource(DIGIT_IDS[minutes1Digit]);
        seconds1.setImageResource(DIGIT_IDS[seconds2Digit]);
        seconds2.setImageResource(DIGIT_IDS[seconds1Digit]);

    }

    @Override
    public boolean shouldTick() {
        return true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.clock_fragment,
                container,
                false);

        hours1 = layout.findViewById(R.id.hours_1);
        hours2 = layout.findViewById(R.id.hours_2);
        minutes1 = layout.findViewById(R.id.minutes_1);
        minutes2 = layout.findViewById(R.id.minutes_2);
        seconds1 = layout.findViewById(R.id.seconds_1);
        seconds2 = layout.findViewById(R.id.seconds_2);

        ImageView colon1 = layout.findViewById(R.id.colon_1);
        ImageView colon2 = layout.findViewById(R.id.colon_2);

        // The colons never change, so they are set once here rather than in updateDisplay.
        colon1.setImageResource(R.drawable.colon);
        colon2.setImageResource(R.drawable.colon);

        // Called only after all six digit views are found, because updateDisplay writes to each of
        // them.
        updateDisplay();

        return layout;

    }

}
