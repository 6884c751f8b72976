/*
 * Shows a fixed information layout that the user acknowledges with a single button; it sends no
 * result.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.syvedor.android.syvedor.R;

public class PrePublicDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pre_public, null);


        return new AlertDialog.Builder(getActivity())

                .setView(v)
                .setTitle("Ознакомтесь с информацией")
                .setPositiveButton("Ознакомлен", null)
                .create();

    }

}
