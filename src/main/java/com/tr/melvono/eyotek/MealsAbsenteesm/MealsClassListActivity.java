/*
 * Class step of meal attendance: it reuses StaffClassSelect and only sends the picked class on to
 * the meal student list.
 */
package com.tr.melvono.eyotek.MealsAbsenteesm;

import android.content.Intent;

import com.tr.melvono.eyotek.Homework.staffHw.StaffClassSelect;

public class MealsClassListActivity extends StaffClassSelect {

    /**
     * Static meal time code, read by the student list and save request URLs.
     */
    public static int ogunKod;
    { flag = 1; } // no homework multi-select here

    @Override
    public Intent nextIntent(int snfId) {
        Intent studentListIntent = new Intent(this, MealsAbsenteesmStudListActivity.class);
        // Set before the intent is returned, so the student list sees it on start.
        MealsAbsenteesmStudListActivity.isMealsAbsenteesm=true;
        studentListIntent.putExtra("classid", snfId);
        return studentListIntent;
    }
}
