/*
 * Wraps the platform TimePickerDialog in a dialog fragment. newInstance stores the starting hour
 * and minute as arguments, onCreateDialog builds a 24-hour picker from them, and the chosen time
 * is forwarded to the listener set through setListener, if there is one.
 */
package com.melridor.clock24timer.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.TimePicker;

public class TimePickerDialogFragment extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String EXTRA_KEY_INITIAL_HOUR = "EXTRA_KEY_INITIAL_HOUR";
    private static final String EXTRA_KEY_INITIAL_MINUTE = "EXTRA_KEY_INITIAL_MINUTE";
    private OnTimeChosenListener listener;
    public static TimePickerDialogFragment newInstance(int initialHour, int initialMinute) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_KEY_INITIAL_HOUR, initialHour);
        b.putInt(EXTRA_KEY_INITIAL_MINUTE, initialMinute);
        TimePickerDialogFragment frag = new TimePickerDialogFragment();
        frag.setArguments(b);
        return frag;
    }
    public interface OnTimeChosenListener {
        public void onTimeChosen(int hour, int minute);
    }
    synchronized public void setListener(OnTimeChosenListener alistener) {
        listener = alistener;
    }
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        int initialHour = getArguments().getInt(EXTRA_KEY_INITIAL_HOUR);
        int initialMinute = getArguments().getInt(EXTRA_KEY_INITIAL_MINUTE);
        // Theme 0 leaves the choice to the platform default, and the final true selects the
        // 24-hour view.
        return new TimePickerDialog(getActivity(), 0, this, initialHour, initialMinute, true);
    }
    @Override public void onTimeSet(TimePicker view, int hour, int minute) {
        // The listener is not restored with the fragment, so after recreation the chosen time is
        // dropped unless setListener is called again.
        if (listener != null) {
            listener.onTimeChosen(hour, minute);
        }
    }
}
