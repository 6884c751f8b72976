/*
 * Asks the user to confirm one executor, named in the dialog title, and on the positive button
 * returns that executor's id to a target fragment. newIntence stores the name and id as arguments.
 * onCreateDialog copies them into fields that the button listener reads. The negative button
 * closes the dialog without a result.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class SubmitExecutorFragment extends DialogFragment {

    /**
     * Key under which the target reads the confirmed executor id.
     */
    public static final String EXTRA_EXECUTOR_ID = "SubmitExecutorFragment.submit";

    private static final String ARG_EXECUTOR_NAME = "arg_submit_executor";
    private static final String ARG_EXECUTOR_ID = "arg_submit_executor_id";

    /**
     * Filled in onCreateDialog from the arguments. The id is what the positive button sends back.
     */
    private String name, id;


    public static SubmitExecutorFragment newIntence(String executorName, String executorId) {

        Bundle args = new Bundle();
        args.putString(ARG_EXECUTOR_NAME, executorName);
        args.putString(ARG_EXECUTOR_ID, executorId);

        SubmitExecutorFragment submitExecutorFragment = new SubmitExecutorFragment();
        submitExecutorFragment.setArguments(args);

        return submitExecutorFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is recreated. The title is rebuilt from the
        // arguments each time.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        name = getArguments().getString(ARG_EXECUTOR_NAME);
        id = getArguments().getString(ARG_EXECUTOR_ID);
        // The name is upper-cased with the default locale. For example, a name "abc" appears as
        // "ABC" between the two fixed words.
        String title = "Выбрать " + name.toUpperCase() + " исполнителем";

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setNegativeButton("Нет", null)
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK, id);
                    }
                })
                .create();
    }

    /**
     * With no target fragment nothing is sent. Otherwise the target's onActivityResult gets the
     * request code set with setTargetFragment and an Intent carrying the id.
     */
    private void sendResult(int resultCode, String id) {

        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_EXECUTOR_ID, id);

        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode, i);
    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
