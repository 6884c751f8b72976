/*
 * Shows a dialog of eighteen category check boxes, lets the user tick at most one by clicking, and
 * reports the choice back to the fragment that opened it. On creation it reads the last saved
 * category id from the "PersonalAccount" preferences and ticks the matching box. Every box
 * listener and the button share one field, mCategoryId. The listeners keep it in step with the
 * ticked box and lock or unlock the other boxes. On button press the id is saved (or cleared
 * locally), a flag is passed to SyvedorShareds, both values go to the target fragment's
 * onActivityResult, and the fragment removes itself.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

/**
 * A DialogFragment that is kept across configuration changes, so the selection in mCategoryId
 * outlives a rotation. The caller must set a target fragment, or the result is dropped.
 */
public class ExecutorCategoryFilterFragment extends DialogFragment {

    /**
     * Intent extra key for the chosen category id: a string from "1" to "18", or "" when the user
     * closes with nothing ticked.
     */
    public static final String EXTRA_CAT1 = "ExecutorCategoryFilterFragment_extra_cat";
    /**
     * Intent extra key for the refresh flag: "no" when a category was applied, "yes" when the
     * dialog was closed with no category.
     */
    public static final String EXTRA_REFRESHING = "ExecutorCategoryFilterFragment_refreshing";
    private static final String TAG = "ExecutorFilterFragment";

    private String cat1;
    private String cat2;
    private String cat3;
    private String cat4;
    private String cat5;

    /**
     * The single selection state. It is null when no box is ticked, a digit string "1"–"18" for
     * the ticked box, and "" only after the button sends an empty choice. The restore code, all
     * eighteen listeners and the button read or write it.
     */
    private String mCategoryId;

    private Button button;

    private String[] catt;

    private int count;

    private String isFilterActive;
    /**
     * Holds "yes" or "no" as text, not a boolean, and is passed unchanged as the EXTRA_REFRESHING
     * value.
     */
    private String isRefreshingList;

    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    private CheckBox checkBox8;
    private CheckBox checkBox9;
    private CheckBox checkBox10;
    private CheckBox checkBox11;
    private CheckBox checkBox12;
    private CheckBox checkBox13;
    private CheckBox checkBox14;
    private CheckBox checkBox15;
    private CheckBox checkBox16;
    private CheckBox checkBox17;
    private CheckBox checkBox18;

    /**
     * Fragments need a public no-argument constructor so the framework can rebuild them. Both text
     * flags start as "no".
     */
    public ExecutorCategoryFilterFragment(){

        catt = new String[]{cat1, cat2, cat3, cat4, cat5};

        count = 0;

        isFilterActive = "no";

        isRefreshingList = "no";

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Asks the host to include this fragment's options-menu callbacks.
        setHasOptionsMenu(true);

        // A retained instance is not destroyed on rotation. onDestroyView below depends on this to
        // keep the dialog alive.
        setRetainInstance(true);
    }

    /**
     * Packs the category id and refresh flag into an Intent and hands them straight to the target
     * fragment, using the request code the caller registered.
     */
    private void sendResult(int resultCode, String cat1, String isRefreshing) {
        // With no target fragment nothing is delivered. The button handler still saves preferences
        // and removes this fragment, so the choice is only seen on the next open.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_CAT1, cat1);
        i.putExtra(EXTRA_REFRESHING, isRefreshing);
        // This is a direct synchronous call on the target, not a round trip through the activity.
        // The target's handler runs before the removal transaction below is even committed.
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Passing a null root is expected here because the AlertDialog provides the parent for the
        // inflated view.
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_category_filter, null);


        // Any exception during setup is caught below. Boxes not yet found or wired stay null or
        // inert, but a dialog is still returned.
        try{

            // The same file name and key are written by the button handler. That write is the only
            // one shown, and it is what this read picks up the next time the dialog opens.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount",
                    Context.MODE_PRIVATE);

            // A null default means no saved filter, so every box starts unticked and clickable.
            mCategoryId = sharedPreferences.getString("category_executors_filter", null);

            // The ids cb1 to cb18 map one-to-one to category ids "1" to "18". This index match is
            // the whole link between a box and its category.
            checkBox1 = (CheckBox) v.findViewById(R.id.cb1);
            checkBox2 = (CheckBox) v.findViewById(R.id.cb2);
            checkBox3 = (CheckBox) v.findViewById(R.id.cb3);
            checkBox4 = (CheckBox) v.findViewById(R.id.cb4);
            checkBox5 = (CheckBox) v.findViewById(R.id.cb5);
            checkBox6 = (CheckBox) v.findViewById(R.id.cb6);
            checkBox7 = (CheckBox) v.findViewById(R.id.cb7);
            checkBox8 = (CheckBox) v.findViewById(R.id.cb8);
            checkBox9 = (CheckBox) v.findViewById(R.id.cb9);
            checkBox10 = (CheckBox) v.findViewById(R.id.cb10);
            checkBox11 = (CheckBox) v.findViewById(R.id.cb11);
            checkBox12 = (CheckBox) v.findViewById(R.id.cb12);
            checkBox13 = (CheckBox) v.findViewById(R.id.cb13);
            checkBox14 = (CheckBox) v.findViewById(R.id.cb14);
            checkBox15 = (CheckBox) v.findViewById(R.id.cb15);
            checkBox16 = (CheckBox) v.findViewById(R.id.cb16);
            checkBox17 = (CheckBox) v.findViewById(R.id.cb17);
            checkBox18 = (CheckBox) v.findViewById(R.id.cb18);

