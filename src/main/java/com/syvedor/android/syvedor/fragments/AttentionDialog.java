/*
 * Shows a one-button notice whose text is picked by an integer id stored in the fragment
 * arguments, and reports the button press back to the fragment that opened it. newInstance stores
 * the id in the arguments. onCreateDialog reads the id, turns it into text through getMessage and
 * builds the dialog. Pressing ok calls the target fragment's onActivityResult with RESULT_OK.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvedor.android.syvedor.R;

public class AttentionDialog extends DialogFragment {

    /**
     * Bundle key for the id; newInstance writes it and onCreateDialog reads it, so both must use
     * this same key.
     */
    private static final String ARG_CONST_ID = "AttentionDialog_const_id";

    /**
     * Creates new instance of this dialog fragment
     * @param constId the constant id which method ges from options.
     * @return new instance of AttentionDialog
     */
    public static AttentionDialog newInstance(int constId) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONST_ID, constId);
        AttentionDialog fragment = new AttentionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_attention,null);

        // An absent key reads as 0, which matches no case in getMessage, so the text stays empty.
        int const_id = getArguments().getInt(ARG_CONST_ID);
        String message = getMessage(const_id);
        TextView textView = (TextView)contentView.findViewById(R.id.dialog_attention_text);
        textView.setText(message);

        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which ) {
                    // Relies on the caller having set a target fragment and request code; the
                    // empty Intent carries no data, only the result code.
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                    }
                })
                .create();
    }

    /**
     * @param const_id : the constant id which methods gets from outside to build dialog.
     * @return message text for the dialog.
     */
    private String getMessage(int const_id){
        String message = "";
        // Ids 11 to 14 each select one string resource; any other id falls through and leaves the
        // empty string, so the dialog shows no text.
        switch (const_id){
            case 11:
                message = getString(R.string.second_phone_text);
                break;
            case 12:
                message = getString(R.string.work_list_no_works_text_string);
                break;
            case 13:
                message = getString(R.string.attention_on_track);
                break;
            case 14:
                message = getString(R.string.attention_off_track);
                break;
        }
        return message;
    }
}
