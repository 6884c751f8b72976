/*
 * Holds one Work for the whole process. add stores only the first work after clearSingleWorkLab.
 * Later add calls return the existing instance and keep the old work, so clear first to replace
 * it.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

public class SingleWorkLab {

    private static SingleWorkLab sSingleWorkLab;
    private static Work mWork;

    public static synchronized SingleWorkLab add(Work work) {
        if (sSingleWorkLab == null) {
            sSingleWorkLab = new SingleWorkLab(work);
        }
        return sSingleWorkLab;
    }

    public static synchronized SingleWorkLab get() {
        return sSingleWorkLab;
    }

    public static void clearSingleWorkLab(){
        sSingleWorkLab = null;
        mWork = null;
        Log.d("WorlClear", "DONE");
    }


    private SingleWorkLab(Work work) {
        mWork = work;
        Log.e("SingleWorkLab", "DONE");
    }

    public Work getWork() {
        return mWork;
    }
}
