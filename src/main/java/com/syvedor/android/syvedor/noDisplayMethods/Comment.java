/*
 * Holds one comment as strings: the commenter's avatar URL, nick and user id, the comment text and
 * its id, a date and a follow value. Each field has a matching getter and setter with no
 * conversion or checks, so it keeps whatever text it was given and stays null until set.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Комментарий к заданию. */
public class Comment {
    private String mAvaUrl;
    private String mComment;
    private String mCommentId;
    /**
     * The date is kept as text, and no format is enforced here.
     */
    private String mDate;
    /**
     * Stored as a string rather than a boolean, so any comparison is done by the caller.
     */
    private String mFollow;
    private String mNick;
    private String mUserId;

    public String getAvaUrl() {
        return mAvaUrl;
    }

    public void setAvaUrl(String avaUrl) {
        mAvaUrl = avaUrl;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getCommentId() {
        return mCommentId;
    }

    public void setCommentId(String commentId) {
        mCommentId = commentId;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getFollow() {
        return mFollow;
    }

    public void setFollow(String follow) {
        mFollow = follow;
    }

    public String getNick() {
        return mNick;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
