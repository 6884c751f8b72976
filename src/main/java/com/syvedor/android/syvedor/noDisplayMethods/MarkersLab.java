/*
 * Process-wide holder for a list of works supplied by the caller. It offers lookups by UUID and by
 * title, plus a mapping from a work's currency code to a display label. get(works) stores the list
 * only on the first call after clearMarkersLab; later calls keep the existing list.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MarkersLab {

    private static final String TAG = "MarkersLab";

    private static MarkersLab sMarkersLab;
    private static List<Work> mWorks;

    public static synchronized MarkersLab get(List<Work> works) {
        if (sMarkersLab == null) {
            sMarkersLab = new MarkersLab(works);
        }
        return sMarkersLab;
    }

    public static synchronized MarkersLab get() {
        return sMarkersLab;
    }

    public static void clearMarkersLab(){
        sMarkersLab = null;
        mWorks = null;
        Log.d("MarkersLabClear", "DONE");
    }


    private MarkersLab(List<Work> works) {
        mWorks = new ArrayList<>();
        mWorks = works;
    }

    public List<Work> getWorks() {
        return mWorks;
    }

    public Work getWork(UUID id) {
        for (Work work : mWorks) {
            if (work.getId().equals(id)) {
                return work;
            }
        }
        return null;
    }

    /**
     * Returns the UUID of the first work whose title equals the argument, so of two works sharing
     * a title only the earlier is found. Returns null when none matches.
     */
    public UUID getWorkId(String title) {
        for (Work work : mWorks) {
            if (work.getTitle().equals(title)) {
                return work.getId();
            }
        }
        return null;
    }

    /**
     * Uses the same first-title match as getWorkId. It returns null both when no title matches and
     * when the matched work's code has no label.
     */
    public String getCurrency(String title) {
        for (Work work : mWorks) {
            if (work.getTitle().equals(title)) {
                return getCurrencyLabel(work.getCurrency());
            }
        }
        Log.e(TAG, "getCurrencyNULL");
        return null;
    }

    /**
     * Codes "1" to "5" map to fixed labels, and any other code gives null. currency must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    private String getCurrencyLabel(String currency){
        switch (currency){
            case "1":
                return "руб.";
            case "2":
                return "грив.";
            case "3":
                return "тен";
            case "4":
                return "долл.";
            case "5":
                return "евро";
        }
        return null;
    }
}
