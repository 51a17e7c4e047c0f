/*
 * Collects a new calendar event from four text fields and stores it as a row of eventTable in the
 * local database, under the account held in CollapsingToolbarDemo.user. onCreate fills both date
 * fields with CollapsingToolbarDemo.today in CalendarFragment.formatter's display form. saveEvent
 * parses the fields back with that same formatter, rewrites them with dbFormatter for storage, and
 * closes the screen.
 */
package com.tr.melvono.eyotek.CalendarFragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.util.Date;

/**
 * Adds an event to the calendar tab: a title, a description, and its start and end (dd.MM.yyyy HH:mm,
 * both given the moment the home screen's "+" was pressed).
 */
public class AddEventActivity extends AppCompatActivity {

    private EditText titleText, descriptionText, startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        titleText = (EditText) findViewById(R.id.titleEditText);
        descriptionText = (EditText) findViewById(R.id.descriptionEditText);
        startText = (EditText) findViewById(R.id.startEditText);
        endText = (EditText) findViewById(R.id.endEditText);
        // Both fields are prefilled with the formatter's own output, so an untouched field parses
        // back without error in saveEvent.
        startText.setText(CalendarFragment.formatter.format(CollapsingToolbarDemo.today));
        endText.setText(CalendarFragment.formatter.format(CollapsingToolbarDemo.today));
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvent();
            }
        });
    }

    private void saveEvent() {
        Date start, end;
        // A failed parse of either field sets both dates to null. The start check below therefore
        // also rejects a save whose end is not in dd.MM.yyyy HH:mm form.
        try {
            start = CalendarFragment.formatter.parse(startText.getText().toString());
            end = CalendarFragment.formatter.parse(endText.getText().toString());
        } catch (ParseException e) {
            start = null;
            end = null;
        }
        // A blank title or an unparsable date shows an alert and keeps the screen open. An empty
        // description is allowed.
        if (titleText.getText().length() == 0 || start == null) {
            ConstantValues.messageAlert(getString(R.string.title_calendar), getString(R.string.blank_msg_warning), this);
            return;
        }
        ContentValues event = new ContentValues();
        // The event is stored under the same userno and usertype pair that CalendarFragment
        // filters on, so it belongs to this account only.
        event.put("userno", CollapsingToolbarDemo.user.getUserNo());
        event.put("usertype", CollapsingToolbarDemo.user.getUserType());
        event.put("title", titleText.getText().toString());
        event.put("description", descriptionText.getText().toString());
        // The yyyy-MM-dd HH:mm:ss storage form lets CalendarFragment match a month by the first
        // seven characters of startdate.
        event.put("startdate", CalendarFragment.dbFormatter.format(start));
        event.put("enddate", CalendarFragment.dbFormatter.format(end));
        // A new helper is opened for this one insert and closed right after it.
        localUsersDB localDB = new localUsersDB(this);
        localDB.getWritableDatabase().insert("eventTable", null, event);
        localDB.close();
        // Closing returns to the screen underneath; CalendarFragment rereads the table in
        // onResume, so the new row shows there.
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }
}
