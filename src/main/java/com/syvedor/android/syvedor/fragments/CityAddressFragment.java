/*
 * Shows a dialog for picking a city by typing part of its name. Each edit that leaves more than
 * one character starts a SetCitiesCabinet task, which posts the text and mObjectId to the city
 * search service and turns the JSON "items" into VkCities rows. Its onPostExecute swaps in a new
 * CityAdapter. Tapping a row sends the city's country, region, city and area to the target
 * fragment through onActivityResult and removes this fragment. The SQLite helper is opened when
 * the dialog is built and closed in onDestroyView, and SetCitiesWork and getCountryId query it
 * from the background thread or the caller's thread. SetCitiesWork builds a whole region's city
 * list, either from paged server requests or from the local "cities" table.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.noDisplayMethods.CountingRequestBody;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.VkCities;
import com.syvedor.android.syvedor.noDisplayMethods.VkCitiesLab;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results go only to a target fragment set by the caller; without one, picking a city just removes
 * the dialog. The EXTRA_ constants below are the keys that fragment reads from the Intent, and
 * every value stored under them is a String taken from the picked VkCities.
 */
public class CityAddressFragment extends DialogFragment {



    /**
     * Key for the picked city's country id, copied from VkCities.getCountryId when a row is
     * tapped.
     */
    public static final String EXTRA_COUNTRY_ID =
            "CityAddressFragment_country_id";
    public static final String EXTRA_COUNTRY_TITLE =
            "CityAddressFragment_country_title";
    public static final String EXTRA_REGION_ID =
            "CityAddressFragment_region_id";
    public static final String EXTRA_REGION_TITLE =
            "CityAddressFragment_region_title";
    public static final String EXTRA_CITY_TITLE =
            "CityAddressFragment_city_title";
    /**
     * Key for the picked city's id; the companion EXTRA_CITY_TITLE carries the display name from
     * the same row.
     */
    public static final String EXTRA_CITY_ID =
            "CityAddressFragment_city_id";
    /**
     * Key for the text shown in the row's second line: for search results it is the region title,
     * plus ", " and the area when there is one.
     */
    public static final String EXTRA_AREA =
            "CityAddressFragment_area";




    /**
     * Reassigned by every local query from syvedorBaseHelper; the background tasks and
     * getCountryId all overwrite this one shared field rather than holding their own reference.
     */
    public SQLiteDatabase mSQLiteDatabase;


    private static final String TAG = "CityListWorkAddress";
    /**
     * Argument key holding the id passed to newInstance; it is read back into mObjectId and sent
     * as country_id by the city search.
     */
    private static final String ARG_OBJECT_ID = "city1";

    private View mCityFormView;
    private RecyclerView mCityRecyclerView;
    private EditText mEditTextSearch;
    /**
     * Points at the adapter from the most recent finished task; onResume sets it to null while the
     * RecyclerView keeps showing whatever adapter it already has.
     */
    private CityAdapter mAdapter;

    /**
     * A null entry in the adapter's list is drawn with the loading layout (VIEW_TYPE_LOADING);
     * every other entry is a city row (VIEW_TYPE_ITEM).
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Opened in onCreateDialog and closed in onDestroyView, so the local queries only work between
     * those two calls.
     */
    private SyvedorBaseHelper syvedorBaseHelper;

    /**
     * Read from the arguments in onCreateDialog; SetCitiesCabinet sends it as country_id, and
     * getCountryId matches it against region_id.
     */
    private String mObjectId;
    /**
     * Starts as null and is only filled in by getCountryId, which returns it.
     */
    private String mCountryID;

