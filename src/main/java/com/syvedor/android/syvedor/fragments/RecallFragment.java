/*
 * A dialog for leaving a review. The user picks one of two choices, either by radio button or by
 * tapping the matching image, and types some text. The OK button checks that both are present. It
 * then hands the text and the choice ("1" or "2") to the target fragment through onActivityResult
 * and removes the dialog. A retained instance and a cleared dismiss message keep the dialog open
 * across rotation.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;

public class RecallFragment extends DialogFragment {

    public static final String EXTRA_TEXT =
            "com.syvedor.android.syvedor.fragments.text";
    public static final String EXTRA_IS_GOOD =
            "com.syvedor.android.syvedor.fragments.isGood";

    /**
     * null until a choice is made, then "1" for the good option and "2" for the bad one. As a
     * field of a retained instance, it keeps its value when the dialog is rebuilt.
     */
    private String isGood;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_recall, null);

        final RadioButton mGood = view.findViewById(R.id.dialog_recall_button_good);
        final RadioButton mBad = view.findViewById(R.id.dialog_recall_button_bad);
        ImageView image_good = view.findViewById(R.id.image_good);
        ImageView image_bad = view.findViewById(R.id.image_bad);
        // Tapping an image sets the choice and checks the matching button. Checking the button
        // also fires the group listener below, which stores the same value again.
        image_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGood = "1";
                mGood.setChecked(true);
            }
        });
        image_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGood = "2";
                mBad.setChecked(true);
            }
        });

        RadioGroup group = view.findViewById(R.id.radio_group_recall);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, such as -1 when the group is cleared, leaves the current choice
                // unchanged.
                switch (checkedId) {
                    case R.id.dialog_recall_button_good:
                        isGood = "1";
                        break;
                    case R.id.dialog_recall_button_bad:
                        isGood = "2";
                        break;
                }
            }
        });

        final EditText textRecall = view.findViewById(R.id.recall_text);

        // The positive button gets a null listener here, and the real listener is attached in
        // onShow. The default handler closes the dialog on every click, while the listener
        // attached later lets validation keep it open.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Оставьте свой отзыв")
                .setPositiveButton(
                        android.R.string.ok,
                        null
                )
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is attached in onShow.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String s = textRecall.getText().toString();

                                // Both a choice and non-empty text are required. The single |
                                // evaluates both sides, and getText().toString() gives a non-null
                                // string here. An incomplete review leaves the dialog open, with
                                // what was typed, for the user to finish.
                                if (isGood == null | s.equals("")) {
                                    Toast.makeText(getActivity(),
                                            "Заполните отзыв",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    sendResult(Activity.RESULT_OK, s, isGood);

                                    // After delivering the result, the fragment is removed from
                                    // the activity's fragment manager, which closes the dialog.
                                    getActivity().getSupportFragmentManager().beginTransaction().remove(RecallFragment.this).commit();
                                }
                            }
                        }
                );
            }
        });
        return alertDialog;

    }

    /**
     * Calls onActivityResult on the target directly and synchronously, with the target's request
     * code. If there is no target fragment nothing is delivered, but the caller still removes the
     * dialog.
     */
    private void sendResult(int resultCode, String text, String isGood) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_IS_GOOD, isGood);

        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

}
