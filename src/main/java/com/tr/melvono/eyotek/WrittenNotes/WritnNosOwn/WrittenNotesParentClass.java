/*
 * One semester section of the expandable list: donem is the number shown in its header, and
 * setChildListItems must supply the rows, since getChildItemList returns null until it is called.
 */
package com.tr.melvono.eyotek.WrittenNotes.WritnNosOwn;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class WrittenNotesParentClass implements ParentListItem {
    private List<WrittenNotesChildClass> childListOfItems;
    public int donem;

    public WrittenNotesParentClass(int donem) {
        this.donem = donem;
    }

    @Override
    public List<WrittenNotesChildClass> getChildItemList() {
        return childListOfItems;
    }

    public void setChildListItems(List<WrittenNotesChildClass> childList){
        childListOfItems = childList;
    }

    /**
     * Every section starts collapsed, which matches the collapsed arrow set on bind.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
