/*
 * Lets a staff user pick a devre, a course (branch), a subject, a duration and a description for a
 * new homework, then passes the choices on to StaffHomeworkApproveActivity. onCreate wires up the
 * spinners, starts three background fetches and fills a local duration list. The devre and course
 * lists arrive asynchronously, and once each is loaded it preselects a default entry. Any devre or
 * course selection updates selectedDevre or selectedCourseId and refetches the subject list with
 * that pair. The chosen ids and texts leave through static fields, not Intent extras.
 */
package com.tr.melvono.eyotek.Homework.staffHw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fields used here but not declared, such as user, staffUser, activityContent, toolbarTitle,
 * collapsingToolbar and fabNewMessage, come from DrawerActivity's hierarchy.
 */
public class StaffSubjectSelectActivityOld extends DrawerActivity {

    private Spinner devreSpinner, courseSpinner,subjectSpinner, durationSpinner;
    private EditText descriptText;

    private ProgressBar progressBar;

    ArrayAdapter<String> devreAdapter, courseAdapter, subjectAdapter, durationAdapter;
    /**
     * Parallel arrays: courses[i] and kimliksCourses[i] describe the same server row, and so do
     * subjects[i], kimliksSubjects[i] and konukodsSubjects[i]; each fetch replaces them wholesale.
     */
    String[] devres,courses, subjects, durations;
    int[] kimliksSubjects, kimliksCourses, konukodsSubjects;

    /**
     * Static, so the value survives across instances; when empty, onCreate fills it from the staff
     * branch, and setDefaultCourse uses it to preselect a course by case-insensitive name.
     */
    public static String courseName = "";
    /**
     * This class only reads classId, as the query value for the default devre lookup; as an
     * unassigned static int it is 0.
     */
    public static int classId;
    /**
     * subjectId and courseId are written by the fab handler just before
     * StaffHomeworkApproveActivity starts.
     */
    public static int subjectId;
    public static int courseId;
    /**
     * These serve as query values for fetchSubjectData until a spinner selection replaces them, so
     * the first subject fetch from onCreate uses these initial values.
     */
    String selectedDevre = "10.Snf";
    int selectedCourseId = 25;



