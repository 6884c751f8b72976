/*
 * Holds a country's id and title for a selection list, both as strings with plain getters and
 * setters.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Страна в списке выбора. */
public class CountryModel {
    private String mId;
    private String mTitle;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
