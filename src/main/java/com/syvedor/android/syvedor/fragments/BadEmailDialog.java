/*
 * Shows a message from the dialog_bad_email layout under a system-message title; tapping its tip
 * text opens ForgotPassActivity.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvedor.android.syvedor.ForgotPassActivity;
import com.syvedor.android.syvedor.R;

public class BadEmailDialog extends DialogFragment{

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState){
        View contentView = LayoutInflater.from(
                getActivity()).inflate(R.layout.dialog_bad_email,null);

        TextView textView = (TextView)contentView.findViewById(
                R.id.dialog_bab_email_tip);
        // The tap starts the activity but leaves this dialog open, and since no dialog buttons are
        // set, the dialog closes only when it is cancelled.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgotPassActivity.class);
                startActivity(intent);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setTitle("Системное сообщение")
                .create();
    }

}