    final static SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.staff_homework_subject_layout);

        // 'Drawer Fab FrameLayout Main Content LinearLayout
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        if (courseName.length() == 0) courseName = staffUser.getBranch();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        devreSpinner = (Spinner) findViewById(R.id.devreSpinner);
        devreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener also fires when setDefaultDevre calls setSelection with a new
                // position, so a default preselection reloads the subject list too.
                selectedDevre = devres[position];
                fetchSubjectData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        courseSpinner = (Spinner) findViewById(R.id.courseSpinner);
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes kimliksCourses, so the spinner adapter and that array must
                // come from the same response, as fetchCourseData ensures.
                selectedCourseId = kimliksCourses[position];
                fetchSubjectData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        subjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        durationSpinner = (Spinner) findViewById(R.id.durationSpinner);
        descriptText = (EditText) findViewById(R.id.descriptText);

        toolbarTitle.setText(getString(R.string.subject_select) + "   ");

        // Scroll and exit-until-collapsed flags for the collapsing toolbar
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(3);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ra));

        fabNewMessage.setVisibility(View.VISIBLE);
        fabNewMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The texts are copied before validation, so they are set even when the alert
                // below blocks navigation.
                StaffHomeworkApproveActivity.devreStr = String.valueOf(devreSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.courseStr = String.valueOf(courseSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.subjectStr = String.valueOf(subjectSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.durationStr = String.valueOf(durationSpinner.getSelectedItem());
                StaffHomeworkApproveActivity.descriptStr = descriptText.getText().toString();

                // Without loaded subjects or courses there are no ids to look up, so the user gets
                // a warning instead of moving on.
                if (subjects == null || subjects.length == 0 || kimliksCourses == null || kimliksCourses.length == 0)
                {
                    ConstantValues.messageAlert(getString(R.string.homework_create), getString(R.string.subject_select_warning), StaffSubjectSelectActivityOld.this);
                }
                else {
                    // ArrayAdapter item ids equal positions, so the id indexes the parallel id
                    // array; for example, the course at position 2 gives kimliksCourses[2].
                    courseId = kimliksCourses[(int) courseSpinner.getSelectedItemId()];
                    subjectId = kimliksSubjects[(int) subjectSpinner.getSelectedItemId()];

                    Log.d("course&subjectId", "" + courseId + subjectId);

                    Intent mainIntent = new Intent(StaffSubjectSelectActivityOld.this, StaffHomeworkApproveActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // Each fetch runs in the background, so these calls return at once and the spinners fill
        // as results arrive.
        fetchDevreData();
        fetchCourseData();
        fetchSubjectData();
        fillDurationSpinner();
    }

    public void fetchDevreData(){

        StringBuilder uriDevre = new StringBuilder();
        // The query carries only the user's credentials; the response is a JSON array whose
        // "devre" values become the spinner entries.
        uriDevre.append("http://").append(user.getServer()).append("/api/Staff/GetDevrelerService?").append("userNo=").append(user.getUserNo()).
                append("&userKey=").append(user.getPassword());

        new AsyncTask<String, Void, String>()
        {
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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A parse failure leaves devres and the spinner unchanged and skips the default
                // lookup, but the progress bar is still hidden afterwards.
                String checked = ConstantValues.checkForError(result, getApplicationContext());

                try{
                    JSONArray jsonArray = new JSONArray(checked);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    devres = jsonParserLocal.jsonParserJsonarrayToArray("devre");

                    devreAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, devres);
                    devreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    devreSpinner.setAdapter(devreAdapter);
                    // The default lookup starts only after devres is assigned, because its
                    // matching loop scans devres.
                    setDefaultDevre();

                }catch (JSONException e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uriDevre.toString());
    }

    public void setDefaultDevre(){

        StringBuilder uri = new StringBuilder();
        // The server picks the devre for the static classId and the user's season and returns it
        // as one quoted string.
        uri.append("http://").append(user.getServer()).append("/api/Staff/GetDevreByClassService?").append("userNo=")
                .append(user.getUserNo()).append("&userKey=").append(user.getPassword())
                .append("&classId=").append(classId)
                .append("&sezon=").append(user.getSezon());

        new AsyncTask<String, Void, String>()
        {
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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The bar is hidden before the early return, so an empty response still clears it.
                progressBar.setVisibility(View.GONE);

                if (result == null || result.length() == 0)
                    return;

                String checked = ConstantValues.checkForError(result, getApplicationContext());
                // Strip the surrounding quotes from the returned value
                String devreName = checked.substring(1, checked.length()-1);

                Log.d("DefaultDevre ", devreName);
                // The match is case-insensitive; if no entry matches, the spinner keeps its
                // current selection.
                for (int i = 0; i < devres.length; i++){
                    if (devreName.equalsIgnoreCase(devres[i])){
                        devreSpinner.setSelection(i);
                        break;
                    }
                }
            }

        }.execute(uri.toString());



    }

    public void fetchCourseData(){

        StringBuilder uriCourse = new StringBuilder();
        uriCourse.append("http://").append(user.getServer()).append("/api/Staff/GetBranslarService?").append("userNo=").append(user.getUserNo()).
                append("&userKey=").append(user.getPassword()).append("&sube=").append(user.getSube());

        new AsyncTask<String, Void, String>()
        {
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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                String checked = ConstantValues.checkForError(result, getApplicationContext());

                try{

                    JSONArray jsonArray = new JSONArray(checked);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    // Names and ids are read from the same parser, so courses[i] and
                    // kimliksCourses[i] refer to one row.
                    courses = jsonParserLocal.jsonParserJsonarrayToArray("branch");
                    kimliksCourses = jsonParserLocal.jsonParserToIntArray("kimlik");

                    courseAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, courses);
                    courseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    courseSpinner.setAdapter(courseAdapter);
                    // A successful setSelection fires the course listener, which sets
                    // selectedCourseId and refetches subjects.
                    setDefaultCourse();

                }catch (JSONException e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uriCourse.toString());
    }

    public void setDefaultCourse(){

        // Called only after courses is assigned; the first case-insensitive match wins, and with
        // no match nothing changes.
        for (int i = 0; i < courses.length; i++){
            if (courseName.equalsIgnoreCase(courses[i])){
                courseSpinner.setSelection(i);
                break;
            }
        }
    }

    public void fetchSubjectData(){

        StringBuilder uriSubject = new StringBuilder();
        // brans takes the numeric course id and devre takes the devre name, both read when the
        // request is built.
        uriSubject.append("http://").append(user.getServer()).append("/api/Staff/GetKonularService?").append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&brans=").append(selectedCourseId)
                .append("&devre=").append(selectedDevre)
                .append("&sezon=").append(user.getSezon());

        new AsyncTask<String, Void, String>()
        {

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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                String checked = ConstantValues.checkForError(result, getApplicationContext());

                try{
                    JSONArray jsonArray = new JSONArray(checked);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    // Titles and both id arrays come from one response, so a spinner position
                    // indexes all three consistently.
                    subjects = jsonParserLocal.jsonParserJsonarrayToArray("konuAd");
                    kimliksSubjects = jsonParserLocal.jsonParserToIntArray("kimlik");
                    konukodsSubjects = jsonParserLocal.jsonParserToIntArray("konuKod");

                    subjectAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, subjects);
                    subjectAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    subjectSpinner.setAdapter(subjectAdapter);

                }catch (JSONException e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uriSubject.toString());
    }

    public void fillDurationSpinner(){

        // Position i holds the text of i + 1, so position 0 shows "1" and position 13 shows "14".
        durations = new String[14];
        for (int i = 0; i < 14; i++)
        {
            durations[i] = Integer.toString(i + 1);
        }

        // Unlike the fetched lists, which use the application context, this adapter uses the
        // activity as its context.
        durationAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, durations);
        durationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        durationSpinner.setAdapter(durationAdapter);
    }
}
