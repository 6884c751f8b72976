/*
 * Callback contract with one no-argument method that a caller invokes on a back press.
 */
package com.syvedor.android.syvedor.Interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}
