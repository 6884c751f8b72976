/*
 * Keeps one shared list of works so a work can be found by its generated UUID. The first
 * get(works) creates the single instance, and later calls ignore their argument, so updateWorkList
 * is what replaces the list. clearCategoryWorkLab drops both the instance and the list. The list
 * is a static field, so every caller reads the same one.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.List;
import java.util.UUID;

//Работа с листом работ, отфильтрованных по категориям
public class CategoryWorkLab {
    private static final String TAG = "CategoryWorkLab";
    private static List<Work> mWorks;
    private static CategoryWorkLab sCategoryWorkLab;

    public static synchronized CategoryWorkLab get(List<Work> works) {
        if (sCategoryWorkLab == null) {
            sCategoryWorkLab = new CategoryWorkLab(works);
        }
        return sCategoryWorkLab;
    }

    public static synchronized CategoryWorkLab get() {
        return sCategoryWorkLab;
    }

    public static void clearCategoryWorkLab() {
        sCategoryWorkLab = null;
        mWorks = null;
    }

    private CategoryWorkLab(List<Work> works) {
        mWorks = works;
    }

    public static void updateWorkList(List<Work> works) {
        Log.e(TAG, "updateWorkList");
        mWorks = works;
    }

    /**
     * Linear search over the list that compares each work's UUID with equals, returning the first
     * match or null when none matches.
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
     * Maps a UUID to the work's string id, and gives null when no work has that UUID.
     */
    public String getWorkId(UUID id) {
        Work work = getWork(id);
        return work == null ? null : work.getWorkId();
    }
}
