/*
 * Asks the user to log in: a button in the inflated layout starts LoginActivity, and the cancel
 * button closes the dialog with no further action.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.syvedor.android.syvedor.LoginActivity;
import com.syvedor.android.syvedor.R;

public class AuthorizationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_authorization,null);

        Button mButton = (Button) contentView.findViewById(R.id.fragment_dialog_autrz_btn);
        // This is a plain view button, not a dialog button, so tapping it opens the login screen
        // without dismissing the dialog.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setNegativeButton("отмена",null)
                .setTitle("Выполните авторизацию")
                .create();
    }
}
