/*
 * Asks for a package's height, length and optional width and, on a valid OK, reports them to the
 * target fragment through onActivityResult. Validation happens in the OK listener. A rejected
 * entry shows a toast, and the dialog still closes without sending a result, as it does for any
 * AlertDialog button.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;

public class PkgSizeDialog extends DialogFragment {
    /**
     * Intent extra keys read by the target fragment; all three values travel as strings.
     */
    public static final String EXTRA_HEIGTH = "PkgSizeDialog_height";
    public static final String EXTRA_LENGTH = "PkgSizeDialog_length";
    public static final String EXTRA_WIDTH = "PkgSizeDialog_width";

    private EditText mHeight, mLength, mWidth;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pkg_size, null);

        mHeight = view.findViewById(R.id.dialog_pkg_size_height);
        mLength = view.findViewById(R.id.dialog_pkg_size_length);
        mWidth = view.findViewById(R.id.dialog_pkg_size_width);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(
                        "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String heightString = mHeight.getText().toString();
                                String lengthString = mLength.getText().toString();
                                String widthString = mWidth.getText().toString();

                                // Height and length are required; an empty width falls back to 0
                                // below.
                                if (!TextUtils.isEmpty(heightString) && !TextUtils.isEmpty(lengthString)) {
                                    try {
                                        // Integer.parseInt throws NumberFormatException for
                                        // non-integer text or values outside int range; the
                                        // catch below answers it with a toast.
                                        int height = Integer.parseInt(heightString);
                                        int length = Integer.parseInt(lengthString);
                                        int width = 0;
                                        if (!TextUtils.isEmpty(widthString)) {
                                            width = Integer.parseInt(widthString);
                                        }
                                        // Only height and length must be positive; width may be 0
                                        // or negative. Example: height "007", length "5", width
                                        // "03" sends "007", "5" and "3", since height and length
                                        // pass through as typed while width is re-formatted from
                                        // the parsed int.
                                        if ((height > 0) && (length > 0)) {
                                            sendResult(Activity.RESULT_OK, heightString, lengthString, String.valueOf(width));
                                        } else {
                                            Toast.makeText(getActivity(), "Значения должны быть больше нуля", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (NumberFormatException e) {
                                        Toast.makeText(getActivity(), "Неверный размер посылки", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Введите высоту и длину посылки", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                ).setNegativeButton("отмена", null)
                .setTitle("Размер посылки")
                .create();
    }

    private void sendResult(int resultCode, String height, String length, String width) {
        // Without a target fragment the result is dropped silently.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_HEIGTH, height);
        i.putExtra(EXTRA_LENGTH, length);
        i.putExtra(EXTRA_WIDTH, width);

        // Calls the target directly with the request code it was registered with, rather than
        // going through an activity.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
