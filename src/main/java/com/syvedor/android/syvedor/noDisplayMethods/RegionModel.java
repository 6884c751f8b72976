/*
 * Holds a region's id and name as strings. The setters store values as given, the getters return
 * them unchanged, and each is null until set.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Регион из локальной базы. */
public class RegionModel {
    private String mRegionId;
    private String mRegionName;

    public String getRegionId() {
        return mRegionId;
    }

    public void setRegionId(String regionId) {
        mRegionId = regionId;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }
}
