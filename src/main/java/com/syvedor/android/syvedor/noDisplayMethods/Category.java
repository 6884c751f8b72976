/*
 * Holds a category's id and name as plain strings. The setters store values unchanged and the
 * getters return them, so each stays null until it is set.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Категория из локальной базы. */
public class Category {
    private String mCategoryId;
    private String mCategoryName;

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }
}
