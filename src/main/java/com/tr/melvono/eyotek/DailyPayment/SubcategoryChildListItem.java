/*
 * Holds one child row of a daily payment list: name, sube, amount, description and payment type.
 */
package com.tr.melvono.eyotek.DailyPayment;

import android.graphics.Color;

public class SubcategoryChildListItem {
    public String name;
    public String sube;
    public String description;
    public int textColor;
    public double amount;
    public String paymentType;

    public SubcategoryChildListItem(String name, String sube, double amount, String description, String paymentType) {
        this.name = name;
        this.sube = sube;
        this.amount = amount;
        this.description = description;
        this.paymentType = paymentType;
        // Every item starts blue; callers may overwrite the public textColor.
        textColor = Color.BLUE;
    }
}
