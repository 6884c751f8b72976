/*
 * Holds one city search result: the city's id and name, its region's and country's ids and names,
 * and an area text, all stored as strings. It also gets a random UUID per object that serves as a
 * local key, separate from the city id. Setters store values unchanged and getters return them,
 * with null until set.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import java.util.UUID;

/** Город из поиска городов. */
public class VkCities {
    /**
     * Generated once per object, not derived from any id, so the same city built twice gets two
     * different UUIDs.
     */
    private final UUID mId = UUID.randomUUID();
    private String mArea;
    private String mCityId;
    private String mCityName;
    private String mCountryId;
    private String mCountryName;
    private String mRegionId;
    private String mRegionName;

    public UUID getId() {
        return mId;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        mArea = area;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public void setCountryId(String countryId) {
        mCountryId = countryId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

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
