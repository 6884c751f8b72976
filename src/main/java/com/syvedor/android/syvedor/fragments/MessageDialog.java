/*
 * Shows a one-button alert titled "Сообщение" whose body is the private message that
 * SyvedorShareds returns for the hosting activity. OK has a null listener, so tapping it only
 * dismisses the dialog.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

/**
 * Системное сообщение сервера (SyvedorShareds.getPrivateMessage).
 */
public class MessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Сообщение")
                .setMessage(SyvedorShareds.getPrivateMessage(getActivity()))
                .setPositiveButton("OK", null)
                .create();
    }
}
