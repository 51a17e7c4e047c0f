/*
 * Reuses the staff class selection screen for sleep absence. The base class loads classes from the
 * URL that defineFetchUri builds, and picking a class opens the student list through nextIntent,
 * which carries that class's id.
 */
package com.tr.melvono.eyotek.SleepAbsent;

import android.content.Intent;
import android.os.Bundle;

import com.tr.melvono.eyotek.Homework.staffHw.StaffClassSelect;

public class SleepAbsentActivity extends StaffClassSelect {
    { flag = 1; } // no homework multi-select here

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Intent nextIntent(int snfId) {
        Intent studentListIntent = new Intent(SleepAbsentActivity.this, SleepAbsentStudentsActivity.class);
        // The chosen class id is passed under the extra key "id".
        studentListIntent.putExtra("id", snfId);
        return studentListIntent;
    }

    @Override
    public StringBuilder defineFetchUri() {
        StringBuilder uri = new StringBuilder();

        // Adds the user's sube and the staff member's yetkiSk to the usual user and season
        // parameters, which narrows the class list the server returns.
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetClassListForSleepAbsent?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&sezon=")
                .append(user.getSezon())
                .append("&sube=")
                .append(user.getSube())
                .append("&yetkiSk=")
                .append(staffUser.getYetkiSk());
        return uri;
    }
}