    /**
     * The id is stored with putSerializable and read back with a String cast. The caller must
     * still call setTargetFragment on the result for a pick to reach anyone.
     */
    public static CityAddressFragment newInstance(String id_object) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT_ID, id_object);
        CityAddressFragment fragment = new CityAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mObjectId, syvedorBaseHelper and mAdapter
        // survive a rotation.
        setRetainInstance(true);
        // Starts the crash reporting kit from the hosting activity every time the fragment is
        // created.
        Fabric.with(getActivity(), new Crashlytics());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the AlertDialog built below provides the container;
        // the root element's layout params are therefore not applied.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_city_list_work_address, null);
        mCityFormView = v.findViewById(R.id.city_form);
        mCityRecyclerView = v.findViewById(R.id.fragment_city_list_work_address_search_recycler);
        // A vertical list; each finished search replaces its adapter as a whole.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mCityRecyclerView.setLayoutManager(linearLayoutManager);


        mEditTextSearch = v.findViewById(R.id.fragment_city_list_work_address_search);

        // Without arguments mObjectId stays null, and the search request then has no country_id
        // to send.
        if (getArguments() != null) {
            mObjectId = (String) getArguments().getSerializable(ARG_OBJECT_ID);
        }

        new SyvedorBaseHelper(getActivity());

        // create_db runs before open, and both run before any background task can query the
        // helper. onDestroyView closes this instance when the view goes away.
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.

                open();


        // Every keystroke may start a search, so this listener drives the whole dialog.
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                try {
                    // Example: typing "М" starts nothing; typing "Мо" or a longer text starts one
                    // task per change. Going back down to one character starts no task, so the
                    // previous results stay on screen. Because AsyncTask.execute runs tasks one
                    // after another, the result for the latest text is applied last.
                    if (s.length() > 1) {
                        String query = String.valueOf (s);
                        new SetCitiesCabinet ().execute(query);
                    }
                } catch (Exception e) {
                    // Errors from creating or starting the task are only printed; the list keeps
                    // its current contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the empty text set by a row tap, so the list
                // is made visible even before any result arrives.
                mCityRecyclerView.setVisibility (View.VISIBLE);
            }
        });

        // Focus is requested first so showKeyboard gets a focused view to open the soft input for.
        mEditTextSearch.requestFocus();
        showKeyboard(mEditTextSearch, getActivity());

        // The dialog has only the custom view and no buttons; it closes by back or outside touch,
        // or when a row tap removes the fragment.
        return new AlertDialog.Builder(getActivity ())
                .setView (v)
                .create ();



    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the field reference and clears the shared VkCitiesLab store on each resume; the
        // RecyclerView still holds its adapter until the next search result replaces it.
        mAdapter = null;
        VkCitiesLab.ClearCitiesLab();
        Log.d("Resume", "DONE");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("Stop", "DONE");
    }

    /**
     * Runs on rotation and on final removal, so the helper is closed both times and reopened when
     * the dialog is built again.
     */
    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
        // Closes the helper opened in onCreateDialog, which opens a new one each time the dialog
        // is built again.
        syvedorBaseHelper.close();
    }



    /**
     * The call to onActivityResult is direct and synchronous, so the target sees the result before
     * the fragment removal in CityHolder.onClick is committed.
     */
    private void sendResult(int resultCode, String country_id, String country_title, String region_id,
                            String region_title, String city_title, String city_id, String area) {

        // Without a target fragment the result is dropped quietly and the caller's row click still
        // removes the dialog.
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_COUNTRY_ID, country_id);
        i.putExtra(EXTRA_COUNTRY_TITLE, country_title);
        i.putExtra(EXTRA_REGION_ID, region_id);
        i.putExtra(EXTRA_REGION_TITLE, region_title);
        i.putExtra(EXTRA_CITY_TITLE, city_title);
        i.putExtra(EXTRA_CITY_ID, city_id);
        i.putExtra(EXTRA_AREA, area);

        // The request code is the one passed with setTargetFragment; the result code here is
        // always RESULT_OK, which is the only value onClick passes.
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * One city row. It keeps the bound VkCities so the click handler can send all of its fields.
     */
    private class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VkCities mCity;

        private TextView mCityName;
        private TextView mAreaName;

        CityHolder(View view) {
            super (view);
            // The whole row is the click target, not only the two text views.
            view.setOnClickListener (this);
            mCityName = (TextView) view.findViewById (R.id.work_address_city_name);
            mAreaName = (TextView) view.findViewById (R.id.work_address_area_name);
            view.setClickable (true);
        }

        /**
         * Called by onBindViewHolder whenever the holder is reused for another position, so mCity
         * always matches the text on screen.
         */
        void bindCity(VkCities w) {
            mCity = w;
            mCityName.setText (mCity.getCityName ());
            mAreaName.setText (mCity.getArea ());
        }

        @Override
        public void onClick(View view) {

            try {
                mEditTextSearch.setText ("");
                sendResult (Activity.RESULT_OK, mCity.getCountryId (),
                        mCity.getCountryName (), mCity.getRegionId (), mCity.getRegionName (), mCity.getCityName (), mCity.getCityId (), mCity.getArea ());
                getActivity ().getSupportFragmentManager ().beginTransaction ().remove (CityAddressFragment.this).commit ();
            } catch (Exception e) {
                e.printStackTrace ();
            }

        }
    }

    /**
     * mVkCities is the list on screen; filterList is a separate copy of the items given to the
     * constructor, from which filter rebuilds the display.
     */
    private class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private List<VkCities> mVkCities;
        private List<VkCities> filterList;

        CityAdapter(List<VkCities> vkCities) {
            mVkCities = vkCities;
            filterList = new ArrayList<>();
            // Copying rather than aliasing keeps filterList intact when clearData empties
            // mVkCities in place or filter replaces it.
            filterList.addAll(mVkCities);
        }

        @Override
        public int getItemViewType(int position) {
            // Only a null entry selects the loading view, so a list without nulls shows city rows
            // only.
            return mVkCities.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the two known ones, or an inflation error, ends in a null
            // holder.
            try {
                if (viewType == VIEW_TYPE_ITEM) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_city_work, parent, false);
                    return new CityHolder(view);

                } else if (viewType == VIEW_TYPE_LOADING) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                    return new LoadingViewHolder(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder type chosen in onCreateViewHolder decides the binding; loading rows only
            // get their progress bar set to indeterminate.
            if (holder instanceof CityHolder) {
                VkCities vkCity = mVkCities.get(position);
                ((CityHolder) holder).bindCity(vkCity);
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return mVkCities == null ? 0 : mVkCities.size();
        }


        /**
         * Matches case-insensitively in the default locale, as a substring of the city name.
         * Example: with filterList ["Москва", "Мытищи"], "МЫ" becomes "мы" and the display holds
         * only "Мытищи"; an empty string restores all items. Each call builds a new list, so
         * earlier filters never narrow later ones.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            mVkCities = new ArrayList<>();
            if (charText.length() == 0) {
                mVkCities.addAll(filterList);
            } else {

                for (VkCities city : filterList) {

                    if (city.getCityName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mVkCities.add(city);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Empties the displayed list in place; filterList keeps its copy, so filter("") would
         * bring the items back.
         */
        public void clearData() {
            mVkCities.clear();
            mAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Row shown for null entries; it holds only the progress bar found in layout_loading_item.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }


    /**
     * Builds the full city list of one region. params[0] is the country id and params[1] is the
     * region id. With fewer than two params both try blocks fail, and the result is an empty list.
     */
    private class SetCitiesWork extends AsyncTask<String, Integer, List<VkCities>> {

        @Override
        protected List<VkCities> doInBackground(String... params) {
            List<VkCities> citiesList = new ArrayList<>();
            try {
                String countryID = params[0];
                String regionID = params[1];

                // Falls back to the temporary user id when no user id is stored; the result is
                // sent as id_users with the first request.
                String userId = SyvedorShareds.getUserId(getActivity());
                if (userId == null) {
                    userId = SyvedorShareds.getTempUserId(getActivity());
                }
                // Regions listed here are read from the local database below
                if (regionID.equals("1053480")) {
                } else if (regionID.equals("1045244") || regionID.equals("1000236") || regionID.equals("1011109") || regionID.equals("1015702") || regionID.equals("1032084") || regionID.equals("1037344") || regionID.equals("1069004") || regionID.equals("1086468")
                        || regionID.equals("1097508") || regionID.equals("1105465") || regionID.equals("1130218") || regionID.equals("1138534")) {


                } else {


                    // Only region ids outside the lists above reach the server; for those ids the
                    // local-table blocks further down add nothing.
                    OkHttpClient client = new OkHttpClient();
                    Response response = null;
                    Log.d("OKHTTP3", "startDownloadinпCities");

                    // The value sent as "limit" is 0 for the first request and 1000, 2000 and so
                    // on for the following ones.
                    FormBody.Builder formBuilder = new FormBody.Builder()
                            .add("country_id", countryID)
                            .add("region_id", regionID)
                            .add("id_users", userId)
                            .add("limit", "0");
                    RequestBody bodyWrite = formBuilder.build();
                    // The wrapper gets an empty listener, so upload progress is counted but never
                    // reported.
                    CountingRequestBody countingRequestBody = new CountingRequestBody(bodyWrite, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {

                        }
                    });
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://backend.example/app/get_cities.php"))
                            .post(countingRequestBody)
                            .build();
                    try {
                        response = client.newCall(request).execute();
                        // Reads the whole body into memory before it is parsed.
                        String stringResponse = response.body().string();

                        Log.e(TAG, stringResponse);

                        JSONObject jsonBody = new JSONObject(stringResponse);
                        response.close();

                        JSONObject jsonResponse = jsonBody.getJSONObject("response");

                        // count is the server's total for the region and decides how many more
                        // requests follow; the first page is parsed regardless of it.
                        int count = jsonResponse.getInt("count");

                        Log.d("coun", String.valueOf (count));
                        Log.d("jsonBody", jsonBody.toString());
                        JSONArray cities = jsonResponse.getJSONArray("items");

                        VkCities city = new VkCities();
                        for (int i = 0; i < cities.length(); i++) {
                            JSONObject cityObject = cities.getJSONObject(i);
                            String cityId = cityObject.getString("city_id");
                            String cityName = cityObject.getString("city_ru");
                            // Cities without "area_ru" get an empty area instead of failing the
                            // parse; a missing "city_id" or "city_ru" throws and ends the whole
                            // download.
                            String area = "";

                            if (cityObject.has("area_ru")) {
                                area = cityObject.getString("area_ru");
                            }

                            city = new VkCities();
                            city.setCityName(cityName);
                            city.setCityId(cityId);
                            city.setArea(area);
                            citiesList.add(city);
                        }

                        // The server returns at most 1000 cities per request
                        if (count > 1000) {

                            // Example: count 2500 gives i = 1000 and then 2000, so two more
                            // requests for three in all. Count 1000 or less sends no more
                            // requests.
                            for (int i = 1000; i < count; i=i+1000) {

                                String k = Integer.toString(i);
                                Log.d("zz", k);

                                try {
                                    client = new OkHttpClient();
                                    Log.d("OKHTTP3", "startDownloadingComments");

                                    // Unlike the first request, these send no id_users.
                                    formBuilder = new FormBody.Builder()
                                            .add("country_id", countryID)
                                            .add("region_id", regionID)
                                            .add("limit", k);
                                    RequestBody bodyWrite1 = formBuilder.build();
                                    CountingRequestBody countingRequestBody1 = new CountingRequestBody(bodyWrite1, new CountingRequestBody.Listener() {
                                        @Override
                                        public void onRequestProgress(long bytesWritten, long contentLength) {

                                        }
                                    });

                                    request = new Request.Builder()
                                            .url(SyvedorConst.url("https://backend.example/app/get_cities.php"))
                                            .post(countingRequestBody1)
                                            .build();

                                    // Each page uses a fresh client and reads its body directly
                                    // from the call.
                                    String stringResponse1 = client.newCall(request).execute().body().string();

                                    Log.e(TAG, stringResponse1);

                                    jsonBody = new JSONObject(stringResponse1);
                                    response.close();

                                    jsonResponse = jsonBody.getJSONObject("response");

                                    Log.d("jsonBody1", jsonBody.toString());
                                    cities = jsonResponse.getJSONArray("items");

                                    for (int m = 0; m < cities.length(); m++) {
                                        JSONObject cityObject = cities.getJSONObject(m);
                                        String cityId = cityObject.getString("city_id");
                                        String cityName = cityObject.getString("city_ru");
                                        String area = "";

                                        if (cityObject.has("area_ru")) {
                                            area = cityObject.getString("area_ru");

                                        }

                                        city = new VkCities();
                                        city.setCityName(cityName);
                                        city.setCityId(cityId);
                                        city.setArea(area);

                                        citiesList.add(city);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This second phase runs for every region id, whatever happened above, and adds rows
            // only for the ids it matches.
            try {
                String regionID = params[1];
                // For this id a fixed entry named "Москва" with id "1" goes first, ahead of the
                // table rows.
                if (regionID.equals("1053480")) {
                    Log.e(TAG, "Москва");
                    VkCities moscowRegion = new VkCities();
                    moscowRegion.setCityId("1");
                    moscowRegion.setCityName("Москва");
                    citiesList.add(moscowRegion);
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1053480"
                    };

                    // Every table block selects all columns of "cities" where region_id equals the
                    // id, with no ordering, so rows come back in table order.
                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    // Walks every row. Each one becomes a VkCities with name, id and area only; a
                    // NULL area_ru comes back from the cursor as null.
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    // Closed after the walk; an exception thrown earlier in this try skips the
                    // close and the remaining blocks.
                    cursor.close();
                }


                // For this id a fixed entry named "Санкт-Петербург" with id "2" is added before
                // the table rows below.
                if (regionID.equals("1045244")) {
                    VkCities spb =new VkCities();
                    spb.setCityId("2");
                    spb.setCityName("Санкт-Петербург");
                    citiesList.add(spb);

                }

                // Second check of the same id: loads that region's rows after the fixed entry.
                if (regionID.equals("1045244")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1045244"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }

                    cursor.moveToFirst();

                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    cursor.close();


                }

                // Same table lookup for the next id from the local list; this id gets no fixed
                // leading entry.
                if (regionID.equals("1000236")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1000236"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    cursor.close();


                }

                // Table lookup for another listed id, with the same row mapping as above.
                if (regionID.equals("1011109")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1011109"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    cursor.close();


                }

                // Table lookup for another listed id; the rows are appended after whatever the
                // list already holds.
                if (regionID.equals("1015702")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1015702"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    cursor.close();


                }

                // Table lookup for another listed id.
                if (regionID.equals("1032084")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1032084"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    cursor.close();


                }


                // Table lookup for another listed id.
                if (regionID.equals("1037344")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1037344"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }

                    cursor.close();


                }

                // Table lookup for another listed id.
                if (regionID.equals("1069004")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1069004"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();


                    }
                    cursor.close();
                }

                // Table lookup for another listed id.
                if (regionID.equals("1086468")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1086468"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }
                    cursor.close();

                }

                // Table lookup for another listed id.
                if (regionID.equals("1097508")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1097508"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();


                    }
                    cursor.close();
                }

                // Table lookup for another listed id.
                if (regionID.equals("1105465")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1105465"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }
                    cursor.close();
                }

                // Table lookup for another listed id.
                if (regionID.equals("1130218")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1130218"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();

                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }
                    cursor.close();
                }

                // Last table lookup, for the final id in the local list.
                if (regionID.equals("1138534")) {
                    String select = "region_id" + "=?";    // по условию
                    String[] selectArgs = new String[]{
                            "1138534"
                    };

                    mSQLiteDatabase = syvedorBaseHelper.getReadableDatabase();
                    Cursor cursor = null;
                    if (mSQLiteDatabase != null) {
                        cursor = mSQLiteDatabase.query("cities",    // таблица
                                null,    // колонки (все)
                                select,    // условие
                                selectArgs,    // аргументы условия
                                null,    // группировка
                                null,    // условие фильтрации
                                null);    // порядок сортировки

                    }


                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

                        String cityName = cursor.getString(cursor.getColumnIndex ("city_ru"));
                        String cityID = cursor.getString(cursor.getColumnIndex ("city_id"));
                        String area = cursor.getString(cursor.getColumnIndex ("area_ru"));
                        VkCities vkCity = new VkCities();
                        vkCity.setCityName(cityName);
                        vkCity.setCityId(cityID);
                        vkCity.setArea(area);
                        citiesList.add(vkCity);
                        cursor.moveToNext();

                    }
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns whatever was gathered, possibly partial or empty; errors never reach
            // onPostExecute.
            return citiesList;
        }

        @Override
        protected void onPostExecute(List<VkCities> citiesList) {

            try {

                Log.e("citiesSize", String.valueOf(citiesList.size()));

                // Runs on the UI thread. A new adapter replaces the old one, so any filter applied
                // to the previous list is lost.
                mAdapter = new CityAdapter(citiesList);
                mCityRecyclerView.setAdapter(mAdapter);
                Log.d("updateADAPTER", "DONE");
                getActivity ();

                // Focus goes back to the search box so typing can go on right after the list
                // updates.
                mEditTextSearch.requestFocus();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Empties the current adapter's list; while mAdapter is null, as after onResume until a task
     * finishes, this throws NullPointerException.
     */
    private void updateCitiesList() {
        mAdapter.clearData();
    }


    /**
     * The given view is used when there is one; otherwise the activity window's focused view is
     * used. With neither, nothing is shown.
     */
    public static void showKeyboard(View focus, Activity activity) {
        if (focus == null) {
            focus = activity.getWindow().getCurrentFocus();
        }
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Flag 0 asks for the soft input without the explicit or implicit flags.
                imm.showSoftInput(focus, 0);
            }
        }
    }




    /**
     * Looks up the country of the region whose id is mObjectId in the "regions" table. With
     * several rows the last one wins; with none, or on error, the previous mCountryID is returned,
     * which is null at first.
     */
    private String getCountryId() {
        try {
            String select = "region_id" + "=?";
            String[] selectArgs = new String[]{mObjectId};

            // The lookup itself only reads; the helper is used on the caller's thread.
            mSQLiteDatabase = syvedorBaseHelper.getWritableDatabase();
            Cursor cursor = null;
            if (mSQLiteDatabase != null) {
                cursor = mSQLiteDatabase.query("regions",    // таблица
                        null,    // колонки (все)
                        select,    // условие
                        selectArgs,    // аргументы условия
                        null,    // группировка
                        null,    // условие фильтрации
                        null);    // порядок сортировки

            }

            // The loop overwrites mCountryID for each matching row, which gives the last-row-wins
            // result.
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                String countryId = cursor.getString(cursor.getColumnIndex("country_id"));
                Log.d("countryID", countryId);
                mCountryID = countryId;
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCountryID;
    }

    /**
     * Searches cities by name within the country in mObjectId. Unlike SetCitiesWork it fills
     * region and country on each city, so a pick returns every extra.
     */
    private class SetCitiesCabinet extends AsyncTask<String, Integer, List<VkCities>> {

        @Override
        protected List<VkCities> doInBackground(String... params) {
            List<VkCities> citiesList = new ArrayList<>();
            try {

                // A missing user id only triggers the temporary id lookup; neither value is sent
                // with this search.
                if (SyvedorShareds.getUserId(getActivity()) == null) {
                    SyvedorShareds.getTempUserId(getActivity());
                }
                String q = params[0];
                Log.e("q", q);
                // With mObjectId null, this logging and the form builder below throw, and the
                // outer catch returns an empty list.
                Log.e("id", mObjectId);


                OkHttpClient client = new OkHttpClient();
                // The form sends the country id from the arguments, the typed text as q, and a
                // fixed version field.
                RequestBody formBody = new FormBody.Builder()
                        .add("country_id", mObjectId)
                        .add("q", q)
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()

                        .url(SyvedorConst.url("https://backend.example/api/search_cities.php"))
                        .post(formBody)
                        .build();
                // A network or parse failure inside keeps the cities added so far, so a bad entry
                // midway gives a partial list.
                try {
                    Response response = client.newCall(request).execute();
                    String stringResponse = response.body().string();
                    Log.e(TAG, stringResponse);
                    // The body is already held as a string, so closing here loses nothing.
                    response.close();

                    JSONObject jsonBody = new JSONObject(stringResponse);
                    // Here "items" sits at the top level of the JSON, unlike the "response"
                    // wrapper that SetCitiesWork reads.
                    JSONArray cities = jsonBody.getJSONArray ("items");

                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject cityObject = cities.getJSONObject(i);
                        String cityId = cityObject.getString("city_id");
                        String cityName = cityObject.getString("city_ru");
                        String countryId = cityObject.getString("country_id");
                        String area = "";

                        if (cityObject.has("area_ru")) {
                            area = cityObject.getString("area_ru");
                        }

                        // region_ru and region_id are required; a result lacking either throws and
                        // stops the loop at that entry.
                        String regionTitle = cityObject.getString ("region_ru");
                        String regionId = cityObject.getString ("region_id");

                        // Example: region "Region A" with area "District B" shows "Region A,
                        // District B"; with an empty area it shows just "Region A".
                        String areaWithRegion;
                        if (!TextUtils.isEmpty (area)){
                            areaWithRegion = regionTitle + ", " + area;
                        } else {
                            areaWithRegion = regionTitle;
                        }


                        VkCities city = new VkCities();
                        city.setCityName(cityName);
                        city.setCityId(cityId);
                        city.setArea(areaWithRegion);
                        city.setRegionId(regionId);
                        city.setRegionName(regionTitle);
                        city.setCountryId(countryId);
                        // The country name comes from the local id table in getCountryName, not
                        // from the server.
                        city.setCountryName (getCountryName (countryId));

                        citiesList.add(city);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return citiesList;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * The adapter is replaced even when the list is empty, so a search with no matches clears
         * the rows on screen.
         */
        @Override
        protected void onPostExecute(List<VkCities> citiesList) {

            try {
                Log.e("citiesSize", String.valueOf(citiesList.size()));

                mAdapter = new CityAdapter (citiesList);
                mCityRecyclerView.setAdapter (mAdapter);
                Log.d("updateADAPTER", "DONE");
                mEditTextSearch.requestFocus();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Maps a fixed set of country ids, "1", "2", "3", "4", "6" and "18", to Russian-language
     * names. Any other id, such as "5", gives an empty string. A null id would throw, since switch
     * on a String calls hashCode; the search task always passes a string from getString.
     */
    private String getCountryName(String id) {
        String country = "";
        switch (id) {

            // The default case comes first, but a switch picks by value, so its position does not
            // change any result.
            default:
                break;
            case "1":
                country = "Россия";
                break;
            case "2":
                country = "Украина";
                break;
            case "3":
                country = "Беларусь";
                break;
            case "4":
                country = "Казахстан";
                break;
            case "6":
                country = "Армения";
                break;
            case "18":
                country = "Узбекистан";
            break;
        }
        return country;

    }

}
