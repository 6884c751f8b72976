/*
 * A dialog that lists regions from a local SQLite table and filters them by the text typed into a
 * search field. onCreateDialog opens the database through startDB and starts getRegionsFromDB.
 * That task reads every row, sorted by title without regard to case, into RegionModel objects.
 * onPostExecute then builds RegionAdapter and applies the current search text. Tapping a row
 * passes the region's title and id to the target fragment and removes the dialog.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.noDisplayMethods.RegionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegionAddress2Fragment extends DialogFragment{

    private RecyclerView recyclerView;
    private String[] mRegionsArray;
    private SyvedorBaseHelper syvedorBaseHelper;
    private SQLiteDatabase mSQLiteDatabase;
    public static final String EXTRA_REGION_TITLE =
            "RegionAddress2Fragment_region_title";
    public static final String EXTRA_REGION_ID =
            "RegionAddress2Fragment_region_id";

    private static final String ARG_COUNTRY1 = "region1";
    private String regionS, mCountryId;
    private EditText mRegionSearch;
    private RegionAdapter regionAdapter;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // This changes the host activity's window, not the dialog's window, which is created later
        // in onCreateDialog.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_region_address2, null);

        // An exception anywhere while wiring the views is only printed. The dialog is still built
        // from the inflated view, possibly without a list or a working search.
        try {

            recyclerView = view.findViewById(R.id.fragment_region_2_rec_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            mRegionSearch = view.findViewById(R.id.fragment_region_list_work_address_search);
            // The database helper must exist before the load task runs, since the task reads
            // syvedorBaseHelper.
            startDB();
            new getRegionsFromDB().execute();
            mRegionSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // regionAdapter is assigned only in onPostExecute; text typed before the load
                    // has finished is applied there.
                    if (regionAdapter != null) {
                        regionAdapter.filter(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Focus goes to the search field so that typing starts filtering straight away.
            mRegionSearch.requestFocus();


        } catch (Exception e) {
            e.printStackTrace();
        }


        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    /**
     * Collects the rows into regionModels on a worker thread. The result type is unused and the
     * method returns null, so onPostExecute reads the field instead.
     */
    private class getRegionsFromDB extends AsyncTask<String, Void, ArrayList> {

        List<RegionModel> regionModels;

        @Override
        protected ArrayList doInBackground(String... params) {
            try {
                regionModels = new ArrayList<>();
                // If the database cannot be opened, the exception is caught below, regionModels
                // stays empty, and the dialog shows an empty list.
                mSQLiteDatabase = syvedorBaseHelper.getWritableDatabase();
                Cursor mCursor;
                if (mSQLiteDatabase != null) {

                    // Reads every column of every row, ordered by title_ru without regard to case,
                    // so "a" and "B" sort as they would alphabetically.
                    mCursor = mSQLiteDatabase.query("regions_2", null, null, null, null, null, "title_ru Collate NOCASE");
                } else {
                    mCursor = null;
                }
                if (mCursor != null) {
                    // On an empty table moveToFirst fails, isAfterLast is true, and the do-while
                    // loop is skipped. The cursor is still closed.
                    mCursor.moveToFirst();
                    if (!mCursor.isAfterLast()) {
                        do {
                            // getColumnIndex returns -1 for a missing column, and getString then
                            // throws. The catch below stops the loop, and the rows read so far are
                            // kept.
                            String title = mCursor.getString(mCursor.getColumnIndex("title_ru"));
                            String id_region = mCursor.getString(mCursor.getColumnIndex("region_id"));
                            RegionModel regionModel = new RegionModel();
                            regionModel.setRegionId(id_region);
                            regionModel.setRegionName(title);

                            regionModels.add(regionModel);
                        } while (mCursor.moveToNext());
                    }
                    mCursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {

            // The dialog may already be closed when the load finishes. With no activity, the
            // adapter is never set.
            if (getActivity() != null) {
                regionAdapter = new RegionAdapter(regionModels);
                // Applies any text typed while the load was running, since the text watcher
                // ignored it until now.
                regionAdapter.filter(mRegionSearch.getText().toString());

                recyclerView.setAdapter(regionAdapter);

            }
        }

    }


    /**
     * filterList is a full copy of all regions and never changes. mRegions is the currently
     * visible subset, and each filter call replaces it with a new list.
     */
    private class RegionAdapter extends RecyclerView.Adapter<RegionHolder> {
        private List<RegionModel> mRegions;
        List<RegionModel> filterList;

        RegionAdapter(List<RegionModel> regionModels) {
            mRegions = regionModels;

            filterList = new ArrayList<>();
            filterList.addAll(mRegions);
        }

        @Override
        public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_region, parent, false);
            return new RegionHolder(view);
        }

        @Override
        public void onBindViewHolder(RegionHolder holder, int position) {
            // Reads from the filtered list, so row positions refer to the current search result.
            RegionModel regionModel = mRegions.get(position);
            holder.bindRegion(regionModel);
        }

        @Override
        public int getItemCount() {
            return mRegions.size();
        }

        /**
         * Matches a lowercase substring anywhere in the name. For example, typing "Ka" becomes
         * "ka" and keeps every name whose lowercase form contains "ka". Empty text restores every
         * region.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            mRegions = new ArrayList<>();
            if (charText.length() == 0) {
                mRegions.addAll(filterList);
            } else {
                for (RegionModel region : filterList) {
                    if (region.getRegionName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mRegions.add(region);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only the visible list is emptied. filterList is kept, so the next filter call fills the
         * list again.
         */
        public void clearData() {
            mRegions.clear(); // clear list
            regionAdapter.notifyDataSetChanged(); // let your adapter know about the changes and reload view.
        }
    }

    private class RegionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mRegionName;
        private RegionModel mRegion;

        RegionHolder(View itemView) {
            super(itemView);
            mRegionName = itemView.findViewById(R.id.list_item_region_title);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        void bindRegion(RegionModel regionModel) {
            mRegion = regionModel;
            mRegionName.setText(regionModel.getRegionName());
        }

        @Override
        public void onClick(View v) {

            // The result is delivered before the fragment is removed. Any exception, such as a
            // missing activity, is printed and the dialog stays open.
            try {
                sendResult(Activity.RESULT_OK, mRegion.getRegionName(), mRegion.getRegionId());
                getActivity().getSupportFragmentManager().beginTransaction().remove(RegionAddress2Fragment.this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface setRegionName {
        void settingRegionName(String countryName);
    }

    /**
     * Calls onActivityResult on the target synchronously. Without a target fragment nothing is
     * delivered, but the row click still removes the dialog.
     */
    private void sendResult(int resultCode, String region_title, String region_id) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_REGION_TITLE, region_title);
        intent.putExtra(EXTRA_REGION_ID, region_id);


        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * create_db and open are called in that order before any query. The load task then asks the
     * helper for its database.
     */
    private void startDB() {
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");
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
