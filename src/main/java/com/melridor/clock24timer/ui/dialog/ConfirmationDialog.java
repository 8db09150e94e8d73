package com.melridor.clock24timer.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * A dialog that asks one question and reports a confirmation, together with its identifier, to a
 * listener. The listener is not kept across recreation, so the owner must set it again.
 */
public class ConfirmationDialog extends AppCompatDialogFragment {
    private static final String EXTRA_KEY_IDENTIFIER = "EXTRA_KEY_IDENTIFIER";
    private static final String EXTRA_KEY_QUESTION = "EXTRA_KEY_QUESTION";
    private ConfirmationListener listener;
    public static ConfirmationDialog newInstance(String identifier, int questionResId) {
        Bundle b = new Bundle();
        b.putString(EXTRA_KEY_IDENTIFIER, identifier);
        b.putInt(EXTRA_KEY_QUESTION, questionResId);
        ConfirmationDialog frag = new ConfirmationDialog();
        frag.setArguments(b);
        return frag;
    }
    public interface ConfirmationListener {
        public void onConfirmed(String identifier);
    }
    synchronized public void setListener(ConfirmationListener alistener) {
        listener = alistener;
    }
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String identifier = getArguments().getString(EXTRA_KEY_IDENTIFIER);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Only the positive button reports; cancelling leaves everything as it was.
                if (listener != null) {
                    listener.onConfirmed(identifier);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(EXTRA_KEY_QUESTION))
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
