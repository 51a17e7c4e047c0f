/*
 * A titled parent group for the expandable list that carries a total amount and its child payment
 * items.
 */
package com.tr.melvono.eyotek.DailyPayment;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class SubcategoryParentListItem implements ParentListItem {
    public String mTitle;
    private List<SubcategoryChildListItem> mChildListItem;
    public double amount;

    public SubcategoryParentListItem(String title) {
        mTitle = title;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public List<SubcategoryChildListItem> getChildItemList() {
        // Returns null until setmChildListItemList has been called.
        return mChildListItem;
    }

    public void setmChildListItemList(List<SubcategoryChildListItem> list) {
        mChildListItem = list;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Groups always start collapsed.
        return false;
    }
}
