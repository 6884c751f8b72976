/*
 * Linear layout manager that catches an IndexOutOfBoundsException thrown while laying out children
 * and logs it instead of letting it propagate.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/** LinearLayoutManager, не падающий при смене данных во время разметки. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "WrapContentLLManager";

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the exception is caught, that layout pass ends early and nothing is rethrown,
            // so the app keeps running after a mismatch between the adapter and the layout state.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: " + e);
        }
    }
}