            //Set filter on start window
            if(mCategoryId != null) {
                // At most one of these comparisons can match. They run before any listener is
                // attached, so ticking here fires no callback and mCategoryId keeps the loaded
                // value. For example, a saved "7" ticks checkBox7 only.
                if (mCategoryId.equals("1")){
                    checkBox1.setChecked(true);
                }
                if (mCategoryId.equals("2")){
                    checkBox2.setChecked(true);
                }
                if (mCategoryId.equals("3")){
                    checkBox3.setChecked(true);
                }
                if (mCategoryId.equals("4")){
                    checkBox4.setChecked(true);
                }
                if (mCategoryId.equals("5")){
                    checkBox5.setChecked(true);
                }
                if (mCategoryId.equals("6")){
                    checkBox6.setChecked(true);
                }
                if (mCategoryId.equals("7")){
                    checkBox7.setChecked(true);
                }
                if (mCategoryId.equals("8")){
                    checkBox8.setChecked(true);
                }
                if (mCategoryId.equals("9")){
                    checkBox9.setChecked(true);
                }
                if (mCategoryId.equals("10")){
                    checkBox10.setChecked(true);
                }
                if (mCategoryId.equals("11")){
                    checkBox11.setChecked(true);
                }
                if (mCategoryId.equals("12")){
                    checkBox12.setChecked(true);
                }
                if (mCategoryId.equals("13")){
                    checkBox13.setChecked(true);
                }
                if (mCategoryId.equals("14")){
                    checkBox14.setChecked(true);
                }
                if (mCategoryId.equals("15")){
                    checkBox15.setChecked(true);
                }
                if (mCategoryId.equals("16")){
                    checkBox16.setChecked(true);
                }
                if (mCategoryId.equals("17")){
                    checkBox17.setChecked(true);
                }
                if (mCategoryId.equals("18")){
                    checkBox18.setChecked(true);
                }
                // Locks every unticked box so only the restored one can be clicked. The user must
                // untick it before choosing another category.
                setClickFalse();
            }

            // Applies or clears the filter and closes the dialog. The branch depends only on
            // mCategoryId, not on reading the boxes again.
            button = (Button) v.findViewById(R.id.category_filter_button);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A non-null id means a box is ticked now, because unticking any box sets the
                    // field back to null.
                    if (mCategoryId != null) {
                        isFilterActive = "yes";
                        isRefreshingList = "no";

                        // apply() writes to disk in the background. The new value is already in
                        // the in-memory preferences, so an immediate reopen will see it.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("PersonalAccount",
                                Context.MODE_PRIVATE).edit();

                        editor.putString("category_executors_filter",mCategoryId);
                        editor.apply();

                        // Passes true to SyvedorShareds before the result is sent, so the target's
                        // handler runs after that call. The target then receives the id and "no".
                        // The fragment is removed afterwards with an asynchronous commit.
                        SyvedorShareds.setExecutorsCategoryFilter(getActivity(), true);

                        // Send category id to the target fragment
                        sendResult(Activity.RESULT_OK, mCategoryId ,isRefreshingList);

