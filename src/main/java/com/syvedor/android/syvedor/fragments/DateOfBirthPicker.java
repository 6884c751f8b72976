/*
 * Shows a dialog with a date picker and, when ok is pressed, sends the picked date as a
 * java.util.Date to the target fragment through its onActivityResult. The ok handler builds the
 * Date from the picker's year, month and day and passes it to sendResult; cancelling sends
 * nothing. The fragment is retained across configuration changes, and onDestroyView keeps that
 * retained dialog from removing the fragment when the view is torn down.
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
import android.widget.DatePicker;

import com.syvedor.android.syvedor.R;

import java.util.Date;

public class DateOfBirthPicker extends DialogFragment {
    /**
     * Key for the chosen date; the Date goes on the Intent as a Serializable, so the receiver
     * reads it with getSerializableExtra.
     */
    public static final String EXTRA_BIRTH_DATE = "com.Syvedor.android.Syvedor.fragments.birth_date";

    private DatePicker mDatePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // The kept instance's dialog is dismissed here only to be shown again after the change.
        // Without its dismiss message, that dismissal does not remove the fragment and the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_birth_date_picker, null);
        mDatePicker = (DatePicker) v.findViewById(R.id.dialog_birth_date_picker_date_picker);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Выберите дату рождения")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = mDatePicker.getYear();
                        int month = mDatePicker.getMonth();
                        int day = mDatePicker.getDayOfMonth();
                        // The deprecated Date constructor takes years since 1900 and months
                        // counted from 0, and DatePicker also counts months from 0, so only the
                        // year needs adjusting. For example, 15 March 1990 becomes Date(90, 2,
                        // 15), at midnight in the default time zone.
                        Date date = new Date(year - 1900, month, day);
                        sendResult(Activity.RESULT_OK, date);
                    }
                })
                .create();
    }

    /**
     * With no target fragment set, the date is dropped; otherwise the target's onActivityResult
     * runs at once with the target request code.
     */
    private void sendResult(int resultCode, Date date) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_BIRTH_DATE, date);
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
