/*
 * Process-wide holder for an executor's list of works, set once by get(works) and read by UUID.
 * Later get(works) calls return the existing instance with its first list until
 * clearMyWorkLabExecutor resets both.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MyWorkLabExecutor {

    private static MyWorkLabExecutor sMyWorkLabExecutor;
    private static List<Work> mWorks;
    private static ArrayList<HashMap<String, String>> workList;

    private static final String TAG_WORK_ID = "id_rabota";
    private static final String TAG_TITLE = "title";
    private static final String TAG_INFO = "info";
    private static final String TAG_PRICE = "oplata";
    private static final String TAG_CITY_ID = "city_id";
    private static final String TAG_COUNTRY_ID = "country_id";
    private static final String TAG_CITY_NAME = "city_ru";
    private static final String TAG_REGION_ID = "region_id";
    private static final String AREA = "area_ru";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String WORK_USER_ID = "id_users";

    /**
     * Keeps the caller's list by reference, not as a copy, so edits to that list are seen by
     * getWorks and both lookups.
     */
    public static synchronized MyWorkLabExecutor get(List<Work> works) {
        if (sMyWorkLabExecutor == null) {
            sMyWorkLabExecutor = new MyWorkLabExecutor(works);
        }
        return sMyWorkLabExecutor;
    }

    public static synchronized MyWorkLabExecutor get() {
        return sMyWorkLabExecutor;
    }

    public static void clearMyWorkLabExecutor(){
        sMyWorkLabExecutor = null;
        mWorks = null;
        Log.d("WorlClear", "DONE");
    }


    private MyWorkLabExecutor(List<Work> works) {
        mWorks = new ArrayList<>();
        mWorks = works;
    }

    public List<Work> getWorks() {
        return mWorks;
    }

    /**
     * Walks the list in order and returns the first Work whose getId equals the UUID, or null. The
     * list must have been set since the last clear.
     */
    public Work getWork(UUID id) {
        for (Work work : mWorks) {
            if (work.getId().equals(id)) {
                return work;
            }
        }
        return null;
    }

    /**
     * Same scan as getWork, but returns the matched Work's getWorkId string instead of the Work
     * itself.
     */
    public String getWorkId(UUID id) {
        for (Work work : mWorks) {
            if (work.getId().equals(id)) {
                return work.getWorkId();
            }
        }
        return null;
    }

}
