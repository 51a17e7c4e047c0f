/*
 * Adapts the generic attendance class list screen to sleep attendance. The base class drives the
 * screen and calls these overrides for status labels and colors, JSON keys, fetch and save URLs,
 * the fab icon and the adapter. Students are fetched for one class id, and a status is set per
 * row. On save, each row becomes a JSON object holding the student id and status, and the array is
 * sent URL-encoded in the save request.
 */
package com.tr.melvono.eyotek.SleepAbsent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.tr.melvono.eyotek.Attendance.AttendanceClassListActivity;
import com.tr.melvono.eyotek.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepAbsentStudentsActivity extends AttendanceClassListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void defineStatusAndColors() {
        toolbarTitle.setText(getString(R.string.sleep_absenteesm)+" ");
        // statusStrArray and intColor come from parallel resources, so the same state index
        // selects both a label and a color.
        statusStrArray = getResources().getStringArray(R.array.sleep_status_array);
        intColor = getResources().getIntArray(R.array.colors_in_sleep_absent);
        // putToJson writes each row under these two keys.
        kimlikHeader = "StudentId";
        statusHeader = "AttendanceStatus";
        // The adapter's makeDetailVisible hides the button as well, so rows never show it.
        isDetailButtonHidden = true; // no comments here, and state 3 (did not sleep) is no locked "on leave"
        defaultColor = Color.BLACK;
        textColor = Color.YELLOW;
        // Points back at the class selection screen.
        mainIntent = new Intent(SleepAbsentStudentsActivity.this, SleepAbsentActivity.class);
    }

    @Override
    public void putToJson(JSONObject jsonObject, int postition) throws JSONException {
        // One position indexes both kimlik and statusArray, so the two must be the same length.
        jsonObject.put(kimlikHeader, kimlik[postition]);
        jsonObject.put(statusHeader, statusArray[postition]);
    }

    @Override
    public StringBuilder defineSaveAttendanceUri() throws UnsupportedEncodingException {
        StringBuilder uri = new StringBuilder();

        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/SleepAttendanceSetClassService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&messageJson=")
                .append(URLEncoder.encode(jsonArray.toString(), "UTF-8"))
                .append("&sezon=")
                .append(user.getSezon());
        return uri;
    }

    @Override
    public String defineFetchURL() {
        // Replaces the inherited uri field with a new builder and returns its string.
        uri = new StringBuilder();

        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/SleepAttendanceGetStudentList?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&id=")
                .append(id)
                .append("&sezon=")
                .append(user.getSezon())
                .append("&sube=")
                .append(user.getSube());

        return uri.toString();
    }

    @Override
    public void defineFabIcon() {
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));
        // The fab is made visible with a tick icon.
        fabNewMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAdapter() {
        // Uses the subclass adapter so the detail-button override takes effect, and then logs the
        // item count right after attaching.
        customAttendanceClassListRViewAdapter = new CustomAdapterFromAttendanceAdapter(getBaseContext());
        rv.setAdapter(customAttendanceClassListRViewAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        Log.d("rvCount ", "" + customAttendanceClassListRViewAdapter.getItemCount());

    }

    /**
     * Subclass of the base adapter that overrides only makeDetailVisible, so the detail button is
     * always GONE.
     */
    public class CustomAdapterFromAttendanceAdapter extends AttendanceClassListActivity.CustomAttendanceClassListRViewAdapter {

        public CustomAdapterFromAttendanceAdapter(Context context) {
            super(context);
        }

        @Override
        public void makeDetailVisible(ImageButton detailButton) {
            detailButton.setVisibility(View.GONE);
        }
    }
}
