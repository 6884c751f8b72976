/*
 * Inflates the dialog_executor_inactive layout into an AlertDialog with one positive button
 * labelled "Перейти к профилю"; tapping that button builds a ProfileActivity intent from the host
 * activity and the stored user id, then starts it.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

/**
 * Dialog whose only button opens the profile of the signed-in user, whose id is read from
 * SyvedorShareds.
 */
public class ExecutorInactiveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // A null parent is passed because the dialog, not a container, owns the view, so no layout
        // params from a parent are applied.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_executor_inactive, null);
        return new AlertDialog.Builder(getActivity())
            .setView(v)
            .setPositiveButton("Перейти к профилю", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is looked up when the button is tapped, not when the dialog is
                        // built, so the current stored value is used.
                        Intent intent = ProfileActivity.newIntent(getActivity(), SyvedorShareds.getUserId(getActivity()));
                        startActivity(intent);
                    }
                })
            .create();
    }
}
