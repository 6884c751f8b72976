/*
 * Shows a dialog with a date picker and a time picker and hands the chosen moment to a target
 * fragment. One factory presets the pickers from a Date; the other stores a list position that is
 * sent back with the result. onCreateDialog reads the arguments and fills the pickers. Pressing OK
 * reads both pickers, builds a Date and passes it with the position through sendResult to the
 * target's onActivityResult. The instance is retained across configuration changes, and
 * onDestroyView keeps its dialog from being dismissed when the view is torn down.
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
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syvedor.android.syvedor.R;

import java.util.Calendar;
import java.util.Date;

public class StartDatePickerFragment extends DialogFragment{

    private static final String ARG_START_DATE = "start_date";
    private static final String ARG_POSITION = "StartDatePickerFragment_position";

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * Hours and minutes read from the time picker when OK is pressed.
     */
    private int mHours, mMinutes;
    /**
     * Echoed back in EXTRA_POSITION. It stays 0 when the Date factory was used.
     */
    int position;

    /**
     * Keys under which the target reads the Date and the position from the result Intent.
     */
    public static final String EXTRA_START_DATE = "com.Syvedor.android.Syvedor.fragments.startdate";
    public static final String EXTRA_POSITION = "StartDatePickerFragment_pos";

    /**
     * No position is stored, so the result built from this instance carries position 0.
     */
    public static StartDatePickerFragment newInstance (Date startDate) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_START_DATE, startDate);

        StartDatePickerFragment fragment = new StartDatePickerFragment();
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * The int is boxed to an Integer. onCreateDialog reads it back with getInt, which returns that
     * value.
     */
    public static StartDatePickerFragment newInstance (int position){
        Bundle args = new Bundle();
        args.putSerializable(ARG_POSITION, position);

        StartDatePickerFragment fragment = new StartDatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the position field, alive when the activity is
        // recreated.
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

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_start_date_picker, null);

        mDatePicker = (DatePicker) v.findViewById(R.id.dialog_start_date_picker_date_picker);
        mTimePicker = (TimePicker) v.findViewById(R.id.dialog_start_date_picker_time_picker);

        // With no arguments at all, the position falls back to 0.
        if(getArguments() != null)
        position = getArguments().getInt(ARG_POSITION, 0);
        else position = 0;

        // The pickers start at the date given to the Date factory; the position factory gives
        // none, so they stay at the current date and time.
        Date startDate = getArguments() != null ? (Date) getArguments().getSerializable(ARG_START_DATE) : null;
        if (startDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // Calendar months run from 0, as the DatePicker's do, so the month passes across
            // unchanged.
            mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        // Only a positive button is set, so Back or a tap outside closes the dialog without
        // sending anything.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = mDatePicker.getYear();
                        // The month is zero-based and goes into Date as it is, because Date also
                        // counts months from 0.
                        int month = mDatePicker.getMonth();
                        int day = mDatePicker.getDayOfMonth();


                        mHours = mTimePicker.getCurrentHour();
                        mMinutes = mTimePicker.getCurrentMinute();
                        // Date expects the year as an offset from 1900
                        Date date = new Date(year - 1900, month, day, mHours, mMinutes);

                        sendResult(Activity.RESULT_OK, date, position);
                    }
                }).create();
    }

    /**
     * With no target fragment the result is dropped. Otherwise the target's onActivityResult gets
     * the request code given with setTargetFragment, plus an Intent holding the date and the
     * position.
     */
    private void sendResult(int resultCode, Date date, int position) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_START_DATE, date);
        i.putExtra(EXTRA_POSITION, position);

        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode, i);
    }
    /**
     * Does the same as the three-argument version, but without the position extra.
     */
    private void sendResult(int resultCode, Date date) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_START_DATE, date);

        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode, i);
    }

}
