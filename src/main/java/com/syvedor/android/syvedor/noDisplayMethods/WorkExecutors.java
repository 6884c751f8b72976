/*
 * Holds one executor's response to a work as strings: avatar URL, executor id, a follow value, the
 * offered price, first and last name, and the work id. The work id and last name can only be set
 * here. Values are stored unchanged, so the price stays text and each field is null until set.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Отклик исполнителя на задание. */
public class WorkExecutors {
    private String mAvaUrl;
    private String mExecutorId;
    private String mFollow;
    /**
     * The offered price is text, so it must be parsed before comparing it with other responses.
     */
    private String mPrice;
    private String mFName;
    private String mWorkId;
    private String mLName;

    public String getAvaUrl() {
        return mAvaUrl;
    }

    public void setAvaUrl(String avaUrl) {
        mAvaUrl = avaUrl;
    }

    public String getExecutorId() {
        return mExecutorId;
    }

    public void setExecutorId(String executorId) {
        mExecutorId = executorId;
    }

    public String getFollow() {
        return mFollow;
    }

    public void setFollow(String follow) {
        mFollow = follow;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getfName() {
        return mFName;
    }

    public void setfName(String fName) {
        mFName = fName;
    }

    public void setWorkId(String workId) {
        mWorkId = workId;
    }

    public void setlName(String lName) {
        mLName = lName;
    }
}
