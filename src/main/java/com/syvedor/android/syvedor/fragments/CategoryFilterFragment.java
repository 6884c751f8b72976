/*
 * Shows a dialog of eighteen numbered category checkboxes, lets at most five be ticked, and stores
 * the choice as five string slots plus a count under one of two preference key sets.
 * onCreateDialog loads the slots for the current mode and ticks the matching boxes. Only after
 * that does it attach one listener per box, which keeps the slots, the count and the boxes'
 * clickability in step with each tick. The confirm button either saves the slots or clears the
 * mode's filter flag, hands the slots to the target fragment through sendResult, and removes the
 * fragment. A menu reset unchecks every box and deletes the stored keys, and onBackPressed
 * finishes the host activity, returning the slots as its result when the refresh flag is set.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.syvedor.android.syvedor.Interfaces.OnBackPressedListener;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.util.Arrays;

/**
 * Dialog that lets the user pick up to five of eighteen categories, restores the saved choice from
 * "PersonalAccount" preferences, and saves it again on confirm. Which key set it uses ("work" or
 * "executors") depends on SyvedorShareds.getTasksSearch.
 */
public class CategoryFilterFragment extends DialogFragment implements OnBackPressedListener, View.OnTouchListener {
    private static final String TAG = "CategoryFilterFragment";
    /**
     * Keys of the extras that sendResult puts into the Intent for the target fragment;
     * onBackPressed uses plain keys such as "cat1" and "isRefresh" instead, so a receiver has to
     * know which path the data came through.
     */
    public static final String EXTRA_REFRESHING = "CategoryFilterFragment_refreshing";
    public static final String EXTRA_CAT1 = "CategoryFilterFragment_extra_cat_1";
    public static final String EXTRA_CAT2 = "CategoryFilterFragment_extra_cat_2";
    public static final String EXTRA_CAT3 = "CategoryFilterFragment_extra_cat_3";
    public static final String EXTRA_CAT4 = "CategoryFilterFragment_extra_cat_4";
    public static final String EXTRA_CAT5 = "CategoryFilterFragment_extra_cat_5";

    /**
     * One box per category: box N stands for the slot value "N", so checkBox1 matches "1" and
     * checkBox18 matches "18"; all eighteen are looked up in onCreateDialog and then used by every
     * helper below.
     */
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
     * Confirm button; its click handler in onCreateDialog either saves the slots or clears the
     * filter, and then removes the fragment.
     */
    private Button button;
    /**
     * Five slots holding the chosen box numbers as strings, with "" marking a free slot. They stay
     * null until onCreateDialog loads them. A check fills the lowest free slot and an uncheck
     * frees the highest slot holding that number, so gaps can appear: with "3" and "7" in the
     * first two slots, unchecking 3 leaves "", "7".
     */
    private String cat1;
    private String cat2;
    private String cat3;
    private String cat4;
    private String cat5;
    private String[] catt = {cat1, cat2, cat3, cat4, cat5};
    /**
     * Number of checked boxes as the listeners count them, started from the stored count; at 5 or
     * more every unchecked box is made non-clickable, and only at exactly 5 does onTouch show its
     * toast.
     */
    private int count=0;
    private String isFilterActive="no";
    /**
     * Either "yes" or "no". It goes out as the refresh extra and decides in onBackPressed whether
     * the host activity gets a result; it becomes "yes" after a menu reset or after confirming
     * with all five slots empty.
     */
    private String isRefreshingList="no";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the slot, count and flag fields across a configuration
        // change; the options menu supplies the reset item handled in onOptionsItemSelected.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    /**
     * Delivers the choice by calling the target fragment's onActivityResult directly with the
     * target request code, not through the fragment manager. With no target fragment set it
     * returns without sending anything, while the confirm handler still saves and removes the
     * fragment.
     */
    private void sendResult(int resultCode, String cat1, String cat2, String cat3, String cat4, String cat5, String isRefresh) {
        if (getTargetFragment() == null) {
            return;
        }

        // A fresh Intent carries the five slot strings, gaps included, plus the refresh flag as a
        // string.
        Intent i = new Intent();

        i.putExtra(EXTRA_CAT1, cat1);
        i.putExtra(EXTRA_CAT2, cat2);
        i.putExtra(EXTRA_CAT3, cat3);
        i.putExtra(EXTRA_CAT4, cat4);
        i.putExtra(EXTRA_CAT5, cat5);
        i.putExtra(EXTRA_REFRESHING, isRefresh);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because AlertDialog.Builder.setView attaches it to
        // the dialog at the end of this method.
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_category_filter, null);

