/*
 * Holds a singleton over a static list of Work objects, with lookups by UUID or by work id string.
 * get(works) creates the instance on its first call; get() returns it, or null if none exists yet.
 * Because the list is static, updateWorkList replaces what the existing instance returns. Each
 * lookup scans linearly and returns null when nothing matches.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

//Работа с листом работ
public class WorkLab {
    private static final String TAG = "WorkLab";
    private static List<Work> mWorks;
    private static WorkLab sWorkLab;

    private static ArrayList<HashMap<String, String>> workList;

    public static synchronized WorkLab get(List<Work> works) {
        if (sWorkLab == null){
            sWorkLab = new WorkLab(works);
        }

        return sWorkLab;
    }

    public static synchronized WorkLab get() {

        return sWorkLab;
    }

    public static void clearWorkLab(){
        sWorkLab = null;
        mWorks = null;
        Log.d("WorlClear", "DONE");
    }

    private WorkLab(List<Work> works) {

        mWorks = new ArrayList<>();
        // Stores the caller's list reference itself, so later changes to that list show through
        // getWorks.
        mWorks = works;
    }

    public static void updateWorkList(List<Work> works){
        Log.e(TAG, "updateWorkList");
        mWorks = works;
    }

    public List<Work> getWorks(){
        return mWorks;
    }

    public Work getWork(UUID id){
        for(Work work : mWorks){
            if(work.getId().equals(id)){
                return work;
            }
        }
        return null;
    }

    public Work getWorkById(String id){
        for(Work work : mWorks){
            // Matches with equals on the Work's string id, not on its UUID.
            if(work.getWorkId().equals(id)){
                return work;
            }
        }
        return null;
    }

    public String getWorkId(UUID id){
        for(Work work : mWorks){
            if(work.getId().equals(id)){
                return work.getWorkId();
            }
        }
        return null;
    }
}
