/*
 * Groups a name with a child list for an expandable RecyclerView adapter; getChildItemList returns
 * the exact list it was given, and the group always starts collapsed.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class MainItem implements ParentListItem {
    private List mSubItems;
    private String name;

    public MainItem(String name, List subItems) {
        mSubItems = subItems;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public List getChildItemList() {
        return mSubItems;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
