/*
 * Shows an alert dialog built from dialog_attention_balance with one positive button that starts
 * PaymentActivity. newInstance stores its string argument in the arguments under ARG_VALUE.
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

import com.syvedor.android.syvedor.PaymentActivity;
import com.syvedor.android.syvedor.R;

public class AttentionBalanceDialog extends DialogFragment {

    private static final String ARG_VALUE = "AttentionBalanceDialog";

    public static AttentionBalanceDialog newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(ARG_VALUE, id);

        AttentionBalanceDialog fragment = new AttentionBalanceDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_attention_balance, null);

        // Only a positive button is set, so the dialog offers no cancel button of its own; the
        // button starts PaymentActivity with a plain explicit Intent.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton("Пополнить Баланс", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i = new Intent(getActivity(), PaymentActivity.class);
                        startActivity(i);

                    }
                })
                .create();

    }
}
