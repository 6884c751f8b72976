/*
 * Drives the search bar of the work search screen: it shows the chosen city and tells the host
 * activity, through Callbacks and CallbacksCategory, which city and which categories are selected.
 * When the view is created it restores the city, region, country and, if the filter is on, five
 * category values from the "PersonalAccount" preferences. It then starts a background geocode of
 * the address and reports the stored city id. onActivityResult handles a new city, which is saved
 * and reported, and a category choice, which is reported and used to rebuild MarkersCategoryLab.
 * The host activity must implement both interfaces, and they are held only between onAttach and
 * onDetach.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersCategoryLab;

import java.io.IOException;
import java.util.List;

public class WorkSearchBarFragment extends Fragment{

    private String mCityName;

    /**
     * Request codes matched in onActivityResult; a result with any other code is ignored.
     */
    private final static int REQUEST_CITY = 1;
    private final static int REQUEST_CATEGORY = 2;

    private String mCityId;
    private String mRegionName;
    private String mCountryName;
    private Callbacks mCallbacks;
    private CallbacksCategory callbacksCategory;
    private static final String ARG_CITY_ID = "cityId";
    private static final String ARG_CITE_NAME = "city_name";
    /**
     * The stored categories are loaded only when this equals "yes"; an empty default means no
     * filter.
     */
    private String isFilterActive;
    private static final String ARG_USER_ID = "userId";
    private String address;
    private String lat;
    private String lng;
    /**
     * Written by the geocoding runnable on a background thread; each stays 0.0 until a lookup
     * succeeds.
     */
    double latitude;
    double longitude;

    // Категории
    private String cat1;
    /**
     * Like cat1, these are filled only when the filter is active and stay null otherwise.
     */
    private String cat2;
    private String cat3;
    private String cat4;
    private String cat5;

    private String checkId;
    private String checkName;

    private TextView mSearchBarText;
    private Button mButton;
    private EditText mSearchCity;

    /**
     * Reset to false on every view creation and set to true once a category result arrives.
     */
    private boolean isCategory;

    public interface Callbacks{
        void onCitySelected(String id);
    }

    public interface CallbacksCategory {
        void onCategorySelected(String id, String cat1, String cat2, String cat3, String cat4, String cat5);
    }

    public static WorkSearchBarFragment newInstance(String cityName, String cityId) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_CITE_NAME, cityName);
        args.putString(ARG_CITY_ID,cityId);

        WorkSearchBarFragment fragment = new WorkSearchBarFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host activity lacks that interface.
        mCallbacks = (Callbacks) context;
        callbacksCategory = (CallbacksCategory) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mCallbacks = null;
        callbacksCategory = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_bar_activity_twopane_work_search, container, false);
        mSearchBarText = (TextView) v.findViewById(R.id.app_bar_work_search_text);

        // Получаем информацию о выборе фильтра из ПрефФрагмэнт

        try {
            // Any exception in this block is swallowed, which can leave the bar text unset and no
            // city reported.
            isCategory = false;
            SharedPreferences sharedPref = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            isFilterActive = sharedPref.getString("FilterActive", "");
            mCityName = sharedPref.getString("workCityName",null);
            Log.d("mCityName", String.valueOf(mCityName));
            mCityId = sharedPref.getString("workCityId", null);
            Log.d("mCityId", String.valueOf(mCityId));
            mRegionName = sharedPref.getString("workRegionName", null);
            mCountryName = sharedPref.getString("workCountryName", null);
            // Country "X", region "Y" and city "Z" give "X Y Z"; a missing preference shows up as
            // "null" in the string.
            address = mCountryName + " " + mRegionName + " " + mCityName;
            Log.e("address", address);
            addressToLatLng(address);
            mSearchBarText.setText(mCityName);
            if(isFilterActive.equals("yes")){

                cat1 = sharedPref.getString("c1_work_filter", "");
                cat2 = sharedPref.getString("c2_work_filter", "");
                cat3 = sharedPref.getString("c3_work_filter", "");
                cat4 = sharedPref.getString("c4_work_filter", "");
                cat5 = sharedPref.getString("c5_work_filter", "");
            }
            // Reported even when no city id was stored, in which case the id is null.
            mCallbacks.onCitySelected(mCityId);
        } catch (Exception e){

        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker may return no intent, and then neither branch runs.
        if(data == null){
            return;
        }
        if(requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK){
            mCityName = data.getStringExtra("cityName");
            Log.d("workCityName", mCityName);
            mSearchBarText.setText(mCityName);

            mCityId = data.getStringExtra("cityId");
            Log.d("workCityId", mCityId);

            mCountryName = data.getStringExtra("countryName");

            mRegionName = data.getStringExtra("regionName");

            address = mCountryName + " " + mRegionName + " " + mCityName;
            Log.e("address", address);

            addressToLatLng(address);

            // Only the city name and id are saved here, so the next onCreateView reads country and
            // region as they were stored before.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("workCityName", mCityName);
            editor.putString("workCityId",mCityId);
            editor.apply();

            mCallbacks.onCitySelected(mCityId);
        }

        if(requestCode == REQUEST_CATEGORY && resultCode == Activity.RESULT_OK){

            String category1 = data.getStringExtra("cat1");
            String category2 = data.getStringExtra("cat2");
            String category3 = data.getStringExtra("cat3");
            String category4 = data.getStringExtra("cat4");
            String category5 = data.getStringExtra("cat5");

            // Null categories are only skipped in the log; they are still passed on as null.
            if(category1 != null){
                Log.d("cat1", category1);
            }
            if(category2 != null){
                Log.d("cat2", category2);
            }
            if(category3 != null){
                Log.d("cat3", category3);
            }
            if(category4 != null){
                Log.d("cat4", category4);
            }
            if(category5 != null){
                Log.d("cat5", category5);
            }
            // The lab is cleared before the callback, then rebuilt for the same city and
            // categories.
            MarkersCategoryLab.clearMarkersLab();
            callbacksCategory.onCategorySelected(mCityId, category1, category2, category3, category4, category5);
            MarkersCategoryLab.get(mCityId, category1, category2, category3, category4, category5, getActivity());
            // устанавливаем категорию как исток старта
            isCategory = true;
        }
    }

    // Получаем из имени города в виде Страна, Область, Город его координаты

    private void addressToLatLng(final String address) {
        // The lookup asks for at most one match, and the call blocks until the geocoder answers,
        // so it runs off the main thread.
        final Geocoder geocoder = new Geocoder(getActivity());

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one match; an empty result leaves the previous coordinates
                    // in place.
                    List<Address> address1 = geocoder.getFromLocationName(address, 1);
                    if(address1.size()>0)
                    {
                        latitude = address1.get(0).getLatitude();
                        longitude = address1.get(0).getLongitude();
                        Log.d("lat", String.valueOf(latitude));
                        Log.d("lng", String.valueOf(longitude));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set even after a failed lookup, so lat and lng then hold the old values, or
                // "0.0" if no lookup has ever succeeded.
                lat = String.valueOf(latitude);
                lng = String.valueOf(longitude);
            }
        });
    }
}