                        // Close ExecutorCategoryFilterFragment
                        getActivity().getSupportFragmentManager().beginTransaction().remove(ExecutorCategoryFilterFragment.this).commit();

                    } else {
                        // Reached when nothing is ticked. The target gets "yes" so it can reload
                        // the list without a category.
                        isRefreshingList = "yes";
                        // Passes false to SyvedorShareds. This branch does not change the
                        // "category_executors_filter" preference.
                        SyvedorShareds.setExecutorsCategoryFilter(getActivity(), false);
                        // An empty string rather than null is placed in the intent. Receivers see
                        // "" as the no-category value.
                        mCategoryId = "";

                        // Send category id to the target fragment
                        sendResult(Activity.RESULT_OK, mCategoryId, isRefreshingList);

                        // Close ExecutorCategoryFilterFragment
                        getActivity().getSupportFragmentManager().beginTransaction().remove(ExecutorCategoryFilterFragment.this).commit();
                    }

                }
            });


            // Every box listener follows this pattern with its own id. Ticking stores the id and
            // locks the rest. Unticking clears the id and unlocks all. Trace: tick box 1,
            // mCategoryId becomes "1" and boxes 2–18 become unclickable. Untick box 1, mCategoryId
            // becomes null and all 18 are clickable again.
            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // Storing only when empty means the first ticked box wins. The guard
                        // matters only if a tick arrives while an id is already held, since locked
                        // boxes cannot be ticked by a click.
                        if (mCategoryId == null)
                            mCategoryId = "1";
                        // Runs after the id is stored. The box that was just ticked stays
                        // clickable because setClickFalse skips ticked boxes.
                        setClickFalse();

                    } else {
                        // Unticking always leaves mCategoryId null, whichever id it held. The null
                        // check does not change the outcome.
                        if (mCategoryId != null)
                            mCategoryId = null;
                        // Unlocks all boxes, including ones that were never locked, so any
                        // category can be picked next.
                        setClickTrue();

                    }

                }
            });

            // Same handling as checkBox1, with category id "2".
            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "2";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            // Same handling as checkBox1, with category id "3".
            checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "3";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });

            checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "4";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });

            checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "5";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });

            checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "6";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            // Same handling as checkBox1, with category id "7".
            checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "7";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "8";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "9";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "10";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            // Same handling as checkBox1, with category id "11".
            checkBox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "11";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            checkBox12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "12";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });

            checkBox13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "13";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            checkBox14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "14";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });

            // Same handling as checkBox1, with category id "15".
            checkBox15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "15";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();
                    }
                }
            });
            checkBox16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "16";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            checkBox17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "17";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });
            // Last listener, category id "18". After this, every box id from 1 to 18 has a handler
            // that writes mCategoryId.
            checkBox18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if (mCategoryId == null)
                            mCategoryId = "18";
                        setClickFalse();

                    } else {
                        if (mCategoryId != null)
                            mCategoryId = null;
                        setClickTrue();

                    }

                }
            });

        }catch(Exception e){
            // The exception is only printed. The dialog below is still built around whatever part
            // of the view was wired.
            e.printStackTrace();
        }

        // The button is the dialog's only path to sending a result. Dismissing the dialog another
        // way sends nothing and saves nothing.
        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }

    /**
     * Turns off clicking on every unticked box and leaves the ticked one alone, so the user's only
     * possible action is to untick it. setClickable blocks touches only; calling setChecked from
     * code would still fire the listeners.
     */
    private void setClickFalse(){

                // Each of the eighteen checks is independent. If a box were null here, the
                // NullPointerException would bubble into the try block of the caller.
                if (!checkBox1.isChecked())
                    checkBox1.setClickable(false);
                if (!checkBox2.isChecked())
                    checkBox2.setClickable(false);
                if (!checkBox3.isChecked())
                    checkBox3.setClickable(false);
                if (!checkBox4.isChecked())
                    checkBox4.setClickable(false);
                if (!checkBox5.isChecked())
                    checkBox5.setClickable(false);
                if (!checkBox6.isChecked())
                    checkBox6.setClickable(false);
                if (!checkBox7.isChecked())
                    checkBox7.setClickable(false);
                if (!checkBox8.isChecked())
                    checkBox8.setClickable(false);
                if (!checkBox9.isChecked())
                    checkBox9.setClickable(false);
                if (!checkBox10.isChecked())
                    checkBox10.setClickable(false);
                if (!checkBox11.isChecked())
                    checkBox11.setClickable(false);
                if (!checkBox12.isChecked())
                    checkBox12.setClickable(false);
                if (!checkBox13.isChecked())
                    checkBox13.setClickable(false);
                if (!checkBox14.isChecked())
                    checkBox14.setClickable(false);
                if (!checkBox15.isChecked())
                    checkBox15.setClickable(false);
                if (!checkBox16.isChecked())
                    checkBox16.setClickable(false);
                if (!checkBox17.isChecked())
                    checkBox17.setClickable(false);
                if (!checkBox18.isChecked())
                    checkBox18.setClickable(false);

    }

    /**
     * Restores clicking on all eighteen boxes unconditionally, undoing setClickFalse after the
     * ticked box is cleared.
     */
    private void setClickTrue(){
        checkBox1.setClickable(true);
        checkBox2.setClickable(true);
        checkBox3.setClickable(true);
        checkBox4.setClickable(true);
        checkBox5.setClickable(true);
        checkBox6.setClickable(true);
        checkBox7.setClickable(true);
        checkBox8.setClickable(true);
        checkBox9.setClickable(true);
        checkBox10.setClickable(true);
        checkBox11.setClickable(true);
        checkBox12.setClickable(true);
        checkBox13.setClickable(true);
        checkBox14.setClickable(true);
        checkBox15.setClickable(true);
        checkBox16.setClickable(true);
        checkBox17.setClickable(true);
        checkBox18.setClickable(true);
    }

    private void setFalse(){
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox5.setChecked(false);
        checkBox6.setChecked(false);
        checkBox7.setChecked(false);
        checkBox8.setChecked(false);
        checkBox9.setChecked(false);
        checkBox10.setChecked(false);
        checkBox11.setChecked(false);
        checkBox12.setChecked(false);
        checkBox13.setChecked(false);
        checkBox14.setChecked(false);
        checkBox15.setChecked(false);
        checkBox16.setChecked(false);
        checkBox17.setChecked(false);
        checkBox18.setChecked(false);
    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        // The dismiss message must be cleared before the superclass runs, because the superclass
        // dismisses the dialog while tearing down the view.
        super.onDestroyView();
    }
}
