/*
 * Drives NumberPicker by sending touch events to its increase and decrease buttons. A press and
 * release steps the value once and wraps across the ends of the range, while holding a button
 * keeps stepping faster the longer it is held in real time. The range setters pull the value into
 * a narrower range and reject a minimum above the maximum.
 */
package com.melridor.clock24timer.numberpicker;

import android.view.MotionEvent;

import com.melridor.clock24timer.AppTestSupport;
import com.melridor.clock24timer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest extends AppTestSupport {

    /**
     * The event has zero times and coordinates, since only the action matters; it goes straight to
     * the button view found by id.
     */
    private static void touch(NumberPicker picker, int buttonId, int action) {
        picker.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Range 0..59, as for minutes; the holding test's check for 1 after one step shows the value
     * starts at the minimum, 0.
     */
    private static NumberPicker minutesPicker() {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
        picker.setMinimumValue(0);
        picker.setMaximumValue(59);
        return picker;
    }

    @Test
    public void stepsWrapInsideTheRange() {
        NumberPicker picker = minutesPicker();
        picker.setSelectedValue(59);
        touch(picker, R.id.number_picker_increase_button, MotionEvent.ACTION_DOWN);
        // The step is taken on ACTION_DOWN once queued work runs, before the release is sent.
        idle();
        touch(picker, R.id.number_picker_increase_button, MotionEvent.ACTION_UP);
        // 59 plus one wraps to the minimum, 0; the decrease that follows wraps 0 back to 59.
        assertEquals(0, picker.getSelectedValue());
        touch(picker, R.id.number_picker_decrease_button, MotionEvent.ACTION_DOWN);
        idle();
        touch(picker, R.id.number_picker_decrease_button, MotionEvent.ACTION_UP);
        assertEquals(59, picker.getSelectedValue());

        // A narrower range wraps the value into it, and a range turned round is refused.
        picker.setMaximumValue(9);
        // The value was 59, so lowering the maximum to 9 leaves it at 9.
        assertEquals(9, picker.getSelectedValue());
        // -1 is below the minimum of 0, and 10 is above the maximum, now 9, so either would turn
        // the range round.
        assertThrows(IllegalArgumentException.class, () -> picker.setMaximumValue(-1));
        assertThrows(IllegalArgumentException.class, () -> picker.setMinimumValue(10));
    }

    @Test
    public void holdingAButtonRepeatsFasterUntilReleased() throws Exception {
        NumberPicker picker = minutesPicker();
        touch(picker, R.id.number_picker_increase_button, MotionEvent.ACTION_DOWN);
        idle();
        assertEquals(1, picker.getSelectedValue());
        // The repeat delay shrinks from 750 ms towards 50 ms with the real time held, while the
        // looper's own clock runs the repeats.
        Thread.sleep(1000);
        idleFor(2000);
        int held = picker.getSelectedValue();
        // At a fixed 750 ms delay, 2 s would give only about 3 more steps, so more than 10 shows
        // the delay has shrunk.
        assertTrue("value after 2 s of repeats: " + held, held > 10);
        touch(picker, R.id.number_picker_increase_button, MotionEvent.ACTION_UP);
        idleFor(2000);
        // After ACTION_UP no repeat fires, even through 2 s more of looper time.
        assertEquals(held, picker.getSelectedValue());
    }
}
