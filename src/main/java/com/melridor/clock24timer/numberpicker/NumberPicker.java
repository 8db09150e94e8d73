/*
 * A vertical picker view that shows an integer inside an inclusive range and steps it by one while
 * its increase or decrease button is held. Every change goes through setSelectedValue, which wraps
 * out-of-range values around the range and refreshes the text only when the value actually
 * changes, and changing either bound re-wraps the current value. Pressing a button makes its touch
 * listener post a message to a shared handler. The handler steps the value and re-posts itself
 * with a delay that shrinks as the press lasts, until a release or cancel removes the pending
 * message.
 */
package com.melridor.clock24timer.numberpicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melridor.clock24timer.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Allows user to pick a number from the given range. This view shows a text
 * field with a number and two buttons next to it, one for increasing the number
 * and one for decreasing the number.
 */
public class NumberPicker extends LinearLayout {
    /**
     * The bounds are inclusive, so the defaults give 10000 possible values, and the value starts
     * at 0.
     */
    private int minimumValue = 0, maximumValue = 9999, selectedValue = 0;
    private Button increaseButton, decreaseButton;
    private TextView valueText;
    /**
     * The picker holds the only strong reference to the handler here, because both listeners refer
     * to it weakly.
     */
    private RepeatHandler repeatHandler;
    private RepeatTouchListener increaseListener, decreaseListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        // Inflating with attachToRoot true puts the layout's children directly inside this
        // LinearLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        increaseButton = findViewById(R.id.number_picker_increase_button);
        decreaseButton = findViewById(R.id.number_picker_decrease_button);
        valueText = findViewById(R.id.number_picker_value_text);

        repeatHandler = new RepeatHandler(this);
        increaseListener = new RepeatTouchListener(repeatHandler, true);
        decreaseListener = new RepeatTouchListener(repeatHandler, false);
        this.increaseButton.setOnTouchListener(increaseListener);
        this.decreaseButton.setOnTouchListener(decreaseListener);

