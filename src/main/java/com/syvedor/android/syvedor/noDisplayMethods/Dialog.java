/*
 * Carries either a dialog summary or a single chat message, all as strings: a date, the message
 * text and its id, the sender's user id, a message count, a new-message value, and the work's id
 * and name. Category name, start date and the two name parts have setters but no getters in this
 * class. Nothing is parsed or checked, and any field stays null until its setter runs.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Диалог по заданию или одно сообщение чата. */
public class Dialog {
    private String mDate;
    private String mMessage;
    private String mMessageId;
    /**
     * Id of the user who wrote the message, separate from the message's own id.
     */
    private String mMessageUserId;
    /**
     * The count is text, so a caller must parse it before doing any arithmetic.
     */
    private String mMessagesCount;
    /**
     * Kept as a string, so the caller decides what value means the message is new.
     */
    private String mNewMessage;
    /**
     * Id of the work the dialog belongs to; the work's title is held separately as its name.
     */
    private String mWorkId;
    private String mWorkName;
    private String mCategoryName;
    private String mStartDate;
    private String mUserFname;
    private String mUserSname;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public String getMessageUserId() {
        return mMessageUserId;
    }

    public void setMessageUserId(String messageUserId) {
        mMessageUserId = messageUserId;
    }

    public String getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(String messagesCount) {
        mMessagesCount = messagesCount;
    }

    public String getNewMessage() {
        return mNewMessage;
    }

    public void setNewMessage(String newMessage) {
        mNewMessage = newMessage;
    }

    public String getWorkId() {
        return mWorkId;
    }

    public void setWorkId(String workId) {
        mWorkId = workId;
    }

    public String getWorkName() {
        return mWorkName;
    }

    public void setWorkName(String workName) {
        mWorkName = workName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setUserFname(String userFname) {
        mUserFname = userFname;
    }

    public void setUserSname(String userSname) {
        mUserSname = userSname;
    }
}
