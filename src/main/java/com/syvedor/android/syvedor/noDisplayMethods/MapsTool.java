/*
 * Loads every map marker from the backend and draws it on a GoogleMap. Creating the object is
 * enough: the constructor starts an AsyncTask. The task's background step downloads a JSON array
 * and turns each element into a string map keyed by the TAG constants. Its main-thread step parses
 * the coordinates and adds one marker per row. The instance field markersList is filled by the
 * background step and passed to the main-thread step as its result.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsTool {

    private static final String ALL_MARKERS_URL = SyvedorConst.url("https://app-backend.example/app/get_all_markers.php");
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_TITLE = "title";
    private static final String TAG_INFO = "info";
    private static final String TAG_ID = "id_rabota";

    /**
     * Stays null when the download or the array parse fails before the loop, so the post step gets
     * null. A JSONException on a later row leaves the rows parsed before it in the list.
     */
    private ArrayList<HashMap<String, String>> markersList = null;
    private GoogleMap mMap;

    public MapsTool(GoogleMap map){
        mMap = map;
        // Each instance runs one download. Markers are added to the map given here once the
        // download completes, and this object has no other way to reload them.
        PostMarks postMarks = new PostMarks();
        postMarks.execute();
    }

    private class PostMarks extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... args){

            try {
                JSONArray posts = new JSONArray(BaseFetchr.getUrlString(ALL_MARKERS_URL));
                markersList = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < posts.length(); i++) {

                    JSONObject c = posts.getJSONObject(i);

                    String lat = c.getString(TAG_LAT);
                    String lng = c.getString(TAG_LNG);
                    String name = c.getString(TAG_TITLE);
                    String info = c.getString(TAG_INFO);
                    String id = c.getString(TAG_ID);

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put(TAG_LAT, lat);
                    map.put(TAG_LNG, lng);
                    map.put(TAG_TITLE, name);
                    map.put(TAG_INFO, info);
                    map.put(TAG_ID, id);

                    markersList.add(map);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return markersList;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> markersList){
            try {
                // A null list from a failed download throws NullPointerException at size(), which
                // is caught, so no markers are drawn.
                for(int i=0; i < markersList.size(); i++){

                    // A coordinate that is empty or not a number throws NumberFormatException,
                    // caught below: the markers of the rows before it stay.
                    Double lat = Double.parseDouble(markersList.get(i).get(TAG_LAT));
                    Double lng = Double.parseDouble(markersList.get(i).get(TAG_LNG));
                    String title = markersList.get(i).get(TAG_TITLE);
                    String snipet = markersList.get(i).get(TAG_INFO);
                    LatLng coords = new LatLng(lat, lng);

                    // The row's id_rabota string becomes the marker tag, so it can be read back
                    // from the Marker with getTag. Title and info become the marker's title and
                    // snippet.
                    mMap.addMarker(new MarkerOptions().position(coords).title(title).snippet(snipet))
                            .setTag(markersList.get(i).get(TAG_ID));

                }
            } catch (NullPointerException | NumberFormatException e){
                e.printStackTrace();
            }
        }
    }
}
