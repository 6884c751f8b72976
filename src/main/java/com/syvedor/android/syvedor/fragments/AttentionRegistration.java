/*
 * Shows a fixed message from the attention_registration layout under a system-message title, with
 * no buttons and no result sent back to any fragment.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.syvedor.android.syvedor.R;

public class AttentionRegistration extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.attention_registration,null);
        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setTitle("Системное сообщение")
                .create();
    }
}
