/*
 * Lists the students of one or more classes fetched from the server and, depending on the
 * inherited flag and isMealsAbsenteesm, either lets staff tick students for homework or opens a
 * single student's view. onCreate sets up the toolbar and floating button, then fetchData
 * downloads JSON in the background, fills the parallel arrays and attaches the adapter. In
 * selection mode the adapter keeps isUnCheckeds in step with the checkboxes, and the button hands
 * the selection on through static fields. When flag is 1, tapping a row chains three background
 * steps: image download, user-number conversion that builds the student User, then an
 * authorization call that picks the right menu before TimeTableMain starts.
 */
package com.tr.melvono.eyotek.Homework.staffHw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.TimeTable.TimeTableMain;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;
import com.tr.melvono.eyotek.vbs.userClasses.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All student arrays are parallel and indexed by list position, so entry i of kimliks, names,
 * surnames, sinifs (and subes, devres, links when flag is 1) describes the same row.
 */
public class StaffStudSelectActivity extends DrawerActivity {
    private RecyclerView rv;
    private ProgressBar progressBar;
    /**
     * One entry per student; false means the student is selected, so a freshly allocated array
     * starts with every student ticked.
     */
    public static boolean[] isUnCheckeds;
    private TextView headerText;
    public String[] devres;
    /**
     * Static so that other screens can read them after this one is gone; they are overwritten on
     * every successful fetch.
     */
    public static int[] kimliks;
    public static int[] subes;
    public static int[] sinifs;
    public String[] names;
    public String[] surnames;
    public String[] links;
    public String[] tempRightMenu;
    /**
     * Read in onCreate, defineURL and the adapter to switch between selection mode and
     * single-student mode, so it must be set before this activity is created.
     */
    public static boolean isMealsAbsenteesm = false;
    /**
     * classId comes from the intent and is used for the single-class request; classIds is static
     * and is only read here, never set, so it must be assigned before the multi-class request is
     * built.
     */
    public static int classId;
    public static String classIds;
    /**
     * Created fresh in loadData and dismissed only in the final step of organizeRightMenu, so it
     * spans both chained requests.
     */
    ProgressDialog dialog;
    CustomHomeworkStaffStudRViewAdapter customHomeworkStaffStudRViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate","StaffStudSelectActivity");
        setContentView(R.layout.recycler_view);
        // Must run before fetchData, because defineURL reads classId.
        getFromIntent();
        // Clears the margins that the drawer layout puts around the content so the list fills the
        // area.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params);

