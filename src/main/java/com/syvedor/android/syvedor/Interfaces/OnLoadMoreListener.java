/*
 * One-method callback: callers invoke onLoadMore with no arguments and get no result.
 */
package com.syvedor.android.syvedor.Interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