        // This call is needed because setSelectedValue skips the text update when the value is
        // unchanged, and the initial value 0 already equals the default.
        this.updateText();
    }

    private int wrapValue(int valueToCheck) {
        // Each loop step shifts the value by one full range. For example, with min 0 and max 9 the
        // range is 10, so 10 becomes 0 and -1 becomes 9.
        int range = this.maximumValue - this.minimumValue + 1;
        while (valueToCheck > this.maximumValue)
            valueToCheck -= range;
        while (valueToCheck < this.minimumValue)
            valueToCheck += range;
        return valueToCheck;
    }

    private void updateText() {
        this.valueText.setText(String.valueOf(selectedValue));
        this.postInvalidate();
    }

    //Getter methods
    /**
     * @return The current maximum allowed value. Default is 9999.
     */
    public int getMaximumValue() {
        return this.maximumValue;
    }

    /**
     * @return The current minimum allowed value. Default is 0.
     */
    public int getMinimumValue() {
        return this.minimumValue;
    }

    /**
     * @return The current value.
     */
    public int getSelectedValue() {
        return this.selectedValue;
    }

    /**
     * Set the maximum allowed value.
     *
     * @param maximum value.
     */
    public void setMaximumValue(int maximum) {
        if(maximum < this.minimumValue)
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "Maximum value (%d) cannot be smaller than the minimum value (%d)!", maximum, this.minimumValue));
        this.maximumValue = maximum;
        // This passes the current value back through wrapping so it lands in the new range. For
        // example, value 15 with max set to 9 and min 0 becomes 5.
        this.setSelectedValue(this.getSelectedValue());
    }

    /**
     * Set the minimum allowed value.
     *
     * @param minimum value.
     */
    public void setMinimumValue(int minimum) {
        if(minimum > this.maximumValue)
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "Minimum value (%d) cannot be bigger than the maximum value (%d)!", minimum, this.maximumValue));
        this.minimumValue = minimum;
        this.setSelectedValue(this.getSelectedValue());
    }

    //Setter methods
    /**
     * Sets the new current value
     *
     * @param value The new number to be set. This value has to be between
     *              minimumValue and maximumValue. If you give smaller value, the
     *              value will wrap around from maximum to minimum and vice
     *              versa.
     */
    public void setSelectedValue(int value) {
        int wrapped = this.wrapValue(value);
        // Because of this check, the text and redraw are refreshed only when wrapping yields a
        // different value.
        if (this.selectedValue != wrapped) {
            this.selectedValue = wrapped;
            this.updateText();
        }
    }

    //Helper classes for touch listeners and handlers
    private static class RepeatTouchListener implements OnTouchListener {
        private final WeakReference<RepeatHandler> handlerRef;
        private final boolean increment;

        public RepeatTouchListener(RepeatHandler handler, boolean increment) {
            this.handlerRef = new WeakReference<>(handler);
            this.increment = increment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // If the handler has been collected, the touch is not consumed and no repeating
            // starts.
            RepeatHandler handler = this.handlerRef.get();
            if (handler == null)
                return false;
            switch (event.getAction()) {
                //Touch ended - stop repeating.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Both listeners share one handler and one message code, so this cancels any
                    // pending step from either button.
                    handler.removeMessages(RepeatHandler.CMD_INCREMENT_VALUE);
                    // Returning true consumes the event, so the button's own onTouchEvent does not
                    // run for these actions.
                    return true;
                //Action started - start incrementing/decrementing the value.
                case MotionEvent.ACTION_DOWN:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(RepeatHandler.KEY_DIRECTION, this.increment);
                    // The press time travels with every repeated message, so the acceleration is
                    // measured from the original press.
                    bundle.putLong(RepeatHandler.KEY_START_TIME, System.currentTimeMillis());
                    Message message = Message.obtain(handler, RepeatHandler.CMD_INCREMENT_VALUE);
                    message.setData(bundle);
                    // The first step is sent without delay, so a single tap changes the value
                    // once.
                    handler.sendMessage(message);
                    return true;
            }
            // Other actions, such as ACTION_MOVE, are not consumed and leave any repeating
            // running.
            return false;
        }
    }

    private static class RepeatHandler extends Handler {
        public static final int CMD_INCREMENT_VALUE = 1;
        public static final String KEY_DIRECTION = "KEY_DIRECTION";
        public static final String KEY_START_TIME = "KEY_START_TIME";
        /**
         * This divides 700 by 5^0.01, so the power term below equals exactly 700 once the press
         * has lasted 5 seconds.
         */
        private static final double accelerationFactor = 700d / Math.pow(5, 0.01);
        private WeakReference<NumberPicker> pickerRef = null;

        public RepeatHandler(NumberPicker picker) {
            super();
            this.pickerRef = new WeakReference<>(picker);
        }

        @Override
        public void handleMessage(Message message) {
            NumberPicker picker = this.pickerRef.get();
            // When the picker is gone, no follow-up message is posted, which ends the repeat
            // chain.
            if (picker == null || message.what != RepeatHandler.CMD_INCREMENT_VALUE)
                return;
            long now = System.currentTimeMillis();
            Bundle bundle = message.getData();
            long startTime = bundle.getLong(RepeatHandler.KEY_START_TIME);
            boolean increment = bundle.getBoolean(RepeatHandler.KEY_DIRECTION);
            int currentValue = picker.getSelectedValue();
            picker.setSelectedValue(increment ? currentValue + 1 : currentValue - 1);
            // At 0 s elapsed the delay is 750 ms. At about 0.75 s, 0.75^0.01 is about 0.9971,
            // which gives roughly 750 - 686.8 = 63 ms. At 5 s the delay reaches 50 ms, and the
            // cast truncates fractions.
            long delay = (long) (750d - RepeatHandler.accelerationFactor * Math.pow((now - startTime) / 1000d, 0.01d));
            Message nextMessage = Message.obtain(this, RepeatHandler.CMD_INCREMENT_VALUE);
            // Reusing the same bundle keeps the direction and the original start time for the next
            // step.
            nextMessage.setData(bundle);
            // The delay never drops below 50 ms, even after 5 seconds, when the formula would give
            // smaller or negative values.
            this.sendMessageDelayed(nextMessage, delay < 50 ? 50 : delay);
        }
    }
}
