/*
 * Shows a number picker in an alert dialog and reports the value chosen with OK to a listener,
 * together with the tag that identifies the dialog. A Builder collects the tag, title, starting
 * value and range. newInstance copies them into the fragment's arguments so they survive
 * recreation, and onCreateDialog reads them back to configure the picker. The listener lives only
 * in a field, so whoever shows or restores the dialog must call setListener.
 */
package com.melridor.clock24timer.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.melridor.clock24timer.R;
import com.melridor.clock24timer.numberpicker.NumberPicker;

public class NumberPickerDialog extends AppCompatDialogFragment {
    private static final String EXTRA_KEY_DIALOG_TAG = "EXTRA_KEY_DIALOG_TAG";
    private static final String EXTRA_KEY_DIALOG_TITLE = "EXTRA_KEY_DIALOG_TITLE";
    private static final String EXTRA_KEY_INITIAL_NUMBER = "EXTRA_KEY_INITIAL_NUMBER";
    private static final String EXTRA_KEY_MINIMUM_NUMBER = "EXTRA_KEY_MINIMUM_NUMBER";
    private static final String EXTRA_KEY_MAXIMUM_NUMBER = "EXTRA_KEY_MAXIMUM_NUMBER";
    /**
     * Key for the picker's current value, saved so that a recreated dialog shows what the user had
     * scrolled to instead of the initial number.
     */
    private static final String SAVED_STATE_SELECTED_NUMBER = "AVED_STATE_SELECTED_NUMBER";
    private OnNumberSetListener listener;
    private NumberPicker picker;
    private String dialogTag;
    /**
     * Only non-null optional values become arguments. onCreateDialog tests each key with
     * containsKey, so an absent one leaves the picker's own default.
     */
    public static NumberPickerDialog newInstance(Builder builder) {
        Bundle b = new Bundle();
        b.putString(EXTRA_KEY_DIALOG_TAG, builder.dialogTag);
        b.putCharSequence(EXTRA_KEY_DIALOG_TITLE, builder.title);
        if (builder.initialNumber != null) {
            b.putInt(EXTRA_KEY_INITIAL_NUMBER, builder.initialNumber);
        }
        if (builder.minimumNumber != null) {
            b.putInt(EXTRA_KEY_MINIMUM_NUMBER, builder.minimumNumber);
        }
        if (builder.maximumNumber != null) {
            b.putInt(EXTRA_KEY_MAXIMUM_NUMBER, builder.maximumNumber);
        }
        NumberPickerDialog frag = new NumberPickerDialog();
        frag.setArguments(b);
        return frag;
    }
    public static class Builder {
        private String dialogTag;
        private CharSequence title;
        /**
         * Boxed so that null means unset, which newInstance turns into a missing argument.
         */
        private Integer initialNumber;
        private Integer minimumNumber;
        private Integer maximumNumber;
        public Builder(String aDialogTag) {
            // The tag is required because it is what onNumberSet receives to tell one dialog from
            // another.
            if (aDialogTag == null) {
                throw new NullPointerException("Dialog tag must not be null!");
            }
            dialogTag = aDialogTag;
        }
        public Builder setTitle(CharSequence aTitle) {
            title = aTitle;
            return this;
        }
        public Builder setInitialNumber(Integer anInitialNumber) {
            initialNumber = anInitialNumber;
            return this;
        }
        public Builder setRange(Integer aMinimumNumber, Integer aMaximumNumber) {
            minimumNumber = aMinimumNumber;
            maximumNumber = aMaximumNumber;
            return this;
        }
    }
    public interface OnNumberSetListener {
        public void onNumberSet(String dialogTag, int number);
    }
    synchronized public void setListener(OnNumberSetListener alistener) {
        listener = alistener;
    }
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // dialogTag is kept in a field because the click listener below reads it later, when OK is
        // pressed.
        dialogTag = args.getString(EXTRA_KEY_DIALOG_TAG);
        CharSequence title = args.getCharSequence(EXTRA_KEY_DIALOG_TITLE);
        picker = new NumberPicker(getActivity());
        if (args.containsKey(EXTRA_KEY_MINIMUM_NUMBER)) {
            picker.setMinimumValue(args.getInt(EXTRA_KEY_MINIMUM_NUMBER, picker.getMinimumValue()));
        }
        if (args.containsKey(EXTRA_KEY_MAXIMUM_NUMBER)) {
            picker.setMaximumValue(args.getInt(EXTRA_KEY_MAXIMUM_NUMBER, picker.getMaximumValue()));
        }
        // A saved value takes precedence over the initial number, so after recreation the picker
        // keeps the user's current choice.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_SELECTED_NUMBER)) {
            picker.setSelectedValue(savedInstanceState.getInt(SAVED_STATE_SELECTED_NUMBER));
        } else if (args.containsKey(EXTRA_KEY_INITIAL_NUMBER)) {
            picker.setSelectedValue(args.getInt(EXTRA_KEY_INITIAL_NUMBER, picker.getSelectedValue()));
        }
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                synchronized (NumberPickerDialog.class) {
                    // With no listener attached the choice is silently dropped; the Cancel button
                    // has no listener at all and reports nothing.
                    if (listener != null) {
                        listener.onNumberSet(dialogTag, picker.getSelectedValue());
                    }
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
        .setView(picker)
        .setPositiveButton(R.string.number_picker_dialog_ok_button, positiveListener)
        .setNegativeButton(R.string.number_picker_dialog_cancel_button, null)
        .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the value from picker, so it depends on onCreateDialog having already created it.
        outState.putInt(SAVED_STATE_SELECTED_NUMBER, picker.getSelectedValue());
    }
}
