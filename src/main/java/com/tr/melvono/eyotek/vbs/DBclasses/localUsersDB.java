/*
 * Opens the app's single SQLite file and creates its four tables the first time the file is
 * opened; callers create an instance per use and close it afterwards. onCreate runs only when the
 * file does not exist yet, so this schema is what a fresh install gets at version 1.
 */
package com.tr.melvono.eyotek.vbs.DBclasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts stored on the device (activeUsersList), the staff extras of staff accounts (staffTable)
 * the local chat history (chatTable) and the events of the calendar tab (eventTable).
 */
public class localUsersDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "localUsers.db";
    private static final int DATABASE_VERSION = 1;

    public localUsersDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per account saved on the device. When an insert leaves them out, isActive
        // defaults to 0 and avatar to the text '0'.
        db.execSQL("CREATE TABLE activeUsersList (id INTEGER PRIMARY KEY AUTOINCREMENT, userno INTEGER, username TEXT, "
                + "webpass TEXT, password INTEGER, name TEXT, surname TEXT, usertype TEXT, server TEXT, sube INTEGER, "
                + "sezon INTEGER, devre TEXT, sinif INTEGER, firmakod INTEGER, avatar TEXT NOT NULL DEFAULT '0', "
                + "isActive INTEGER DEFAULT 0)");
        // Keyed by userno, so an account has at most one row of staff extras. DrawerActivity looks
        // this row up to build a StaffUser.
        db.execSQL("CREATE TABLE staffTable (userno INTEGER PRIMARY KEY, ik_no INTEGER, sube_ad TEXT, subegrupalt INTEGER, "
                + "subegrupust INTEGER, branch TEXT, yetki TEXT, yetkisk TEXT, subegrup INTEGER, gorevno INTEGER, "
                + "menus TEXT, tarih TEXT, menu INTEGER, subeler TEXT)");
        // Each row carries two account pairs: userno/usertype and userNo2/userType2.
        db.execSQL("CREATE TABLE chatTable (id INTEGER PRIMARY KEY AUTOINCREMENT, userno INTEGER, usertype TEXT, "
                + "userNo2 INTEGER, userType2 TEXT, messageidserverside INTEGER, fromOther INTEGER, message TEXT, "
                + "messagetitle TEXT, date TEXT, targetname TEXT, isread INTEGER, issent INTEGER, linkmobile TEXT)");
        // Dates are TEXT in yyyy-MM-dd HH:mm:ss form, as AddEventActivity writes them. That form
        // lets CalendarFragment select a month with substr and sort by the text alone.
        db.execSQL("CREATE TABLE eventTable (id INTEGER PRIMARY KEY AUTOINCREMENT, userno INTEGER, usertype TEXT, "
                + "title TEXT, description TEXT, startdate TEXT, enddate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
