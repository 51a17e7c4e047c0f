/*
 * Holds a bottom grid menu entry; the constructor sets only title, leaving icon, color and badge
 * count at zero.
 */
package com.tr.melvono.eyotek.Models;

public class BottomGridMenu{
    public String title;
    public int iconImage;
    public int color;
    public int badgeCount;

    public BottomGridMenu(String title) {
        this.title = title;
    }
}
