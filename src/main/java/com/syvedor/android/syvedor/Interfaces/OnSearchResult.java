package com.syvedor.android.syvedor.Interfaces;

/**
 * Delivers the result as a String.
 */
public interface OnSearchResult {
    void returnSearchResult(String searchResult);
}
