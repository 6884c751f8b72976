package com.syvedor.android.syvedor.Interfaces;

/**
 * Delivers the result as a String, whatever the parameter name suggests.
 */
public interface OnSearchResult {
    void returnSearchResult(String charSequence);
}
