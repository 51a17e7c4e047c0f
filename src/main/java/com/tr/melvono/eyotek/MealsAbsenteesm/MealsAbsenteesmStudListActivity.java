/*
 * Student step of meal attendance: it builds the GetStudentsMealsList query for the class and meal
 * time chosen earlier and parses each student's id, names and raw meal JSON. When a row is picked
 * it opens AbsenteesmMealsListActivity. Results are kept in static, index-aligned arrays, which
 * the next screen reads by position.
 */
package com.tr.melvono.eyotek.MealsAbsenteesm;

import android.content.Intent;

import com.tr.melvono.eyotek.Homework.staffHw.StaffStudSelectActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

public class MealsAbsenteesmStudListActivity extends StaffStudSelectActivity {
    public int classId;

    public static int[] mealsKods;
    public static String[] mealsNames;
    public static int statuses[];
    /**
     * One Student_Meals JSON text per student, at the same index as kimliks, names and surnames.
     */
    public static String[] rawJsons;

    @Override
    public void getFromIntent() {
        super.getFromIntent();
        Intent intent = getIntent();
        // Class id sent by MealsClassListActivity.nextIntent; 0 if the extra is missing.
        classId = intent.getIntExtra("classid", 0);
    }

    @Override
    public StringBuilder defineURL() {
        StringBuilder uri = new StringBuilder();
        // MealsClassListActivity.ogunKod is read when the URL is built, so it must already hold
        // the chosen meal time.
        uri.append("http://").append(user.getServer()).append("/api/Staff/GetStudentsMealsList?").append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword()).append("&classId=").append(classId).append("&ogunKod=").append(MealsClassListActivity.ogunKod)
                .append("&subeKod=").append(user.getSube()).append("&sezon=").append(user.getSezon());

        return uri;
    }

    @Override
    public void parseNameSurnameSnf(JsonParserLocal jsonParserLocal) {
        // All four arrays come from the same JSON array, so one row index selects the same student
        // in each.
        kimliks=jsonParserLocal.jsonParserToIntArray("Kimlik");
        names = jsonParserLocal.jsonParserJsonarrayToArray("ADI");
        surnames=jsonParserLocal.jsonParserJsonarrayToArray("SOYADI");
        rawJsons=jsonParserLocal.jsonParserJsonarrayToArray("Student_Meals");

    }

    @Override
    public void goToNextStep(int position) {
        super.goToNextStep(position);

        Intent mealsAbsenteesm = new Intent(this, AbsenteesmMealsListActivity.class);
        mealsAbsenteesm.putExtra("id", classId);
        mealsAbsenteesm.putExtra("studentname", names[position] + " " + surnames[position]);
        // The next screen uses this index to read rawJsons and kimliks instead of receiving the
        // data itself.
        mealsAbsenteesm.putExtra("position", position);
        mealsAbsenteesm.putExtra("kimlik", kimliks[position]);
        startActivity(mealsAbsenteesm);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
}
