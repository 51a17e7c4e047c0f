/*
 * Group entry for the expandable list: a title, a total shown in the header, and the rows the
 * adapter shows beneath it.
 */
package com.tr.melvono.eyotek.Kasa;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class KasaParentListItem implements ParentListItem {
    public String name;
    public double amount;
    // Note that this is not included in the constructor;
    private List<KasaChildListItem> childListItems;

    public KasaParentListItem(String name) {

        this.name = name;

    }

    /**
     * Returns null until setChildListItems has been called.
     */
    @Override
    public List<KasaChildListItem> getChildItemList() {
        return childListItems;
    }

    public void setChildListItems(List<KasaChildListItem> list) {
        childListItems = list;
    }

    /**
     * Returning true makes every group start out expanded.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }


}
