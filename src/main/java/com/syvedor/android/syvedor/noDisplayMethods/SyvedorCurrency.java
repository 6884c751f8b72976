/*
 * Holds a currency's id and name for a selection list, both stored as given strings with plain
 * getters and setters.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Валюта в списке выбора. */
public class SyvedorCurrency {
    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
