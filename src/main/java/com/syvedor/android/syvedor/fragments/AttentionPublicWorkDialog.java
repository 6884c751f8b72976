/*
 * Asks the user to confirm before a public work is submitted; two text labels in the content open
 * FAQActivity. Pressing ok passes RESULT_OK and an extra with the value "ok" to the target
 * fragment through sendResult. The cancel button only closes the dialog and sends nothing.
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

import com.syvedor.android.syvedor.FAQActivity;
import com.syvedor.android.syvedor.R;

/**Attention dialog for the public work
 */
public class AttentionPublicWorkDialog extends DialogFragment {

    /**
     * Extra key under which sendResult puts the string "ok"; a receiver reading the result must
     * use this same key.
     */
    private static final String EXTRA_SUBMIT_WORK = "AttentionPublicWorkDialog.submit";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        View contentView = LayoutInflater.from(
                getActivity()).inflate(R.layout.fragment_work_attention,null);

        TextView postFAQ = (TextView)contentView.findViewById(
                R.id.fragment_work_attention_text_1);

        TextView prohibitionWT = (TextView)contentView.findViewById(
                R.id.fragment_work_attention_text_2);

        postFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);

            }
        });

        // Both labels start the same FAQActivity, and neither listener dismisses the dialog.
        prohibitionWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);

            }
        });

        // The negative button has a null listener, so it just closes the dialog without calling
        // sendResult and the target receives nothing.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Подтверждение")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which ) {
                    sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton("отмена", null)
                .setView(contentView)
                .create();
    }

    private void sendResult (int resultCode){
        // Without a target fragment the result is dropped silently instead of being delivered
        // anywhere.
        if (getTargetFragment() == null){
            return;
        }
        Intent  i = new Intent();
        i.putExtra(EXTRA_SUBMIT_WORK,"ok");
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,i);
    }
}
