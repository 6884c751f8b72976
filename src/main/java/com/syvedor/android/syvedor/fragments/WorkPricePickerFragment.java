/*
 * Shows a dialog where the user either accepts a preset price or types their own, then sends the
 * chosen price back to the target fragment. newInstance stores the preset price and a currency
 * code as arguments, and onCreateDialog uses them to build the labels of two radio buttons. The
 * radio group shows or hides the input field and sets isNewPrice, and the OK button checks the
 * input before anything is sent. A valid price reaches the target's onActivityResult as
 * EXTRA_PRICE with RESULT_OK, and then the fragment removes itself. The instance is retained
 * across configuration changes, so its fields survive a rotation.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;

public class WorkPricePickerFragment extends DialogFragment{

    /**
     * Intent extra key under which sendResult puts the chosen price.
     */
    public static final String EXTRA_PRICE = "com.syvedor.android.syvedor.fragments.price";
    private static final String ARG_DEF_PRICE = "defPrice";
    public static final String ARG_PRICE_CURRENCY = "com.syvedor.android.syvedor.fragments.currency";
    private RadioButton mDefaultButton;
    private RadioButton mChangeButton;
    private EditText mNewPrice;
    private String mPrice;
    /**
     * Starts false, so until the change button is checked, OK sends the preset price.
     */
    private boolean isNewPrice = false;

    public static WorkPricePickerFragment newInstance(String defPrice, String currency) {
        Bundle args = new Bundle();
        // Both strings are stored as Serializable and cast back to String in onCreateDialog.
        args.putSerializable(ARG_DEF_PRICE, defPrice);
        args.putSerializable(ARG_PRICE_CURRENCY, currency);

        WorkPricePickerFragment fragment = new WorkPricePickerFragment();
        fragment.setArguments(args);

        return fragment;
    }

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

        // Inflated with no parent, because the AlertDialog supplies its own container through
        // setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_work_price,null);
        mNewPrice = (EditText) view.findViewById(R.id.dialog_work_price_new_price);
        mPrice = (String) getArguments().getSerializable(ARG_DEF_PRICE);
        String currency = (String) getArguments().getSerializable(ARG_PRICE_CURRENCY);
        // With price "500" and currency "1" the label ends in "500 руб."; an unknown code gives a
        // null label, which appears as "null" in the text.
        String text = "Выполнить за установленную сумму " + mPrice + " " + getCurrencyLabel(currency);
        mDefaultButton = (RadioButton) view.findViewById(R.id.dialog_work_price_default_button);
        mDefaultButton.setText(text);
        String text2 = "Предложить свою сумму " + "(" + getCurrencyLabel(currency) + ")";
        mChangeButton = (RadioButton) view.findViewById(R.id.dialog_work_price_change_price);
        mChangeButton.setText(text2);

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.dialog_work_price_radio_group);
        // Keeps isNewPrice and the input's visibility in step with the checked button; any other
        // checked id leaves both unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.dialog_work_price_default_button:
                        mNewPrice.setVisibility(View.GONE);
                        isNewPrice = false;
                        break;
                    case R.id.dialog_work_price_change_price:
                        mNewPrice.setVisibility(View.VISIBLE);
                        isNewPrice = true;
                        break;
                }
            }
        });

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Выбор суммы")
                .setPositiveButton(android.R.string.ok, null).create();
        // The button is wired once the dialog shows, so that a refused price leaves the dialog
        // open for correction.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Replacing the button's listener stops the built-in dismiss on click, so only the
                // success branch below closes the dialog.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-empty input replaces the preset price only while its button is checked.
                        String newPrice = mNewPrice.getText().toString();
                        String price = mPrice;
                        if(isNewPrice && !newPrice.equals("")){
                            price = newPrice;

                        }
                        // Checks run in order: an empty custom price is refused first, then any
                        // price longer than six characters, whether preset or typed. For example,
                        // "1234567" has 7 characters and is refused, while "123456" passes.
                        if(newPrice.equals("") && isNewPrice){
                            Toast.makeText(getActivity(), "Вы не ввели сумму", Toast.LENGTH_SHORT).show();
                        } else if(checkLength(price)) {
                            Toast.makeText(getActivity(), "максимум 6 символов", Toast.LENGTH_SHORT).show();
                        } else {
                            // The result is sent before the fragment is removed, and removal goes
                            // through a transaction instead of dismiss().
                            sendResult(Activity.RESULT_OK, price);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(WorkPricePickerFragment.this)
                                    .commit();
                        }
                    }
                });
            }
        });
        return alertDialog;
    }

    /**
     * Returns true when the price is too long: more than six characters, so exactly six is
     * accepted.
     */
    private boolean checkLength(String price) {
        if(price.length() > 6) {
            return true;
        }
        return false;
    }

    private void sendResult(int resultCode, String price){
        // Without a target fragment the result is silently dropped and the dialog still closes.
        if(getTargetFragment() == null){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PRICE, price);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * Turns a currency code from "1" to "5" into its short label; any other code returns null.
     */
    private String getCurrencyLabel(String currency) {
        String s = null;
        switch (currency) {
            case "1" : {
                s = "руб.";
                break;
            }
            case "2" : {
                s = "грив.";
                break;
            }
            case "3" : {
                s = "тенге";
                break;
            }
            case "4" : {
                s = "долл.";
                break;
            }
            case "5" : {
                s = "евро";
                break;
            }
        }
        return s;
    }
}
