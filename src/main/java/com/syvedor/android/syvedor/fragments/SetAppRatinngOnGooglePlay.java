/*
 * Asks the user to rate the app in a dialog. Tapping the link text or the OK button opens this
 * app's store page through a market: URI, and the cancel button only closes the dialog. If no
 * installed activity can handle that URI, a toast says so instead.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;
import com.vk.sdk.VKUIHelper;

public class SetAppRatinngOnGooglePlay extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_app_rating, null);

        TextView link = (TextView) view.findViewById(R.id.fragment_app_rating_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGooglePlay();
                    }
                })
                .setNegativeButton("отмена", null)
                .setView(view)
                .create();
    }
    private void openGooglePlay(){
        // Built from the running package name, so the page matches whichever package id this build
        // is installed under.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Throws ActivityNotFoundException when no app on the device handles market: URIs.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The toast takes its context from VKUIHelper's application context rather than from
            // this fragment's activity.
            Toast.makeText(VKUIHelper.getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
