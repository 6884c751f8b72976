/*
 * Lets the user pick an end date and time in a dialog and hands the choice to the target fragment.
 * newInstance stores the starting date in the arguments, onCreateDialog sets the date and time
 * pickers from it, and the OK button joins both pickers into one Date that sendResult delivers.
 * The fragment is retained across configuration changes, and for that reason onDestroyView keeps
 * the dialog's dismissal from removing it.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syvedor.android.syvedor.R;

import java.util.Calendar;
import java.util.Date;

public class EndDatePickerFragment extends DialogFragment {

    public static final String EXTRA_END_DATE = "com.Syvedor.android.Syvedor.fragments.enddate";
    private static final String ARG_END_DATE = "end_date";

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * Time last confirmed with OK; both fields are written only in the OK handler.
     */
    private int mHours, mMinutes;

    public static EndDatePickerFragment newInstance(Date end_date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_END_DATE, end_date);
        EndDatePickerFragment datePickerFragment = new EndDatePickerFragment();
        datePickerFragment.setArguments(args);
        return datePickerFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its arguments across a rotation; onDestroyView depends
        // on this.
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
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_end_date_picker, null);

        mDatePicker = (DatePicker) v.findViewById(R.id.dialog_end_date_picker_date_picker);
        mTimePicker = (TimePicker) v.findViewById(R.id.dialog_end_date_picker_time_picker);

        // The pickers start at the date given to newInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) getArguments().getSerializable(ARG_END_DATE));
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Укажите дату и время окончания задания")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int year = mDatePicker.getYear();
                                int month = mDatePicker.getMonth();
                                int day = mDatePicker.getDayOfMonth();
                                mTimePicker.getCurrentHour();
                                mHours = mTimePicker.getCurrentHour();
                                mMinutes = mTimePicker.getCurrentMinute();
                                // Date counts years from 1900 and months from zero, and
                                // DatePicker.getMonth already counts from zero, so only the year
                                // is shifted; seconds are zero, and the default time zone applies.
                                Date date = new Date(year - 1900, month, day, mHours, mMinutes);
                                sendResult(Activity.RESULT_OK, date);
                            }

                        })
                .create();
    }

    /**
     * Without a target fragment the choice is dropped; otherwise the Date is sent as a
     * serializable extra under EXTRA_END_DATE.
     */
    private void sendResult(int resultCode, Date date) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_END_DATE, date);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
