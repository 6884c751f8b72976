/*
 * Parent row for an expandable RecyclerView list from the bignerdranch library. It carries a
 * display name and the child list it was given, and it always starts collapsed.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class MainItemsRV implements ParentListItem {

    private List mSubItems;
    private String name;

    public MainItemsRV (String name, List mSubItems){
        this.mSubItems = mSubItems;
        this.name = name;
    }

    @Override
    public List getChildItemList() {
        return mSubItems;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getName(){
        return name;
    }

}