        // Any exception in the setup below is only printed. The steps after the failing one are
        // skipped and the dialog is still returned with the inflated view, which may then lack
        // some box references or listeners.
        try {
            // Both modes share this "PersonalAccount" file; only the key names differ, holding
            // "work" or "executors".
            SharedPreferences preferences= getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            // The mode is read again in the click handler and in the reset. The keys written and
            // removed there match the ones read here as long as the mode does not change while the
            // dialog is open.
            if(SyvedorShareds.getTasksSearch(getActivity())) {
                Log.e("CategoryFilterFragment", "work");

                // A missing key yields "", so on first use every slot is free and count is 0.
                // These reads run each time the dialog is built, so the slots and count start from
                // the stored values even on a retained instance.
                cat1 =preferences.getString("c1_work_filter", "");
                cat2 =preferences.getString("c2_work_filter", "");
                cat3 =preferences.getString("c3_work_filter", "");
                cat4 =preferences.getString("c4_work_filter", "");
                cat5 =preferences.getString("c5_work_filter", "");
                count=preferences.getInt("count_work_category", 0);
            }else{
                Log.e("CategoryFilterFragment", "executors");
                cat1 =preferences.getString("c1_executors_filter", "");
                cat2 =preferences.getString("c2_executors_filter", "");
                cat3 =preferences.getString("c3_executors_filter", "");
                cat4 =preferences.getString("c4_executors_filter", "");
                cat5 =preferences.getString("c5_executors_filter", "");
                count=preferences.getInt("count_executors_category", 0);
            }
            // A snapshot of the loaded slots, used only to tick the boxes below; later slot
            // changes are made to the fields and do not touch this array.
            String[] cArray = {cat1, cat2, cat3, cat4, cat5};
            Log.d("cArray" , Arrays.toString(cArray));

            // Every box has to be found here before any listener or setClickFalse runs, since
            // those read all eighteen fields.
            checkBox1=(CheckBox)v.findViewById(R.id.cb1);
            checkBox2=(CheckBox)v.findViewById(R.id.cb2);
            checkBox3=(CheckBox)v.findViewById(R.id.cb3);
            checkBox4=(CheckBox)v.findViewById(R.id.cb4);
            checkBox5=(CheckBox)v.findViewById(R.id.cb5);
            checkBox6=(CheckBox)v.findViewById(R.id.cb6);
            checkBox7=(CheckBox)v.findViewById(R.id.cb7);
            checkBox8=(CheckBox)v.findViewById(R.id.cb8);
            checkBox9=(CheckBox)v.findViewById(R.id.cb9);
            checkBox10=(CheckBox)v.findViewById(R.id.cb10);
            checkBox11=(CheckBox)v.findViewById(R.id.cb11);
            checkBox12=(CheckBox)v.findViewById(R.id.cb12);
            checkBox13=(CheckBox)v.findViewById(R.id.cb13);
            checkBox14=(CheckBox)v.findViewById(R.id.cb14);
            checkBox15=(CheckBox)v.findViewById(R.id.cb15);
            checkBox16=(CheckBox)v.findViewById(R.id.cb16);
            checkBox17=(CheckBox)v.findViewById(R.id.cb17);
            checkBox18=(CheckBox)v.findViewById(R.id.cb18);
            // All boxes share this fragment's single onTouch, which only shows the limit toast and
            // never consumes the touch.
            checkBox1.setOnTouchListener(this);
            checkBox2.setOnTouchListener(this);
            checkBox3.setOnTouchListener(this);
            checkBox4.setOnTouchListener(this);
            checkBox5.setOnTouchListener(this);
            checkBox6.setOnTouchListener(this);
            checkBox7.setOnTouchListener(this);
            checkBox8.setOnTouchListener(this);
            checkBox9.setOnTouchListener(this);
            checkBox10.setOnTouchListener(this);
            checkBox11.setOnTouchListener(this);
            checkBox12.setOnTouchListener(this);
            checkBox13.setOnTouchListener(this);
            checkBox14.setOnTouchListener(this);
            checkBox15.setOnTouchListener(this);
            checkBox16.setOnTouchListener(this);
            checkBox17.setOnTouchListener(this);
            checkBox18.setOnTouchListener(this);

            button=(Button)v.findViewById(R.id.category_filter_button);
            // The handler chooses between saving and clearing by looking at the in-memory slots,
            // not at which boxes appear checked.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The non-short-circuit | evaluates all five equals calls, and any slot that
                    // is not "" counts as a choice. For example, slots "", "7", "", "", "" still
                    // take this saving branch.
                    if (!(cat1.equals(""))|(!(cat2.equals("")))|(!(cat3.equals("")))|(!(cat4.equals("")))|(!(cat5.equals("")))) {
                        isFilterActive = "yes";
                        // On a save the refresh extra goes out as "no".
                        isRefreshingList="no";
                        // Slots are saved in their current positions, gaps included, together with
                        // count. apply updates the in-memory preferences at once and writes to
                        // disk later.
                        SharedPreferences.Editor preferences= getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE).edit();
                        if(SyvedorShareds.getTasksSearch(getActivity())) {
                            preferences.putString("c1_work_filter", cat1);
                            preferences.putString("c2_work_filter", cat2);
                            preferences.putString("c3_work_filter", cat3);
                            preferences.putString("c4_work_filter", cat4);
                            preferences.putString("c5_work_filter", cat5);
                            preferences.putInt("count_work_category", count);
                            preferences.apply();
                            // The mode's filter flag is turned on only on this non-empty path,
                            // after the slot keys are queued.
                            SyvedorShareds.setWorkCategoryFilter(getActivity(), true);
                        }else{
                            preferences.putString("c1_executors_filter", cat1);
                            preferences.putString("c2_executors_filter", cat2);
                            preferences.putString("c3_executors_filter", cat3);
                            preferences.putString("c4_executors_filter", cat4);
                            preferences.putString("c5_executors_filter", cat5);
                            preferences.putInt("count_executors_category", count);
                            preferences.apply();
                            SyvedorShareds.setExecutorsCategoryFilter(getActivity(), true);
                        }


                        // The target receives the same five slots that were just saved, plus "no"
                        // as the refresh flag.
                        sendResult(Activity.RESULT_OK, cat1, cat2, cat3, cat4, cat5, isRefreshingList);

                        // Removing the fragment also takes down its dialog; this runs after
                        // sendResult, so the target already holds the data.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(CategoryFilterFragment.this).commit();
                    }
                    else{
                        // All five slots are empty. Nothing is written to the slot keys, so
                        // whatever was stored before stays in preferences, and only the mode's
                        // filter flag is cleared.
                        isRefreshingList="yes";
                        if(SyvedorShareds.getTasksSearch(getActivity())) {
                            SyvedorShareds.setWorkCategoryFilter(getActivity(), false);
                        }else{
                            SyvedorShareds.setExecutorsCategoryFilter(getActivity(), false);
                        }

                        // Here the target gets five empty strings and the refresh flag "yes".
                        sendResult(Activity.RESULT_OK, cat1, cat2, cat3, cat4, cat5, isRefreshingList);
                        getActivity().getSupportFragmentManager().beginTransaction().remove(CategoryFilterFragment.this).commit();
                    }
                }
            });

            // mark the saved categories
            for (String s : cArray) {
                if(s!=null) {
                    // These setChecked calls run before any OnCheckedChangeListener is attached,
                    // so restoring changes neither count nor the slots. If the listeners were
                    // attached first, each restored number would be added again to a free slot and
                    // counted twice. Values outside "1" to "18", and "", tick nothing.
                    if (s.equals("1")) {
                        checkBox1.setChecked(true);
                    }
                    if (s.equals("2")) {
                        checkBox2.setChecked(true);
                    }
                    if (s.equals("3")) {
                        checkBox3.setChecked(true);
                    }
                    if (s.equals("4")) {
                        checkBox4.setChecked(true);
                    }
                    if (s.equals("5")) {
                        checkBox5.setChecked(true);
                    }
                    if (s.equals("6"))
                        checkBox6.setChecked(true);

                    if (s.equals("7")) {
                        checkBox7.setChecked(true);
                    }

                    if (s.equals("8")) {
                        checkBox8.setChecked(true);
                    }

                    if (s.equals("9")) {
                        checkBox9.setChecked(true);
                    }

                    if (s.equals("10")) {
                        checkBox10.setChecked(true);
                    }

                    if (s.equals("11")) {
                        checkBox11.setChecked(true);
                    }

                    if (s.equals("12")) {
                        checkBox12.setChecked(true);
                    }

                    if (s.equals("13")) {
                        checkBox13.setChecked(true);
                    }
                    if (s.equals("14")) {
                        checkBox14.setChecked(true);
                    }

                    if (s.equals("15")) {
                        checkBox15.setChecked(true);
                    }

                    if (s.equals("16")) {
                        checkBox16.setChecked(true);
                    }

                    if (s.equals("17")) {
                        checkBox17.setChecked(true);
                    }

                    if (s.equals("18")) {
                        checkBox18.setChecked(true);
                    }
                }
            }
            // The restored boxes count toward the five-box limit as well.
            if(count>=5){
                // setClickFalse leaves the restored checked boxes clickable, so they can still be
                // unchecked to get under the limit.
                setClickFalse();
            }

        // Listener for category "1". A check raises count and writes "1" into the first empty slot
        // from cat1 to cat5. An uncheck lowers count and clears the last slot, searching from cat5
        // back to cat1, that holds "1". The other seventeen listeners follow the same steps with
        // their own number.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    // Slot choice for a check: with slots "4", "", "9", "", "" ticking box 1 gives
                    // "4", "1", "9", "", "", filling the gap ahead of the later free slots.
                    if(cat1.equals("")) {
                        cat1="1";
                    }else{
                    if(cat2.equals("")){
                        cat2="1";
                    }else{
                    if(cat3.equals("")){
                        cat3="1";
                    }else{
                    if(cat4.equals("")){
                        cat4="1";
                    }else{
                    if(cat5.equals("")){
                        cat5="1";
                    }}}}}
                    // If all five slots are already taken, no slot changes but count still rises.
                    // Once count reaches 5, setClickFalse makes the unchecked boxes non-clickable,
                    // which is what stops a sixth tap from reaching this branch.
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    // Only one slot is cleared per uncheck, and the slots are not shifted, so a
                    // later check can land in the freed lower slot.
                    count--;
                    if(cat5.equals("1")){
                        cat5="";
                    }else{
                    if(cat4.equals("1")){
                        cat4="";
                    }else{
                    if(cat3.equals("1")){
                        cat3="";
                    }else{
                    if(cat2.equals("1")){
                        cat2="";
                    }else{
                    if(cat1.equals("1")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                // (count==5)|(count>5) means count >= 5. At the limit the unchecked boxes become
                // non-clickable, and any lower count makes all eighteen clickable again:
                // unchecking one of five boxes drops count to 4 and reopens every box.
                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "2" listener. Example: from empty slots, ticking 2 and then 5 gives "2", "5",
        // "", "", "" with count 2.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="2";
                    }else{
                    if(cat2.equals("")){
                        cat2="2";
                    }else{
                    if(cat3.equals("")){
                        cat3="2";
                    }else{
                    if(cat4.equals("")){
                        cat4="2";
                    }else{
                    if(cat5.equals("")){
                        cat5="2";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    // Unchecking 2 in that example clears cat1 and leaves "5" in cat2, so the next
                    // tick goes into cat1.
                    if(cat5.equals("2")){
                        cat5="";
                    }else{
                    if(cat4.equals("2")){
                        cat4="";
                    }else{
                    if(cat3.equals("2")){
                        cat3="";
                    }else{
                    if(cat2.equals("2")){
                        cat2="";
                    }else{
                    if(cat1.equals("2")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "3" listener. Because unchecking searches from cat5 first, with "3" in cat1 and
        // "8" in cat5 only cat1 is cleared, after four failed comparisons.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="3";
                    }else{
                    if(cat2.equals("")){
                        cat2="3";
                    }else{
                    if(cat3.equals("")){
                        cat3="3";
                    }else{
                    if(cat4.equals("")){
                        cat4="3";
                    }else{
                    if(cat5.equals("")){
                        cat5="3";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("3")){
                        cat5="";
                    }else{
                    if(cat4.equals("3")){
                        cat4="";
                    }else{
                    if(cat3.equals("3")){
                        cat3="";
                    }else{
                    if(cat2.equals("3")){
                        cat2="";
                    }else{
                    if(cat1.equals("3")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                // The limit check runs after both branches, so it sees count as already changed by
                // this callback.
                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "4" listener. Its uncheck branch is written with indented nested blocks but
        // runs the same search from cat5 down to cat1 as the others.
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="4";
                    }else{
                    if(cat2.equals("")){
                        cat2="4";
                    }else{
                    if(cat3.equals("")){
                        cat3="4";
                    }else{
                    if(cat4.equals("")){
                        cat4="4";
                    }else{
                    if(cat5.equals("")){
                        cat5="4";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked) {
                    count--;
                    if (cat5.equals("4")) {
                        cat5 = "";
                    } else {
                        if (cat4.equals("4")) {
                            cat4 = "";
                        } else {
                            if (cat3.equals("4")) {
                                cat3 = "";
                            } else {
                                if (cat2.equals("4")) {
                                    cat2 = "";
                                } else {
                                    if (cat1.equals("4")) {
                                        cat1 = "";
                                    }
                                }
                            }
                        }
                    }
                    if (cat1 != null) Log.d("cat1", cat1);
                    if (cat2 != null) Log.d("cat2", cat2);
                    if (cat3 != null) Log.d("cat3", cat3);
                    if (cat4 != null) Log.d("cat4", cat4);
                    if (cat5 != null) Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "5" listener. Ticking it when count is 4 brings count to 5, so setClickFalse
        // runs at the end and the thirteen unchecked boxes become non-clickable.
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="5";
                    }else{
                    if(cat2.equals("")){
                        cat2="5";
                    }else{
                    if(cat3.equals("")){
                        cat3="5";
                    }else{
                    if(cat4.equals("")){
                        cat4="5";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "5";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("5")){
                        cat5="";
                    }else{
                    if(cat4.equals("5")){
                        cat4="";
                    }else{
                    if(cat3.equals("5")){
                        cat3="";
                    }else{
                    if(cat2.equals("5")){
                        cat2="";
                    }else{
                    if(cat1.equals("5")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "6" listener. Unchecking it at count 5 gives 4, and setClickTrue then makes all
        // eighteen boxes clickable again.
        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="6";
                    }else{
                    if(cat2.equals("")){
                        cat2="6";
                    }else{
                    if(cat3.equals("")){
                        cat3="6";
                    }else{
                    if(cat4.equals("")){
                        cat4="6";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "6";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("6")){
                        cat5="";
                    }else{
                    if(cat4.equals("6")){
                        cat4="";
                    }else{
                    if(cat3.equals("6")){
                        cat3="";
                    }else{
                    if(cat2.equals("6")){
                        cat2="";
                    }else{
                    if(cat1.equals("6")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "7" listener. Slot values are compared as whole strings, so "7" never matches
        // "17", and unchecking box 7 leaves a "17" slot alone.
        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="7";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "7";
                    }else{
                    if(cat3.equals("")){
                        cat3="7";
                    }else{
                    if(cat4.equals("")){
                        cat4="7";
                    }else{
                    if(cat5.equals("")){
                        cat5="7";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("7")){
                        cat5="";
                    }else{
                    if(cat4.equals("7")){
                        cat4="";
                    }else{
                    if(cat3.equals("7")){
                        cat3="";
                    }else{
                    if(cat2.equals("7")){
                        cat2="";
                    }else{
                    if(cat1.equals("7")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "8" listener. Example of a gap: with slots "8", "2", "", "", "", unchecking 8
        // gives "", "2", "", "", "", and ticking 11 next puts "11" into cat1.
        checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="8";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "8";
                    }else{
                    if(cat3.equals("")){
                        cat3="8";
                    }else{
                    if(cat4.equals("")){
                        cat4="8";
                    }else{
                    if(cat5.equals("")){
                        cat5="8";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("8")){
                        cat5="";
                    }else{
                    if(cat4.equals("8")){
                        cat4="";
                    }else{
                    if(cat3.equals("8")){
                        cat3="";
                    }else{
                    if(cat2.equals("8")){
                        cat2="";
                    }else{
                    if(cat1.equals("8")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "9" listener. Each handler calls equals directly on the slots, so all of them
        // must be non-null strings before any box changes; the reads with "" defaults in
        // onCreateDialog give them values before the listeners exist.
        checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="9";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "9";
                    }else{
                    if(cat3.equals("")){
                        cat3="9";
                    }else{
                    if(cat4.equals("")){
                        cat4="9";
                    }else{
                    if(cat5.equals("")){
                        cat5="9";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("9")){
                        cat5="";
                    }else{
                    if(cat4.equals("9")){
                        cat4="";
                    }else{
                    if(cat3.equals("9")){
                        cat3="";
                    }else{
                    if(cat2.equals("9")){
                        cat2="";
                    }else{
                    if(cat1.equals("9")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "10" listener. Two-character values are stored the same way: ticking box 10
        // while cat1 is taken writes "10" into cat2.
        checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="10";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "10";
                    }else{
                    if(cat3.equals("")){
                        cat3="10";
                    }else{
                    if(cat4.equals("")){
                        cat4="10";
                    }else{
                    if(cat5.equals("")){
                        cat5="10";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("10")){
                        cat5="";
                    }else{
                    if(cat4.equals("10")){
                        cat4="";
                    }else{
                    if(cat3.equals("10")){
                        cat3="";
                    }else{
                    if(cat2.equals("10")){
                        cat2="";
                    }else{
                    if(cat1.equals("10")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "11" listener. count changes before the slot update, and the limit check uses
        // the new value, so the fifth tick blocks further ticks within the same callback.
        checkBox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="11";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "11";
                    }else{
                    if(cat3.equals("")){
                        cat3="11";
                    }else{
                    if(cat4.equals("")){
                        cat4="11";
                    }else{
                    if(cat5.equals("")){
                        cat5="11";
                    }}}}}
                    // After each change the debug logs print only the non-null slots, under the
                    // tags "cat1" to "cat5".
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("11")){
                        cat5="";
                    }else{
                    if(cat4.equals("11")){
                        cat4="";
                    }else{
                    if(cat3.equals("11")){
                        cat3="";
                    }else{
                    if(cat2.equals("11")){
                        cat2="";
                    }else{
                    if(cat1.equals("11")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "12" listener. Its slot writes and limit handling match the other boxes; only
        // the stored number differs.
        checkBox12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="12";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "12";
                    }else{
                    if(cat3.equals("")){
                        cat3="12";
                    }else{
                    if(cat4.equals("")){
                        cat4="12";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "12";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("12")){
                        cat5="";
                    }else{
                    if(cat4.equals("12")){
                        cat4="";
                    }else{
                    if(cat3.equals("12")){
                        cat3="";
                    }else{
                    if(cat2.equals("12")){
                        cat2="";
                    }else{
                    if(cat1.equals("12")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "13" listener. An uncheck that finds no slot holding "13" changes no slot but
        // still lowers count.
        checkBox13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="13";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "13";
                    }else{
                    if(cat3.equals("")){
                        cat3="13";
                    }else{
                    if(cat4.equals("")){
                        cat4="13";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "13";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("13")){
                        cat5="";
                    }else{
                    if(cat4.equals("13")){
                        cat4="";
                    }else{
                    if(cat3.equals("13")){
                        cat3="";
                    }else{
                    if(cat2.equals("13")){
                        cat2="";
                    }else{
                    if(cat1.equals("13")){
                        cat1="";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "14" listener. The number of slots, five, is spelled out in each handler's
        // nesting and in the confirm test, so the slot count cannot change without editing all
        // eighteen handlers and that test.
        checkBox14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="14";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "14";
                    }else{
                    if(cat3.equals("")){
                        cat3="14";
                    }else{
                    if(cat4.equals("")){
                        cat4="14";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "14";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("14")){
                        cat5="";
                    }else{
                        if(cat4.equals("14")){
                            cat4="";
                        }else{
                            if(cat3.equals("14")){
                                cat3="";
                            }else{
                                if(cat2.equals("14")){
                                    cat2="";
                                }else{
                                    if(cat1.equals("14")){
                                        cat1="";
                                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "15" listener. A check lands in the lowest free slot whatever the order of
        // earlier ticks: with cat2 and cat4 free, "15" goes to cat2.
        checkBox15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="15";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "15";
                    }else{
                    if(cat3.equals("")){
                        cat3="15";
                    }else{
                    if(cat4.equals("")){
                        cat4="15";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "15";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("15")){
                        cat5="";
                    }else{
                        if(cat4.equals("15")){
                            cat4="";
                        }else{
                            if(cat3.equals("15")){
                                cat3="";
                            }else{
                                if(cat2.equals("15")){
                                    cat2="";
                                }else{
                                    if(cat1.equals("15")){
                                        cat1="";
                                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "16" listener. setFalse unchecking this box runs the uncheck branch too, so a
        // reset lowers count and clears the slot through this listener.
        checkBox16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="16";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "16";
                    }else{
                    if(cat3.equals("")){
                        cat3="16";
                    }else{
                    if(cat4.equals("")){
                        cat4="16";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "16";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("16")){
                        cat5="";
                    }else{
                        if(cat4.equals("16")){
                            cat4="";
                        }else{
                            if(cat3.equals("16")){
                                cat3="";
                            }else{
                                if(cat2.equals("16")){
                                    cat2="";
                                }else{
                                    if(cat1.equals("16")){
                                        cat1="";
                                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "17" listener. Example at the limit: with slots "1", "", "3", "4", "5" and
        // count 4, ticking 17 fills cat2, brings count to 5 and locks the thirteen unchecked
        // boxes.
        checkBox17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="17";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "17";
                    }else{
                    if(cat3.equals("")){
                        cat3="17";
                    }else{
                    if(cat4.equals("")){
                        cat4="17";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "17";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("17")){
                        cat5="";
                    }else{
                        if(cat4.equals("17")){
                            cat4="";
                        }else{
                            if(cat3.equals("17")){
                                cat3="";
                            }else{
                                if(cat2.equals("17")){
                                    cat2="";
                                }else{
                                    if(cat1.equals("17")){
                                        cat1="";
                                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });

        // Category "18" listener, the last box. It follows the same rules, and like the others it
        // fires for setChecked calls made in code as well as for taps.
        checkBox18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    count++;
                    if(cat1.equals("")) {
                        cat1="18";
                    }else{
                    if(cat2.equals("")) {
                        cat2 = "18";
                    }else{
                    if(cat3.equals("")){
                        cat3="18";
                    }else{
                    if(cat4.equals("")){
                        cat4="18";
                    }else{
                    if(cat5.equals("")) {
                        cat5 = "18";
                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }
                if(!isChecked){
                    count--;
                    if(cat5.equals("18")){
                        cat5="";
                    }else{
                        if(cat4.equals("18")){
                            cat4="";
                        }else{
                            if(cat3.equals("18")){
                                cat3="";
                            }else{
                                if(cat2.equals("18")){
                                    cat2="";
                                }else{
                                    if(cat1.equals("18")){
                                        cat1="";
                                    }}}}}
                    if(cat1!=null)Log.d("cat1", cat1);
                    if(cat2!=null)Log.d("cat2", cat2);
                    if(cat3!=null)Log.d("cat3", cat3);
                    if(cat4!=null)Log.d("cat4", cat4);
                    if(cat5!=null)Log.d("cat5", cat5);
                }

                if((count==5)|(count>5)){
                    setClickFalse();
                }else{
                    setClickTrue();
                }
            }
        });


        }catch(Exception e){
            e.printStackTrace();
        }

        // The dialog wraps the inflated view with no buttons of its own; confirming goes through
        // the layout's button only.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    /**
     * Shared touch handler for all eighteen boxes. It shows a short toast on ACTION_DOWN only when
     * count is exactly 5, on any box whether checked or not, and returns false in every case so
     * the box still handles the touch. Whether the box then toggles depends on the clickable state
     * set by setClickFalse and setClickTrue.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(count==5) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Toast.makeText(getActivity(), "Максимальное количество категорий 5", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    /**
     * Used at the limit: every unchecked box becomes non-clickable, while checked boxes keep their
     * state so they can still be unchecked. With boxes 2, 5, 9, 12 and 17 checked, the other
     * thirteen stop responding to taps.
     */
    private void setClickFalse(){
        if(!(checkBox1.isChecked())) {
            checkBox1.setClickable(false);
        }
        if(!(checkBox2.isChecked())) {
            checkBox2.setClickable(false);
        }
        if(!(checkBox3.isChecked())) {
            checkBox3.setClickable(false);
        }
        if(!(checkBox4.isChecked())) {
            checkBox4.setClickable(false);
        }
        if(!(checkBox5.isChecked())) {
            checkBox5.setClickable(false);
        }
        if(!(checkBox6.isChecked())) {
            checkBox6.setClickable(false);
        }
        if(!(checkBox7.isChecked())) {
            checkBox7.setClickable(false);
        }
        if(!(checkBox8.isChecked())) {
            checkBox8.setClickable(false);
        }
        if(!(checkBox9.isChecked())) {
            checkBox9.setClickable(false);
        }
        if(!(checkBox10.isChecked())) {
            checkBox10.setClickable(false);
        }
        if(!(checkBox11.isChecked())) {
            checkBox11.setClickable(false);
        }
        if(!(checkBox12.isChecked())) {
            checkBox12.setClickable(false);
        }
        if(!(checkBox13.isChecked())) {
            checkBox13.setClickable(false);
        }
        if(!(checkBox14.isChecked())) {
            checkBox14.setClickable(false);
        }
        if(!(checkBox15.isChecked())) {
            checkBox15.setClickable(false);
        }
        if(!(checkBox16.isChecked())) {
            checkBox16.setClickable(false);
        }
        if(!(checkBox17.isChecked())) {
            checkBox17.setClickable(false);
        }
        if(!(checkBox18.isChecked())) {
            checkBox18.setClickable(false);
        }
    }

    /**
     * Used whenever count is below 5; it reopens every box at once rather than tracking which ones
     * setClickFalse turned off.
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

    /**
     * Unchecks all eighteen boxes. Since the listeners are attached by then, each box that was
     * checked fires its listener, which lowers count, clears its slot and reopens the boxes; boxes
     * already unchecked fire nothing. Starting from three checked boxes, count ends at 0 and all
     * slots are "".
     */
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the reset item from R.menu.category_filter_update; it appears only because onCreate
        // called setHasOptionsMenu(true).
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.category_filter_update, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.category_filter_update:
                // Unchecking first clears the in-memory slots and count through the listeners,
                // before the stored keys are deleted, so a later confirm in this dialog sees empty
                // slots and takes the clearing branch.
                setFalse();
                // Marks the list for refreshing, so onBackPressed returns the now empty slots as
                // the activity result.
                isRefreshingList="yes";

                // Each removal is applied separately. Only the current mode's slot keys and count
                // (the same key set onCreateDialog read) and "filterActive" are removed.
                SharedPreferences preferences= getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                String mode = SyvedorShareds.getTasksSearch(getActivity()) ? "work" : "executors";
                preferences.edit().remove("c1_" + mode + "_filter").apply();
                preferences.edit().remove("c2_" + mode + "_filter").apply();
                preferences.edit().remove("c3_" + mode + "_filter").apply();
                preferences.edit().remove("c4_" + mode + "_filter").apply();
                preferences.edit().remove("c5_" + mode + "_filter").apply();
                preferences.edit().remove("count_" + mode + "_category").apply();
                preferences.edit().remove("filterActive").apply();
                Toast.makeText(getActivity(), "Фильтр сброшен", Toast.LENGTH_SHORT).show();

                // The dialog stays open after a reset, and nothing is sent to the target fragment
                // here.
                return true;
            default:
                // Other menu items are left to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When the refresh flag is "yes", after a reset or an empty confirm, the slots go back as the
     * host activity's result under the plain keys "cat1" to "cat5" and "isRefresh", not the EXTRA_
     * constants used by sendResult. Otherwise the activity finishes with no result set by this
     * code. The host activity is finished in both cases.
     */
    @Override
    public void onBackPressed() {
        if(isRefreshingList.equals("yes")) {
            Intent i = new Intent();

            i.putExtra("cat1", cat1);
            i.putExtra("cat2", cat2);
            i.putExtra("cat3", cat3);
            i.putExtra("cat4", cat4);
            i.putExtra("cat5", cat5);
            i.putExtra("isRefresh", isRefreshingList);

            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }else{
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        // The superclass call dismisses the dialog, so the dismiss message has to be cleared
        // before this line runs.
        super.onDestroyView();
    }
}
