/*
 * Shows a searchable list of region titles for the country id passed to newInstance, as a dialog
 * fragment. onCreateDialog opens the database helper and starts getRegionsFromDB. That task reads
 * the matching titles off the main thread, then builds the adapter on the main thread. Typing in
 * the search field filters that adapter. Tapping a row hands the title to the target fragment
 * through sendResult, then removes this fragment. The instance is retained across configuration
 * changes, and onDestroyView keeps the dialog's dismissal from removing it.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;

import java.util.ArrayList;

public class RegionAddressFragment extends DialogFragment {
    /**
     * Key under which sendResult puts the chosen title in the result Intent, so the target
     * fragment reads it from the Intent it gets in onActivityResult.
     */
    public static final String EXTRA_REGION_TITLE =
            "RegionListWorkAddressFragment_region_title";

    /**
     * Argument key written by newInstance and read back in onCreateDialog.
     */
    private static final String ARG_COUNTRY1 = "region1";

    private String mCountryId;

    /**
     * Replaced with a new list on each run of the background query, and returned from it as the
     * task's result.
     */
    private ArrayList<String> regions;
    private EditText mRegionSearch;
    /**
     * Stays null until onPostExecute runs, so text typed before the list loads makes the filter
     * call throw a NullPointerException, which onTextChanged catches and prints.
     */
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    private String[] mRegionsArray;
    private String regionS;

    private SQLiteDatabase mSQLiteDatabase;
    private SyvedorBaseHelper syvedorBaseHelper;

    /**
     * Callback type for passing a region name on; the held reference is cleared in onDetach.
     */
    public interface setRegionName{
        void settingRegionName(String regionNameS);
    }
    private setRegionName mSetRegionName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSetRegionName = null;
    }

    /**
     * The country id goes into the arguments Bundle, so it is still there when the fragment is
     * recreated; onCreateDialog casts it back to String.
     */
    public static RegionAddressFragment newInstance(String countryId) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_COUNTRY1, countryId);
        RegionAddressFragment fragment = new RegionAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, which the dismiss
        // handling in onDestroyView depends on.
        this.setRetainInstance(true);

        // Sets the gravity of the host activity's window to the top, not the gravity of the
        // dialog's own window.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_region_list_work_address, null);
        // Any exception during setup is printed, and the dialog is still built around the view in
        // whatever state was reached.
        try {
            mListView = (ListView) view.findViewById(R.id.fragment_region_list_work_address_list);
            mRegionSearch = (EditText) view.findViewById(R.id.fragment_region_list_work_address_search);

            // Must run before the task starts, because doInBackground reads the helper field that
            // startDB assigns.
            startDB();

            mCountryId = (String) getArguments().getSerializable(ARG_COUNTRY1);
            // The list shows nothing until the task's onPostExecute attaches the adapter.
            new getRegionsFromDB().execute(mCountryId);

            mRegionSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                    // When user changed the Text
                    try {
                        // ArrayAdapter filtering runs asynchronously and keeps items whose text,
                        // or a word in it, starts with the typed text, ignoring case.
                        RegionAddressFragment.this.mAdapter.getFilter().filter(cs);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // Goes through the adapter, so while a filter is active the position refers to
                    // the filtered rows, not the full list.
                    String region_title = mListView.getItemAtPosition(position).toString();
                    // Sends the result before the removal below; sendResult does nothing when no
                    // target fragment is set.
                    RegionAddressFragment.this.sendResult(Activity.RESULT_OK, region_title);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(RegionAddressFragment.this).commit();
                }
            });
            // The dialog has no buttons, so it closes through a row tap or the usual back or
            // outside-touch dismissal.
            mRegionSearch.requestFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

    }

    //запускаем базу данных
    private void startDB(){
        new SyvedorBaseHelper(getActivity());
        // This is the helper the background query reads from; create_db and then open are called
        // on it before the task starts.
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");
    }


    //достаем из DB регионы
    private class getRegionsFromDB extends AsyncTask<String, Void, ArrayList> {

        /**
         * Runs on a worker thread with params[0] as the country id. It returns the title_ru of
         * every region row with that country_id, sorted with NOCASE collation, so "abc" sorts
         * before "Abd". On an exception it returns the titles added so far.
         */
        @Override
        protected ArrayList doInBackground(String... params) {
            try {
                String value = params[0];
                // The id is bound through the ? placeholder rather than pasted into the SQL text.
                String selection = "country_id" + "=?";//выборка
                String[] selectionArgs = {value};

                System.out.println(">>>> fillRegions()" + value);

                regions = new ArrayList<>();

                mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();

                // If no readable database is returned, the cursor stays null and an empty list
                // comes back.
                Cursor cursor = null;
                if (mSQLiteDatabase != null) {
                    cursor = mSQLiteDatabase.query("regions", null, selection, selectionArgs, null, null,
                            "title_ru" + " Collate NOCASE");
                }

                if (cursor != null) {
                    // On an empty result, moveToFirst leaves the cursor after the last row, so the
                    // loop below is skipped.
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        do {
                            String title = cursor.getString(cursor.getColumnIndex("title_ru"));
                            String id = cursor.getString(cursor.getColumnIndex("region_id"));
                            String country_id = cursor.getString(cursor.getColumnIndex("country_id"));
                            regions.add(title);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return regions;
        }

        @Override
        protected void onPostExecute(ArrayList s) {
            // Skips building the adapter if the fragment was detached or lost its activity while
            // the query ran, since the adapter needs a Context.
            if (getActivity() != null && isAdded()) {
                // The raw list holds only the title strings added in doInBackground, so the copy
                // into String[] fits.
                mRegionsArray = (String[])s.toArray( new String[s.size()] );
                mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mRegionsArray);
                mListView.setAdapter(mAdapter);

            }
        }

    }

    /**
     * Passes the target's own request code back, so the target can tell which request this result
     * answers.
     */
    private void sendResult(int resultCode, String region){
        if ( getTargetFragment() == null ){
            return;
        }

        Intent intent = new Intent()
                .putExtra(EXTRA_REGION_TITLE, region);

        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, intent);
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