        rv = (RecyclerView) findViewById(R.id.rv);
        // A pool size of zero for view type 1 means holders of that type are never kept for reuse.
        rv.getRecycledViewPool().setMaxRecycledViews(1,0);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);
        toolbarTitle.setText(getString(R.string.student_select) + "   ");//DrawerActivity ta tanimlandi
        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ra));
        // The button is shown and wired only in selection mode; in other modes it keeps whatever
        // state DrawerActivity left it in.
        if (flag == 0 && !isMealsAbsenteesm) {
            fabNewMessage.setVisibility(View.VISIBLE);
            fabNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null until fetchData has parsed a response, so taps before the list loads do
                    // nothing.
                    if (isUnCheckeds == null) return;
                    // Counts students whose entry is false, that is, still selected; for example
                    // [false, true, false] gives 2.
                    int studCount = 0;
                    for (boolean isUncheck : isUnCheckeds) {
                        if (!isUncheck) {
                            studCount++;
                        }
                    }
                    // The selection is handed over through static fields of
                    // StaffHomeworkApproveActivity, and the next screen started is
                    // StaffSubjectSelectActivity.
                    StaffHomeworkApproveActivity.studSize = studCount;
                    StaffHomeworkApproveActivity.classIds = classIds;
                    StaffHomeworkApproveActivity.kimliks = kimliks;
                    StaffHomeworkApproveActivity.subes = subes;
                    StaffHomeworkApproveActivity.sinifs = sinifs;
                    StaffHomeworkApproveActivity.isUnCheckeds = isUnCheckeds;
                    StaffHomeworkApproveActivity.classId = classId;
                    Intent mainIntent = new Intent(StaffStudSelectActivity.this, StaffSubjectSelectActivity.class);
                    StaffStudSelectActivity.this.startActivity(mainIntent);
                    StaffStudSelectActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
            });
        }

        // Resets the selection left by an earlier instance, since the field is static; this keeps
        // the button inert until the new list arrives.
        isUnCheckeds = null;
        fetchData();
    }

    /**
     * A missing extra gives classId 0.
     */
    public void getFromIntent() {
        classId = getIntent().getIntExtra("classid", 0);
    }

    /**
     * Selection mode asks for students of several classes using classIds; every other mode asks
     * for one class using classId. Both requests send the user's number, password as userKey, and
     * sezon as query parameters.
     */
    public StringBuilder defineURL() {
        StringBuilder uri = new StringBuilder();
        if (flag == 0 && !isMealsAbsenteesm) {
            uri.append("http://")
                    .append(user.getServer())
                    .append("/api/Staff/HomeworkGetStudentsFromMultiClassesService?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append("&userKey=")
                    .append(user.getPassword())
                    .append("&classIDs=")
                    .append(classIds)
                    .append("&sezon=")
                    .append(user.getSezon());
        } else {
            uri.append("http://")
                    .append(user.getServer())
                    .append("/api/Staff/HomeworkGetStudentListService?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append("&userKey=")
                    .append(user.getPassword())
                    .append("&classId=")
                    .append(classId)
                    .append("&sezon=")
                    .append(user.getSezon());
        }
        return uri;
    }

    /**
     * Fills only the arrays common to every mode; mode-specific arrays are parsed by the caller.
     */
    public void parseNameSurnameSnf(JsonParserLocal jsonParserLocal) {

        kimliks = jsonParserLocal.jsonParserToIntArray("kimlik");
        sinifs = jsonParserLocal.jsonParserToIntArray("sinif");
        names = jsonParserLocal.jsonParserJsonarrayToArray("name");
        surnames = jsonParserLocal.jsonParserJsonarrayToArray("surname");


    }

    /**
     * Runs the request on a background thread; the callback runs on the UI thread, where all views
     * and arrays are updated.
     */
    public void fetchData() {
        StringBuilder uri = defineURL();

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                // The first and only parameter is the URL string passed to execute.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the response is not a JSON array, the exception is only logged, so the
                // progress bar stays visible and no adapter is set.
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    parseNameSurnameSnf(jsonParserLocal);
                    // Only flag 1 parses devre, sube and link, which loadData and
                    // fetchBitmapFromURL later index, so those paths need this mode.
                    if (flag == 1) {
                        devres = jsonParserLocal.jsonParserJsonarrayToArray("devre");
                        subes = jsonParserLocal.jsonParserToIntArray("sube");
                        links = jsonParserLocal.jsonParserJsonarrayToArray("link");
                    }
                    // An empty array shows the no-data message, but an empty adapter is still
                    // attached.
                    if (kimliks.length == 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    } else
                        headerText.setVisibility(View.GONE);

                    // Sized to the new list, so every student starts selected.
                    isUnCheckeds = new boolean[kimliks.length];
                    // A new adapter replaces any previous one on each successful fetch.
                    customHomeworkStaffStudRViewAdapter = new CustomHomeworkStaffStudRViewAdapter(getBaseContext());
                    rv.setAdapter(customHomeworkStaffStudRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(StaffStudSelectActivity.this));
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    /**
     * Binds one row per entry in kimliks and, depending on the mode, either toggles selection or
     * starts the single-student flow.
     */
    public class CustomHomeworkStaffStudRViewAdapter extends ViewHolderAnimator<CustomHomeworkStaffStudRViewAdapter.HomeworkStudentHolder> {

        public CustomHomeworkStaffStudRViewAdapter(Context context) {
            super(context);
        }

        @Override
        public CustomHomeworkStaffStudRViewAdapter.HomeworkStudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Selection mode uses a row layout with a checkbox; flag 1 or the isMealsAbsenteesm
            // case uses a plain student row.
            if (flag == 0 && !isMealsAbsenteesm) {
                return new HomeworkStudentHolder(LayoutInflater.from(context)
                        .inflate(R.layout.homerwork_student_layout, parent, false));
            } else if (flag == 1 || isMealsAbsenteesm) {
                return new HomeworkStudentHolder(LayoutInflater.from(context)
                        .inflate(R.layout.student_student_list_layout, parent, false));

            }
            // Reached only when neither branch matches.
            return null;
        }

        @Override
        public void onBindViewHolder(final CustomHomeworkStaffStudRViewAdapter.HomeworkStudentHolder holder, final int position) {
            // Non-recyclable holders keep the click listeners and checkbox state bound to one
            // position for their whole life.
            holder.setIsRecyclable(false);
            holder.nameText.setText(names[position] + " " + surnames[position]);
            // Shows a one-based row number, so position 0 displays 1.
            holder.counterText.setText(position + 1 + "");

            if (flag == 0 && !isMealsAbsenteesm) {
                // The checkbox shows the inverse of isUnCheckeds, because false means selected.
                if (isUnCheckeds[position])
                    holder.checkBox.setChecked(false);
                else
                    holder.checkBox.setChecked(true);
                // A tap anywhere on the row flips both the stored entry and the checkbox so they
                // stay in step.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 1) Log.d("stateValues ", Arrays.toString(isUnCheckeds));
                        if (isUnCheckeds[position]) {
                            isUnCheckeds[position] = false;
                            holder.checkBox.setChecked(true);
                        } else {
                            isUnCheckeds[position] = true;
                            holder.checkBox.setChecked(false);
                        }
                    }
                });
                // A tap on the checkbox itself has already toggled it, so the entry is just
                // derived from its new state.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUnCheckeds[position] = !holder.checkBox.isChecked();
                    }
                });

            } else if(flag==1){
                // Starts the chain image download, then loadData, then organizeRightMenu, which
                // ends in TimeTableMain.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchBitmapFromURL(position);
                    }
                });
            }
            else{
                // The remaining case, reached when isMealsAbsenteesm is set and flag is not 1,
                // calls goToNextStep, which does nothing here.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNextStep(position);
                    }
                });
            }
            // Runs for every bind, whatever the mode.
            setAnimation(holder.itemView, position);
        }

        /**
         * Downloads the image at links[position] and stores it in studentImage before loadData
         * runs, so the next steps always follow a download attempt.
         */
        public void fetchBitmapFromURL(final int position) {

            Log.d("imageLink ",links[position]);
            new AsyncTask<String, String, Bitmap>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected Bitmap doInBackground(String... urls) {

                    // Stays null on any URL or I/O failure, and decodeStream also returns null for
                    // undecodable data, so studentImage may be null.
                    Bitmap myBitmap = null;
                    try {
                        URL url = new URL(urls[0]);
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        myBitmap = BitmapFactory.decodeStream(input);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    return myBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    progressBar.setVisibility(View.GONE);
                    // Set before loadData so that the student screen opened later can read it.
                    studentImage=bitmap;
                    loadData(position);
                }
            }.execute(links[position]);

        }

        /**
         * Asks the server to convert the student's kimlik into a number that becomes the third
         * argument of the student User.
         */
        public void loadData(final int position) {
            dialog=new ProgressDialog(StaffStudSelectActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.loading_message));
            // Loaded here so organizeRightMenu and checkForPayment can pick from it after the
            // response arrives.
            tempRightMenu = getResources().getStringArray(R.array.student_right_menu);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            StringBuilder uri=new StringBuilder();
            uri.append("http://")
                    .append(user.getServer())
                    .append("/api/Staff/ConvertUserNoService?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append("&userKey=")
                    .append(user.getPassword())
                    .append("&userNoOfStudent=")
                    .append(kimliks[position]);

            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected String doInBackground(String... uri) {
                    return ConstantValues.fetchDataFromUri(uri[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The response is checked for integrity and errors before its value is parsed;
                    // a non-numeric result makes parseInt throw.
                    ConstantValues.checkIntegrity(s,StaffStudSelectActivity.this);
                    String  checkResult= ConstantValues.checkForError(s, getApplicationContext());
                    // Combines the logged-in user's server, username and sezon with this row's
                    // name, surname, kimlik, sube and devre, so all these arrays must hold entries
                    // for this position.
                    student = new User(user.getUsername(), names[position], Integer.parseInt(checkResult), surnames[position], kimliks[position], "v", subes[position], user.getSezon(), user.getServer(),devres[position]);
                    student.setServer(user.getServer());
                    organizeRightMenu();
                }
            }.execute(uri.toString());
        }

        /**
         * Sends staffUser's yetki to the server and uses the numeric reply to decide whether the
         * student menu keeps every entry.
         */
        public void organizeRightMenu() {
            StringBuilder uri = new StringBuilder();
            uri.append("http://")
                    .append(user.getServer())
                    .append("/api/Staff/PaymentPageAuthorizeService?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append("&userKey=")
                    .append(user.getPassword())
                    .append("&yetki=")
                    .append(staffUser.getYetki());

            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... uri) {
                    return ConstantValues.fetchDataFromUri(uri[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Log.d("Response Yetki ", s);
                    // A reply above 1 keeps the full menu; for example 2 keeps all entries, while
                    // 1 or 0 goes to checkForPayment.
                    if (Integer.parseInt(ConstantValues.checkForError(s, StaffStudSelectActivity.this.getApplicationContext())) > 1) {
                        studentRightMenus = tempRightMenu;
                    } else {
                        checkForPayment();
                    }
                    Log.d("StudentRightMenuSize", "" + studentRightMenus.length);
                    dialog.dismiss();
                    // Opens TimeTableMain only after the menu is chosen and the dialog dismissed,
                    // with an empty type extra.
                    Intent intent = new Intent(getApplicationContext(), TimeTableMain.class);
                    intent.putExtra("type", "");
                    // Set before starting the screen so it can tell that its right menu is opening
                    // for the first time.
                    TimeTableMain.isRightMenuFirstOpened = true;
                    StaffStudSelectActivity.this.startActivity(intent);
                    StaffStudSelectActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
            }.execute(uri.toString());
        }

        /**
         * Copies the menu while leaving out the entry whose text equals the odeme string, ignoring
         * case; for six entries with one such match, the result has five in the original order.
         */
        public void checkForPayment() {
            // Sized one smaller than the full menu, which fits exactly one matching entry being
            // skipped.
            studentRightMenus = new String[tempRightMenu.length - 1];
            int i = 0;
            for (String menuElement : tempRightMenu) {
                if (!menuElement.equalsIgnoreCase(getString(R.string.odeme))) {
                    studentRightMenus[i++] = menuElement;
                }
            }
        }

        /**
         * The row count comes from kimliks, so the other parallel arrays need at least that many
         * entries.
         */
        @Override
        public int getItemCount() {
            return kimliks.length;
        }

        /**
         * Looks up the checkbox and kimlik view only when flag is 0, so in other modes these
         * fields stay null and must not be used.
         */
        class HomeworkStudentHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView kimlikText;
            CheckBox checkBox;
            TextView counterText;

            public HomeworkStudentHolder(View itemView) {
                super(itemView);
                if (flag == 0) {
                    checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                    kimlikText = (TextView) itemView.findViewById(R.id.kimlikText);
                }
                counterText = (TextView) itemView.findViewById(R.id.counterText);
                nameText = (TextView) itemView.findViewById(R.id.nameText);
            }
        }
    }
    /**
     * Called from rows when neither selection mode nor flag 1 applies; it has an empty body here,
     * so those taps have no effect.
     */
    public void goToNextStep(int position) {

    }
}
