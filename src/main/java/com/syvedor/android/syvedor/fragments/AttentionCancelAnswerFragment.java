/*
 * Asks the user to confirm withdrawing their application. On the positive button it calls the
 * target fragment's onActivityResult directly, with the target request code, RESULT_OK and an
 * empty Intent. The negative button just closes the dialog.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.syvedor.android.syvedor.R;

/**
 * Asks to confirm withdrawing one's application; the confirmation goes to the target fragment.
 */
public class AttentionCancelAnswerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cancel_answer_text)
                .setPositiveButton(R.string.cancel_answer_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a target set through setTargetFragment, the confirmation is
                        // dropped silently. An empty Intent rather than null is passed, so
                        // receivers that return early on null data still act on it.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(
                                    getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_answer_no, null)
                .create();
    }
}
