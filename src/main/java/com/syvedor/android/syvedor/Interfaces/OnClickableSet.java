/*
 * One-method callback: callers invoke onClickableSet with no arguments and get no result.
 */
package com.syvedor.android.syvedor.Interfaces;

public interface OnClickableSet {
    void onClickableSet();
}
