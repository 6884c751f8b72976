/*
 * Holds one review as strings: category, comment text, date, the user id, and the work's id and
 * title. It also has an optional small avatar bitmap that is set separately from the text. Values
 * are stored exactly as given, and each stays null until its setter runs.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.graphics.Bitmap;

/** Отзыв о пользователе. */
public class RatingItem {
    private String mCategory;
    private String mComment;
    private String mDate;
    /**
     * User id tied to this review; the avatar bitmap is set independently of it.
     */
    private String mUserId;
    private String mWorkId;
    private String mWorkTitle;
    /**
     * Null until setSmallAva is called, so a display must handle a review that has no image yet.
     */
    private Bitmap mSmallAva;

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getWorkId() {
        return mWorkId;
    }

    public void setWorkId(String workId) {
        mWorkId = workId;
    }

    public String getWorkTitle() {
        return mWorkTitle;
    }

    public void setWorkTitle(String workTitle) {
        mWorkTitle = workTitle;
    }

    public Bitmap getSmallAva() {
        return mSmallAva;
    }

    public void setSmallAva(Bitmap smallAva) {
        mSmallAva = smallAva;
    }
}
