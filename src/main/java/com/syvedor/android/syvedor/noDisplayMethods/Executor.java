/*
 * Holds one executor card: first and last name, phone number, category name and id, an avatar URL
 * and an optional decoded small avatar bitmap. The text fields and the bitmap are set
 * independently, so the bitmap stays null until setSmallAvatar is called. The avatar URL and the
 * category id can be set but have no getters in this class.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.graphics.Bitmap;

/** Карточка исполнителя в списках. */
public class Executor {
    private String mCategory;
    private String mExecutorId;
    private String mFirst;
    private String mLast;
    private String mPhoneNumber;
    private String mAvatarUrl;
    private String mCategoryId;
    /**
     * Each card keeps its own bitmap in memory, so a list that holds many cards also keeps all
     * their bitmaps alive.
     */
    private Bitmap mSmallAvatar;

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getExecutorId() {
        return mExecutorId;
    }

    public void setExecutorId(String executorId) {
        mExecutorId = executorId;
    }

    public String getFirst() {
        return mFirst;
    }

    public void setFirst(String first) {
        mFirst = first;
    }

    public String getLast() {
        return mLast;
    }

    public void setLast(String last) {
        mLast = last;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public Bitmap getSmallAvatar() {
        return mSmallAvatar;
    }

    public void setSmallAvatar(Bitmap smallAvatar) {
        mSmallAvatar = smallAvatar;
    }
}
