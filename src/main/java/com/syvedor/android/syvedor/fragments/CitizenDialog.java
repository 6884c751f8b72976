/*
 * Shows a dialog with a plain list of six citizenships and returns the tapped one as a string to
 * the target fragment. A tap turns the row position back into a name through getCitizen. It then
 * calls sendResult, which builds the result Intent and calls the target's onActivityResult, and
 * finally removes this fragment in a transaction.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvedor.android.syvedor.R;

public class CitizenDialog extends DialogFragment {
    private ListView mListView;

    public static final String EXTRA_CITIZENSHIP = "CitizenDialog_cit";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_citizenship, null);

        // The order here must match the cases in getCitizen, because the tap handler maps the
        // position through that switch instead of reading the adapter.
        String[] citizenships = {
                "Россия",
                "Украина",
                "Беларусь",
                "Казахстан",
                "Армения",
                "Узбекистан"
        };

        mListView = (ListView) v.findViewById(R.id.dialog_citizenship_list_view);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, citizenships);
        mListView.setAdapter(arrayAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String result = getCitizen(position);
                sendResult(Activity.RESULT_OK, result);
                // Removing the DialogFragment through a transaction also closes its dialog.
                getActivity().getSupportFragmentManager().beginTransaction().remove(CitizenDialog.this).commit();
            }
        });

        // With a null listener the ok button only closes the dialog and sends no result.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton("ok", null)
                .create();
    }

    private void sendResult(int resultCode, String result) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_CITIZENSHIP, result);
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * Maps a row position from 0 to 5 to the name shown in that row; for example, position 3 gives
     * "Казахстан". Any other position returns null, and that null is what sendResult would then
     * put on the Intent.
     */
    private String getCitizen(int citizenNum) {
        switch (citizenNum) {
            case 0:
                return "Россия";
            case 1:
                return "Украина";
            case 2:
                return "Беларусь";
            case 3:
                return "Казахстан";
            case 4:
                return "Армения";
            case 5:
                return "Узбекистан";
        }

        return null;
    }
}
