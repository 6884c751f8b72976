/*
 * Holds one work as strings: title, description, category title and id, address, city, region and
 * city id, price with currency, status, type, views count, dates, executor data, image id and
 * coordinates. It also carries a random UUID made per object and an int layout position.
 * CategoryWorkLab looks works up by that UUID, while the string work id is what other code reads
 * back. Many fields have only setters here, so their values are stored but not readable from this
 * class. Nothing is parsed or validated, and every string stays null until its setter runs.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import java.util.UUID;

/** Задание (работа). */
public class Work {
    /**
     * Random per object and not derived from the work id. CategoryWorkLab.getWork matches on this
     * value, so a work rebuilt from the same data gets a new UUID, and the old UUID will no longer
     * find it.
     */
    private final UUID mId = UUID.randomUUID();
    private String mAddress;
    private String mCategoryTitle;
    private String mCity;
    private String mCurrency;
    private String mCustomerId;
    private String mInfo;
    /**
     * The price is kept as text next to a separate currency string. No number parsing or
     * formatting happens here, so a caller that sorts or sums prices must convert them itself.
     */
    private String mPrice;
    /**
     * Kept as a string rather than a boolean, so the caller decides which value marks an urgent
     * work.
     */
    private String mQuicklyWork;
    private String mRegionName;
    private String mStatus;
    private String mTitle;
    /**
     * The views count is text, like the price, and must be parsed before any arithmetic.
     */
    private String mViewsCount;
    private String mWorkId;
    private String mCategoryId;
    private String mEndDate;
    private String mExecutor;
    private String mExecutorRatingIns;
    private String mImgId;
    /**
     * Latitude and longitude are stored as strings and have only setters here, so turning them
     * into numbers is left to the code that reads them elsewhere.
     */
    private String mLat1;
    private String mLng1;
    private String mStartDate;
    private String mType;
    private String mWorkCityId;
    /**
     * Defaults to 0 until setLayoutPosition is called, and this class provides no getter for it.
     */
    private int mLayoutPosition;

    public UUID getId() {
        return mId;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCategoryTitle() {
        return mCategoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        mCategoryTitle = categoryTitle;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getQuicklyWork() {
        return mQuicklyWork;
    }

    public void setQuicklyWork(String quicklyWork) {
        mQuicklyWork = quicklyWork;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getViewsCount() {
        return mViewsCount;
    }

    public void setViewsCount(String viewsCount) {
        mViewsCount = viewsCount;
    }

    public String getWorkId() {
        return mWorkId;
    }

    public void setWorkId(String workId) {
        mWorkId = workId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public void setExecutor(String executor) {
        mExecutor = executor;
    }

    public void setExecutorRatingIns(String executorRatingIns) {
        mExecutorRatingIns = executorRatingIns;
    }

    public void setImgId(String imgId) {
        mImgId = imgId;
    }

    public void setLat1(String lat1) {
        mLat1 = lat1;
    }

    public void setLng1(String lng1) {
        mLng1 = lng1;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setmWorkCityId(String workCityId) {
        mWorkCityId = workCityId;
    }

    public void setLayoutPosition(int layoutPosition) {
        mLayoutPosition = layoutPosition;
    }
}
