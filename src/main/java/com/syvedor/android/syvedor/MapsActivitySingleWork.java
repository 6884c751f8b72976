/*
 * Shows the work currently held by SingleWorkLab on a map, with one marker per address. onCreate
 * stores that work in mWork and asks for the map, and onMapReady reads mWork once the map arrives.
 * onMapReady parses the work's address JSON into markers. Each marker starts a SetSnippet task
 * that looks up a readable address through getAddress on a background thread, then puts the result
 * on the marker as its snippet.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Work;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivitySingleWork extends FragmentActivity implements OnMapReadyCallback {


    private static final String TAG = "MapsActivitySingleWork";
    private static final String EXTRA_MAP_SINGLE_WORK = "com.syvedor.android.syvedor.extra_map_single_work";
    private static final String EXTRA_MAP_SINGLE_WORK_UUID = "com.syvedor.android.syvedor.extra_map_single_work_uuid";
    private static final String EXTRA_MAP_LNG = "MapsActivitySingleWork_lng";
    private static final String EXTRA_MAP_LAT = "MapsActivitySingleWork_lat";

    private GoogleMap mMap;
    private String whatList;
    private UUID workIdUU;
    private double mLng;
    private double mLat;
    private Work mWork;

    /**
     * Puts the list name and the work UUID into the intent as extras under this class's keys.
     */
    public static Intent newIntent(Context context, String whatList, UUID workIdUU) {
        Intent intent = new Intent(context, MapsActivitySingleWork.class);
        intent.putExtra(EXTRA_MAP_SINGLE_WORK, whatList);
        intent.putExtra(EXTRA_MAP_SINGLE_WORK_UUID, workIdUU);
        return intent;
    }

    /**
     * Puts the coordinates into the intent as double extras under separate keys.
     */
    public static Intent newIntent(Context context, double lat, double lng) {
        Intent intent = new Intent(context, MapsActivitySingleWork.class);
        intent.putExtra(EXTRA_MAP_LAT, lat);
        intent.putExtra(EXTRA_MAP_LNG, lng);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_single_work);

        // Any failure here, such as a missing map fragment or a failing lab lookup, prints the
        // trace and closes the activity.
        try {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            // onMapReady builds its markers from this work, so the map callback depends on this
            // assignment.
            mWork = SingleWorkLab.get().getWork();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Bad JSON or a non-numeric coordinate stops the loop, and markers added before it stay on
        // the map.
        try {
            this.mMap = googleMap;

//        GET NO ROTATE
            UiSettings mapUiSettings = this.mMap.getUiSettings();
            mapUiSettings.setRotateGesturesEnabled(false);

//        GET MARKER WITH INFOWINDOW
            JSONArray addresses = new JSONArray(mWork.getAddress());

            for (int i = 0; i < addresses.length(); i++) {
                JSONObject addresse = addresses.getJSONObject(i);

                Double lat = Double.parseDouble(addresse.getString("lat"));
                Double lng = Double.parseDouble(addresse.getString("lng"));

                LatLng point = new LatLng(lat, lng);
                // The camera moves to each point in turn at zoom 11, so with several addresses it
                // ends centred on the last one.
                this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 11));

                // Markers are numbered from 1; the address line arrives later as the snippet.
                new SetSnippet(mMap.addMarker(new MarkerOptions().position(point).title("Адрес #" + (i + 1))))
                        .execute(lat, lng);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first address line of at most one reverse-geocoding result. The geocoder call
     * blocks, which is why SetSnippet runs it off the main thread.
     */
    public String getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);
            // An empty result list makes get(0) throw, so the catch returns the fallback text
            // instead.
            Address obj = addressList.get(0);
            String add = obj.getAddressLine(0);
            Log.e(TAG, "get: " + add);
            return add;
        } catch (Exception e) {
            e.printStackTrace();
            return "Адрес отсутствует в базе";
        }

    }

    /**
     * Looks the point's address line up off the main thread, so the geocoder does not hold up the
     * screen, and shows it as the marker's snippet.
     */
    private class SetSnippet extends AsyncTask<Double, Void, String> {
        /**
         * Kept from construction so the result reaches the same marker that started the lookup.
         */
        private final Marker mMarker;

        SetSnippet(Marker marker) {
            mMarker = marker;
        }

        @Override
        protected String doInBackground(Double... latLng) {
            // Index 0 is latitude and index 1 is longitude, matching the order of execute(lat,
            // lng).
            return getAddress(latLng[0], latLng[1]);
        }

        @Override
        protected void onPostExecute(String addressName) {
            // Runs on the main thread, where it is allowed to change the marker.
            mMarker.setSnippet(addressName);
        }
    }

}
