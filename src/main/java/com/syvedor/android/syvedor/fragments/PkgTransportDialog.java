/*
 * Lets the user pick a transport option with radio buttons and sends the chosen label to the
 * target fragment when OK is pressed.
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
import android.widget.RadioGroup;

import com.syvedor.android.syvedor.R;

public class PkgTransportDialog extends DialogFragment {
    public static final String EXTRA_TRANSPORT = "PkgTransportDialog_transport";

    /**
     * Holds the label of the last checked option; if OK is pressed before any option is checked,
     * "n" is sent.
     */
    private String mTransport = "n";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pkg_transport, null);

        RadioGroup radioGroup = view.findViewById(R.id.dialog_pkg_transport_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // An id not listed here leaves the previous label in place.
                switch (checkedId) {
                    case R.id.dialog_pkg_transport_none:
                        mTransport = "Не требуется";
                        break;
                    case R.id.dialog_pkg_transport_small:
                        mTransport = "Легковой";
                        break;
                    case R.id.dialog_pkg_transport_big:
                        mTransport = "Грузовой";
                        break;
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(
                        "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendResult(Activity.RESULT_OK, mTransport);
                            }
                        }
                ).setNegativeButton("отмена", null)
                .setTitle("Транспорт")
                .create();
    }

    private void sendResult(int resultCode, String transport) {
        // Nothing is sent when no target fragment was set.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_TRANSPORT, transport);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
