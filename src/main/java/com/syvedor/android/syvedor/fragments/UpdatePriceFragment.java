/*
 * Lets the user type a new price and returns it as text to a target fragment, then removes itself.
 * There is no factory: the caller creates the instance and sets the target. On OK the text is
 * read, an empty entry is replaced, the value goes out through sendResult, and a transaction
 * removes the fragment.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.syvedor.android.syvedor.R;

public class UpdatePriceFragment extends DialogFragment {

    /**
     * Key under which the target reads the entered price as a String.
     */
    public static final String EXTRA_NEW_PRICE =
            "com.syvedor.android.syvedor.fragments.newPrice";

    private String mPrice;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_price, null);
        // Final so the OK listener can read the field when it is pressed.
        final EditText editText = (EditText) v.findViewById(R.id.dialog_new_price_price);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrice = editText.getText().toString();
                        // An empty field is sent as the literal text "null". For example, ""
                        // becomes "null", while "150" is sent as "150".
                        if(mPrice.equals("")) mPrice = "null";
                        sendResult(Activity.RESULT_OK, mPrice);
                        // The fragment is retained, so it is removed explicitly after the result
                        // has been delivered to the target.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .remove(UpdatePriceFragment.this)
                                .commit();
                    }
                }).create();
    }

    /**
     * Does nothing when no target is set. Otherwise it passes the price in an Intent to the
     * target's onActivityResult with the stored request code.
     */
    private void sendResult(int result, String price){
        if(getTargetFragment() == null){
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_NEW_PRICE, price);

        getTargetFragment().onActivityResult(getTargetRequestCode(), result, i);

    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
