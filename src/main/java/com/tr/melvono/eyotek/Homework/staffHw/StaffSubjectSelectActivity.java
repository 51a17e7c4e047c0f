/*
 * Lets a staff member choose a devre, course, subject, due date and description for a homework,
 * then hands those choices to StaffHomeworkApproveActivity through its static fields. onCreate
 * wires the spinners and the date picker, then starts the loaders. The devre and course lists come
 * from the server, and once loaded each picks a default, from classId or courseName, whose
 * selection listener reloads the subject list. The current filter lives in selectedDevre and
 * selectedCourseId, which every subject request reads when its URI is built. The floating button
 * works out the duration in days, copies the chosen values, and opens the next screen only when
 * both the course and subject lists are non-empty.
 */
package com.tr.melvono.eyotek.Homework.staffHw;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reuses the toolbar, floating button, content container and user objects it inherits from
 * DrawerActivity.
 */
public class StaffSubjectSelectActivity extends DrawerActivity {

    /**
     * Static, so the values outlive this instance and are reachable from other classes;
     * setDefaultDevre reads classId, and the floating button writes courseId and subjectId before
     * navigating.
     */
    public static int subjectId, courseId, classId;
    /**
     * Empty means no preferred course; onCreate then falls back to the staff user's branch, and
     * setDefaultCourse matches it case-insensitively against the loaded course names.
     */
    public static String courseName = "";

    Date today;

    private Spinner devreSpinner, courseSpinner, subjectSpinner, durationSpinner;
    private ProgressBar progressBar;
    private EditText dateTextEdit,descriptText;
    Date selectedDate;
    int day, month, year;
    /**
     * calendar holds the moment onCreate ran and never changes afterwards. cal2 starts a few
     * milliseconds later, and the picker replaces only its year, month and day. It keeps its time
     * of day, so the gap between the two is whole days plus those milliseconds.
     */
    Calendar calendar, cal2;
    /**
     * Formats a date as a two-digit day, an abbreviated month name in the default locale and a
     * four-digit year, separated by dots.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MMM.yyyy");

    /**
     * Filter values for subject requests made before the devre and course spinners report a
     * selection.
     */
    String selectedDevre = "10.Snf";
    int selectedCourseId = 25;

