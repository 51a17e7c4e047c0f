/*
 * Builds a staff account from a plain User and its staffTable row. The User's fields are copied
 * through its getters, and the staff columns are read by name from the cursor's current row.
 */
package com.tr.melvono.eyotek.vbs.userClasses;

import android.database.Cursor;

/**
 * A staff account: the active user with its row of staffTable (the staff keys of the login answer).
 */
public class StaffUser extends User {

    private int ikNo;
    private String subeAd;
    private String branch;
    private String yetki;
    private String yetkiSk;
    private int gorevNo;
    private String subeler;

    /**
     * The cursor must already be positioned on the row. sinif and firmaKod are not passed to the
     * User constructor, so they start at 0 here.
     */
    public StaffUser(User user, Cursor staffRow) {
        super(user.getUsername(), user.getName(), user.getPassword(), user.getSurname(), user.getUserNo(),
                user.getUserType(), user.getSube(), user.getSezon(), user.getServer(), user.getDevre());
        ikNo = staffRow.getInt(staffRow.getColumnIndex("ik_no"));
        subeAd = staffRow.getString(staffRow.getColumnIndex("sube_ad"));
        branch = staffRow.getString(staffRow.getColumnIndex("branch"));
        yetki = staffRow.getString(staffRow.getColumnIndex("yetki"));
        yetkiSk = staffRow.getString(staffRow.getColumnIndex("yetkisk"));
        gorevNo = staffRow.getInt(staffRow.getColumnIndex("gorevno"));
        subeler = staffRow.getString(staffRow.getColumnIndex("subeler"));
    }

    public int getIkNo() { return ikNo; }

    public String getBranch() { return branch; }

    public String getYetki() { return yetki; }

    public String getYetkiSk() { return yetkiSk; }

    public int getGorevNo() { return gorevNo; }

    public String getSubeler() { return subeler; }

    @Override
    public String toString() {
        // Leaves out yetki and yetkiSk; subeAd has no getter and is shown only here.
        return "StaffUser{ikNo=" + ikNo + ", subeAd=" + subeAd + ", branch=" + branch + ", gorevNo=" + gorevNo
                + ", subeler=" + subeler + "}";
    }
}
