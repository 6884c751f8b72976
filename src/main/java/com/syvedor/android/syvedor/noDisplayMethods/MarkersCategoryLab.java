/*
 * Downloads the works for one city and up to five categories and keeps them in a process-wide
 * list. The first get call with arguments builds the singleton. Its constructor starts a thread
 * that posts the filter as a form with OkHttp, parses the JSON array and appends one Work per
 * element to a fresh list published in the static mWorks. Callers read that list through getWorks
 * or getWork while it is still filling. No completion signal is given, so early reads may see few
 * or no works.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkersCategoryLab {

    private static MarkersCategoryLab sCategoryMarkersLab;
    private static volatile List<Work> mWorks;

    private static final String GET_ALL_MARKERS_CITY_URL = SyvedorConst.url("https://app-backend.example/app/get_all_markers_city_cat.php");

    private static final String WORK_USER_ID = "id_users";
    private static final String TAG_CITY_ID = "city_id";
    private static final String TAG_WORK_ID = "id_rabota";
    private static final String TAG_TITLE = "title";
    private static final String TAG_INFO = "info";
    private static final String TAG_PRICE = "oplata";

    /**
     * Only the first call since the last clearMarkersLab creates the instance and starts a
     * download. Later calls return that instance as is and ignore new city or category arguments,
     * so clear first to fetch another filter.
     */
    public static synchronized MarkersCategoryLab get(final String city_id, final String category1, final String category2, final String category3,
                                                      final String category4, final String category5, final Context context) {
        if (sCategoryMarkersLab == null) {
            sCategoryMarkersLab = new MarkersCategoryLab(city_id, category1, category2, category3, category4, category5, context);
        }
        return sCategoryMarkersLab;
    }

    /**
     * Returns null until the argument-taking get has run, and again after clearMarkersLab.
     */
    public static synchronized MarkersCategoryLab get() {
        return sCategoryMarkersLab;
    }

    /**
     * Drops only the instance, not mWorks. Until the new download thread replaces the list,
     * getWorks on a new instance can still return the old works.
     */
    public static void clearMarkersLab(){
        sCategoryMarkersLab = null;
        Log.d("MarkersLabClear", "DONE");
    }


    private MarkersCategoryLab(final String city_id, final String category1, final String category2, final String category3,
                               final String category4, final String category5, final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is replaced at the start of each download, so an old list reference
                // (and an older download still running) does not receive the new works. The main
                // thread may read it while works are added here, so each read goes over a
                // snapshot of the works added so far.
                final List<Work> works = new CopyOnWriteArrayList<>();
                mWorks = works;
                try {
                    OkHttpClient client = new OkHttpClient();

                    Log.d("OKHTTP3", "startDownloadingAllCategoryMarkers");

                    FormBody formBody = new FormBody.Builder()
                            .add(WORK_USER_ID, SyvedorShareds.getUserId(context))
                            .add(TAG_CITY_ID, city_id)
                            .add("category1", category1)
                            .add("category2", category2)
                            .add("category3", category3)
                            .add("category4", category4)
                            .add("category5", category5)
                            .build();

                    Request request = new Request.Builder()
                            .url(GET_ALL_MARKERS_CITY_URL)
                            .post(formBody)
                            .build();


                    // A blocking call, run here on the worker thread. A network failure throws
                    // IOException, which is caught below and leaves the fresh list empty.
                    Response response = client.newCall(request).execute();

                    // string() reads the whole body into memory, so the response can be closed
                    // before the rows are parsed.
                    JSONArray posts = new JSONArray(response.body().string());

                    Log.d("data", String.valueOf(posts));
                    Log.d("OKHTTP3", "WorkListAllCategoryMarkers get DONE");
                    response.close();
                    // Works are added one at a time, so readers see the list grow. A missing key
                    // in any element throws JSONException and stops the loop, keeping the works
                    // already added.
                    for (int i = 0; i < posts.length(); i++) {

                        JSONObject c = posts.getJSONObject(i);
                        String id_rabota = c.getString(TAG_WORK_ID);
                        String title = c.getString(TAG_TITLE);
                        String price = c.getString(TAG_PRICE);
                        String info = c.getString(TAG_INFO);
                        String time_start = c.getString("time_start");
                        String time_end = c.getString("time_end");
                        String id_customer = c.getString("id_users");
                        String img_id = c.getString("img_id");
                        String category_id = c.getString("category_id");
                        String lat1 = c.getString("lat");
                        String lng1 = c.getString("lng");

                        Work work = new Work();

                        work.setWorkId(id_rabota);
                        work.setTitle(title);
                        work.setPrice(price);
                        work.setInfo(info);
                        work.setStartDate(time_start);
                        work.setEndDate(time_end);
                        work.setCustomerId(id_customer);
                        work.setImgId(img_id);
                        work.setCategoryId(category_id);
                        work.setLat1(lat1);
                        work.setLng1(lng1);

                        works.add(work);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the live list being filled, not a copy. Iterating it walks a snapshot of the works
     * added so far.
     */
    public List<Work> getWorks() {
        return mWorks;
    }

    /**
     * Matches the UUID from Work.getId, not the id_rabota string, and returns null when none
     * matches. mWorks must already have been set by a download thread before this is called.
     */
    public Work getWork(UUID id) {
        for (Work work : mWorks) {
            if (work.getId().equals(id)) {
                return work;
            }
        }
        return null;
    }

}