    /**
     * subjects starts as an empty array rather than null so the floating button's length check
     * works before the first subject response. Each name array runs parallel to its id arrays:
     * index i in one matches index i in the other.
     */
    String[] devres, courses, subjects = new String[0], durations;
    /**
     * kimliksCourses starts empty for the same length check.
     */
    int[] kimliksCourses = new int[0], kimliksSubjects, konukodsSubjects;
    ArrayAdapter<String> devreAdapter, courseAdapter, subjectAdapter, durationAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.staff_homework_subject_layout);

        // Sets every margin of the inherited content container to zero.
        CoordinatorLayout.LayoutParams params2=(CoordinatorLayout.LayoutParams) activityContent
                .getLayoutParams();
        params2.setMargins(0,0,0,0);
        activityContent.setLayoutParams(params2);

        calendar = Calendar.getInstance();
        cal2 = Calendar.getInstance();
        today = calendar.getTime();
        selectedDate = today;

        // A value set before this screen starts is kept; only an empty name is replaced.
        if (courseName.length()==0){
            courseName =staffUser.getBranch();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        devreSpinner = (Spinner) findViewById(R.id.devreSpinner);
        // Any selection updates the devre filter and reloads subjects. This includes the one the
        // spinner reports after an adapter is set and the one made by setDefaultDevre.
        devreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedDevre = devres[position];
                fetchSubjectData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        courseSpinner = (Spinner) findViewById(R.id.courseSpinner);
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes courses, so kimliksCourses at the same index is the chosen
                // course's id.
                selectedCourseId = kimliksCourses[position];
                fetchSubjectData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        subjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        descriptText = (EditText) findViewById(R.id.descriptText);
        dateTextEdit = (EditText) findViewById(R.id.dateTextEdit);

        // Seeds the picker with today; after each pick these fields hold the chosen date, so the
        // dialog reopens on it.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dateTextEdit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View view) {
                DatePickerDialog datePicker = new DatePickerDialog(StaffSubjectSelectActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        String date = String.valueOf(dayOfMonth + "-" + month + "-" + year);
                        Log.d("selected Date", date);

                        day = dayOfMonth;
                        // Qualified because the callback's parameters shadow the fields.
                        // DatePicker months are zero-based like Calendar's, so they go straight
                        // into cal2.set.
                        StaffSubjectSelectActivity.this.month = month;
                        StaffSubjectSelectActivity.this.year = year;
                        Date today = new Date();
                        cal2.set(StaffSubjectSelectActivity.this.year, StaffSubjectSelectActivity.this.month, day);
                        selectedDate = cal2.getTime();
                        dateTextEdit.setText(formatter.format(selectedDate));

                    }
                }, year, month, day);
                // Past dates cannot be picked
                datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePicker.show();
            }
        });


        toolbarTitle.setText(getString(R.string.subject_select) + "   ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ra));
        fabNewMessage.setVisibility(View.VISIBLE);

        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Duration is the number of days between today and the selected date
                long diff = cal2.getTimeInMillis() - calendar.getTimeInMillis();
                // toDays truncates. Picking tomorrow gives 86,400,000 ms plus the small offset
                // between the two getInstance calls, so 1. Picking today, or not picking at all,
                // leaves only that offset, so 0.
                int durationInt = (int) TimeUnit.MILLISECONDS.toDays(diff);
                // Copied before the check, so these are set even when the alert is shown instead
                // of navigating.
                StaffHomeworkApproveActivity.devreStr = String.valueOf(devreSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.courseStr = String.valueOf(courseSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.subjectStr = String.valueOf(subjectSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.durationStr = "" + durationInt;
                StaffHomeworkApproveActivity.descriptStr = descriptText.getText().toString();


                // Guards the array lookups below: with either list empty there is no valid index
                // to read.
                if (subjects.length==0 || kimliksCourses.length==0){
                    ConstantValues.messageAlert(getString(R.string.homework_create), getString(R.string.subject_select_warning), StaffSubjectSelectActivity.this);
                }else {
                    // For an ArrayAdapter the item id equals the position, so these ids index the
                    // parallel id arrays.
                    courseId = kimliksCourses[(int) courseSpinner.getSelectedItemId()];
                    subjectId = kimliksSubjects[(int) subjectSpinner.getSelectedItemId()];
                    Log.d("course&subjectId", "" + courseId + subjectId);
                    Intent mainIntent = new Intent(StaffSubjectSelectActivity.this, StaffHomeworkApproveActivity.class);
                    StaffSubjectSelectActivity.this.startActivity(mainIntent);
                    StaffSubjectSelectActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }


            }
        });


        // All requests start at once and may finish in any order. Default selections trigger
        // further subject loads, and each response replaces the subject adapter, so the subjects
        // shown come from whichever response arrives last.
        fetchDevreData();
        fetchCourseData();
        fetchSubjectData();
        fillDurationSpinner();

    }


    /**
     * Loads the devre names for this user and fills the devre spinner, then asks the server for
     * the default devre.
     */
    public void fetchDevreData() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetDevrelerService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword());

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Every request shows this one shared bar on start and hides it when it finishes.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);

                // The string returned by checkForError is what gets parsed. If it is not a JSON
                // array, the catch only logs and the devre spinner keeps its previous contents.
                json = ConstantValues.checkForError(json, getApplicationContext());
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    devres = jsonParserLocal.jsonParserJsonarrayToArray("devre");

                    devreAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, devres);
                    devreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    devreSpinner.setAdapter(devreAdapter);

                    // Called only here, after devres is assigned, because setDefaultDevre loops
                    // over it.
                    setDefaultDevre();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);

            }
        }.execute(uri.toString());
    }

    /**
     * Asks the server which devre belongs to classId in the user's sezon, then selects the loaded
     * devre whose name matches.
     */
    public void setDefaultDevre() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetDevreByClassService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&classId=")
                .append(classId)
                .append("&sezon=")
                .append(user.getSezon());

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                // Hidden before the early return, so an empty reply still clears the bar.
                progressBar.setVisibility(View.GONE);
                if (json == null || json.length() == 0) return;

                json = ConstantValues.checkForError(json, getApplicationContext());


                // Strip the surrounding quotes of the returned value
                String jsonStr = json.substring(1, json.length() - 1);
                Log.d("DefaultDevre ", jsonStr);

                // Compares case-insensitively. A match triggers the devre listener, which reloads
                // subjects; with no match the current selection stays.
                for (int i = 0; i < devres.length; i++) {
                    if (jsonStr.equalsIgnoreCase(devres[i])){
                        devreSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }.execute(uri.toString());
    }


    /**
     * Loads the course list for the user's sube into the course spinner, then applies the default
     * course.
     */
    public void fetchCourseData() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetBranslarService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&sube=")
                .append(user.getSube());

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);

                json = ConstantValues.checkForError(json, getApplicationContext());

                try {
                    JSONArray jsonArray = new JSONArray(json);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    // Parallel arrays: courses feeds the spinner, and kimliksCourses turns a
                    // spinner position into a course id.
                    courses = jsonParserLocal.jsonParserJsonarrayToArray("branch");
                    kimliksCourses = jsonParserLocal.jsonParserToIntArray("kimlik");

                    courseAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, courses);
                    courseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    courseSpinner.setAdapter(courseAdapter);

                    // courseName is already known, so the default can be applied right away once
                    // courses exists.
                    setDefaultCourse();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);

            }
        }.execute(uri.toString());
    }

    /**
     * Selects the first course whose name equals courseName, ignoring case. That selection runs
     * the course listener, which sets selectedCourseId and reloads subjects.
     */
    public void setDefaultCourse(){
        for (int i = 0; i < courses.length; i++) {
            if (courseName.equalsIgnoreCase(courses[i])){
                courseSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Loads the subjects for the current course id, devre and sezon, rebuilding the subject
     * spinner each time either filter changes.
     */
    public void fetchSubjectData() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetKonularService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&brans=")
                .append(selectedCourseId)
                .append("&devre=")
                .append(selectedDevre)
                .append("&sezon=")
                .append(user.getSezon());

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);

                json = ConstantValues.checkForError(json, getApplicationContext());


                try {
                    JSONArray jsonArray = new JSONArray(json);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    // Three parallel arrays from the same response, so a subject spinner position
                    // also indexes kimliksSubjects and konukodsSubjects.
                    subjects = jsonParserLocal.jsonParserJsonarrayToArray("konuAd");
                    kimliksSubjects = jsonParserLocal.jsonParserToIntArray("kimlik");
                    konukodsSubjects = jsonParserLocal.jsonParserToIntArray("konuKod");

                    subjectAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, subjects);
                    subjectAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    subjectSpinner.setAdapter(subjectAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);

            }
        }.execute(uri.toString());
    }


    /**
     * Fills durations with the strings 1 to 14: i runs from 0 to 13 and each entry is i + 1.
     */
    public void fillDurationSpinner() {
        durations = new String[14];
        for (int i = 0; i < 14; i++) {
            durations[i] = Integer.toString(i + 1);
        }

        durationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, durations);
        durationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }
}
