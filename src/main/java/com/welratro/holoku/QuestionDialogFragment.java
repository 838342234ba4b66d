/*
 * Shows a yes/no alert and reports the chosen button to the hosting activity. newInstance stores
 * the title, message and request code in the fragment arguments, which the framework keeps when it
 * recreates the fragment. onCreateDialog reads them back to build the alert, and the fragment
 * itself handles both buttons. A click reaches the activity only if it implements
 * OnDialogResponseListener.
 */
package com.welratro.holoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

/**
 * A yes/no question whose answer goes to the hosting activity, with the request code it was
 * asked for.
 */
public class QuestionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String REQUEST_CODE = "requestCode";

    public interface OnDialogResponseListener {
        void onDialogResponse(int requestCode, boolean response);
    }

    /**
     * Both title and message are string resource ids, not text.
     */
    public static QuestionDialogFragment newInstance(@StringRes int title, @StringRes int message, int requestCode) {
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putInt(REQUEST_CODE, requestCode);
        QuestionDialogFragment fragment = new QuestionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE))
                .setMessage(getArguments().getInt(MESSAGE))
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one is reported as false; with no listener activity
        // the answer is dropped.
        if (getActivity() instanceof OnDialogResponseListener) {
            ((OnDialogResponseListener) getActivity()).onDialogResponse(
                    getArguments().getInt(REQUEST_CODE), which == DialogInterface.BUTTON_POSITIVE);
        }
    }
}
