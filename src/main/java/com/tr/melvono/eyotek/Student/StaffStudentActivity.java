/*
 * Implements a student search screen with a collapsible filter form (table). Tapping the sinif,
 * devre or sezon field starts an AsyncTask that downloads a JSON array, stores its strings in a
 * field array, sets whichFlag and opens selectDialog. The picked row index comes back through
 * setFieldValue, which uses whichFlag to choose the array and the EditText to fill. The search
 * button hides the form and fetchStudList sends every filter in one query; the result fills the
 * parallel stud* arrays, which the inner RecyclerView adapter reads by row position. Responses are
 * handled in onPostExecute on the main thread, and the response arrays are only written there.
 */
package com.tr.melvono.eyotek.Student;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relies on inherited members (user, activityContent, toolbarTitle, collapsingToolbar,
 * fabCalendar), so super.onCreate must run before any of them is touched.
 */
public class StaffStudentActivity extends DrawerActivity {
    private RecyclerView rv;
    private TextView headerText;
    private TableLayout table;
    private ProgressBar progressBar;
    /**
     * Records which picker opened the current dialog: 1 sinif, 2 devre, 3 sezon. 0 is the initial
     * value and sends setFieldValue to fetchSubeData.
     */
    private int whichFlag=0;
    ImageButton searchButton;
    EditText subeText,devreText,sezonText,sinifText,nameText,surnameText;
    String subeStr,devreStr,sezonStr,sinifStr,nameStr,surnameStr;
    /**
     * Option lists for the pickers; a dialog row index maps directly to an index in the array that
     * was shown.
     */
    String [] sezons,sinifs,devres,subes;
    /**
     * Filled together with sinifs from the same response, so index i in both arrays refers to the
     * same JSON object.
     */
    int [] sinifKimliks;
    /**
     * Parallel arrays from one search response: row i of the list reads element i of each, so all
     * of them are expected to match studNames in length.
     */
    String[] studNames;
    String[] studSurnames;
    int[] studSinifs;
    String[] studDevres;
    int [] studKgnos;
    String [] studKurs;
    int [] studSezons;
    String [] studSubes;
    int [] studSubeKods;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_student_activity_layout);
        // Zeroes the margins the drawer layout places around the content area so this screen fills
        // it edge to edge.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams)activityContent.getLayoutParams();
        params2.setMargins(0,0,0,0);
        activityContent.setLayoutParams(params2);

        rv=(RecyclerView)findViewById(R.id.rv);

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        headerText=(TextView)findViewById(R.id.headerText);

        subeText=(EditText)findViewById(R.id.subeText);
        sinifText=(EditText)findViewById(R.id.sinifText);
        sinifText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSinifData();
            }
        });

        devreText=(EditText)findViewById(R.id.devreText);
        devreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDevreData();
            }
        });

        sezonText=(EditText)findViewById(R.id.sezonText);
        sezonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSezonData();
            }
        });

        nameText=(EditText)findViewById(R.id.nameText);
        // With horizontal scrolling off and no line limit, long names wrap onto extra lines
        // instead of scrolling sideways.
        nameText.setHorizontallyScrolling(false);
        nameText.setMaxLines(Integer.MAX_VALUE);

        surnameText=(EditText)findViewById(R.id.surnameText);
        surnameText.setHorizontallyScrolling(false);
        surnameText.setMaxLines(Integer.MAX_VALUE);

        searchButton=(ImageButton)findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form collapses as soon as a search starts; the magnifier button is the only
                // way to show it again.
                table.setVisibility(View.GONE);
                try {
                    fetchStudList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        table=(TableLayout)findViewById(R.id.table);
        // The form starts hidden and only appears after the floating button is pressed.
        table.setVisibility(View.GONE);

        //Design:
        toolbarTitle.setText(getString(R.string.students)+" ");
        ((AppBarLayout.LayoutParams)collapsingToolbar.getLayoutParams()).setScrollFlags
                (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        // Anchoring to the app bar makes the floating button move with the collapsing toolbar.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabCalendar.getLayoutParams();
        p.setAnchorId(R.id.appbar);
        fabCalendar.setLayoutParams(p);
        fabCalendar.setVisibility(View.VISIBLE);
        fabCalendar.setImageDrawable(getResources().getDrawable(R.drawable.magnifier));
        fabCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                table.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Reads all six filter fields, normalises them into query values and starts one background
     * request whose JSON result rebuilds the list. Throws only if UTF-8 is not supported by
     * URLEncoder.
     */
    public void fetchStudList() throws UnsupportedEncodingException{
        subeStr=subeText.getText().toString();
        nameStr=nameText.getText().toString();
        surnameStr=surnameText.getText().toString();
        sinifStr=sinifText.getText().toString();
        devreStr=devreText.getText().toString();
        sezonStr=sezonText.getText().toString();

        // Empty picker fields are sent as a percent-encoded space so that every parameter still
        // appears in the query. Filled picker values come from the server lists and are appended
        // without encoding.
        if(sinifStr.length()==0){
            sinifStr="%20";
        }
        if(subeStr.length()==0){
            subeStr="%20";
        }
        if(devreStr.length()==0){
            devreStr="%20";
        }
        if(sezonStr.length()==0){
            sezonStr="%20";
        }

        // Typed names are trimmed before the check, so a field holding only spaces counts as
        // empty. Otherwise the name is form-encoded; for example " a b " becomes "a+b".
        if (nameStr.trim().length()==0){
            nameStr="%20";
        }
        else{
            nameStr= URLEncoder.encode(nameStr.trim(),"UTF-8");
        }
        if (surnameStr.trim().length()==0){
            surnameStr="%20";
        }
        else{
            surnameStr=URLEncoder.encode(surnameStr.trim(),"UTF-8");
        }

        StringBuilder uriStudent=new StringBuilder();
        // Credentials, the six filters and the user's own sezon (as szn) all travel in one GET
        // query string.
        uriStudent.append("http://")
                .append(user.getServer())
                .append("/api/Staff/SearchStudentService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&sube=").append(subeStr)
                .append("&name=").append(nameStr)
                .append("&surname=").append(surnameStr)
                .append("&sinif=").append(sinifStr)
                .append("&devre=").append(devreStr)
                .append("&sezon=").append(sezonStr)
                .append("&szn=").append(user.getSezon());
        new AsyncTask<String, Void, String>(){

            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread; the returned string is handed to onPostExecute
                // unchanged.
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // validates the response before parsing
                    new JSONArray(s);
                    // Each call reads one key from every object in the array, in array order,
                    // which keeps the stud* arrays aligned by index.
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(new JSONArray(s));
                    studNames = jsonParserLocal.jsonParserJsonarrayToArray("ADI");
                    studSurnames = jsonParserLocal.jsonParserJsonarrayToArray("SOYADI");
                    studKgnos = jsonParserLocal.jsonParserToIntArray("kg_no");
                    studDevres = jsonParserLocal.jsonParserJsonarrayToArray("DEVRE");
                    studKurs = jsonParserLocal.jsonParserJsonarrayToArray("KUR");
                    studSezons = jsonParserLocal.jsonParserToIntArray("sezon");
                    studSubes = jsonParserLocal.jsonParserJsonarrayToArray("sube");
                    studSubeKods = jsonParserLocal.jsonParserToIntArray("subeKod");
                    studSinifs = jsonParserLocal.jsonParserToIntArray("SINIF");
                    // A new layout manager and adapter are attached on every successful search, so
                    // the list always reflects the latest arrays.
                    rv.setLayoutManager(new LinearLayoutManager(StaffStudentActivity.this));
                    rv.setAdapter(new CustomStaffStudentsRViewAdapter());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uriStudent.toString());
    }
    /**
     * Downloads every devre without filters and offers them in the picker dialog.
     */
    public void fetchDevreData() {
        StringBuilder uriDevre=new StringBuilder();
        uriDevre.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetDevrelerService?");
        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress bar stays visible from here until onPostExecute finishes.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONArray jsonArray=new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    devres = jsonParserLocal.jsonParserJsonarrayToArray("devre");
                    // Must be set before the dialog opens, because the dialog's click handler
                    // reads it to decide which field to fill.
                    whichFlag=2;
                    selectDialog(devres,getString(R.string.devre_list_hint));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the bar is hidden whether or not parsing
                // succeeded.
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uriDevre.toString());

    }

    /**
     * Has an empty body; setFieldValue calls it when whichFlag is still 0.
     */
    public void fetchSubeData() {
    }

    public void fetchSinifData() {
        StringBuilder uriSinif = new StringBuilder();
        // The sinif list is limited to the logged-in user's sezon and sube.
        uriSinif.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetSiniflarService?")
                .append("sezon=").append(user.getSezon())
                .append("&sube=").append(user.getSube());
        new AsyncTask<String,Void,String>(){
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
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONArray jsonArray=new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    // The displayed text comes from snfkod. Only that string is written into the
                    // field; the kimlik values stay in sinifKimliks at matching indexes.
                    sinifKimliks=jsonParserLocal.jsonParserToIntArray("kimlik");
                    sinifs = jsonParserLocal.jsonParserJsonarrayToArray("snfkod");
                    whichFlag=1;
                    selectDialog(sinifs,getString(R.string.class_list_hint));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uriSinif.toString());

    }
    public void fetchSezonData(){
        StringBuilder uriSezon=new StringBuilder();
        // The sezon list request carries no parameters.
        uriSezon.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetSezonlarService?");
        new AsyncTask<String,Void,String>(){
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
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONArray jsonArray=new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    sezons = jsonParserLocal.jsonParserJsonarrayToArray("sezon");
                    // Set before the dialog opens, for the same reason as the other pickers.
                    whichFlag=3;
                    selectDialog(sezons,getString(R.string.sezon_list_hint));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uriSezon.toString());

    }
    /**
     * Called with a dialog row index and copies that entry into the field chosen by whichFlag. The
     * index is valid for the array that was just loaded, because each fetch sets both the array
     * and the flag before showing the dialog.
     */
    public void setFieldValue(int index){
        switch (whichFlag){
            case 0:
                fetchSubeData();
                break;
            case 1:
                sinifText.setText(sinifs[index]);
                break;
            case 2:
                devreText.setText(devres[index]);
                break;
            case 3:
                sezonText.setText(sezons[index]);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a list dialog over selectableArray; the row index the user taps is passed straight to
     * setFieldValue.
     */
    public void selectDialog(String[] selectableArray, String title) {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(this,android.R.layout.simple_list_item_single_choice,selectableArray);
        alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first closes the dialog before the field is updated.
                dialog.dismiss();
                setFieldValue(which);
            }
        }).show();

    }


    /**
     * Requests the class list for the user's number, sezon and sube and parses the response into a
     * JsonParserLocal. The progress bar is hidden only on the success path.
     */
    public void fetchData() {
        StringBuilder uri=new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/HomeworkGetClassListService?")
                .append("userNo=").append(user.getUserNo())
                .append("&sezon=").append(user.getSezon())
                .append("&sube=").append(user.getSube());

        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                String result = ConstantValues.fetchDataFromUri(uri[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONArray jsonArray=new JSONArray(s);
                    new JsonParserLocal(jsonArray);

                    progressBar.setVisibility(View.GONE);

                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }


    /**
     * Shows one row per element of studNames, reading the other parallel arrays at the same
     * position.
     */
    class CustomStaffStudentsRViewAdapter extends RecyclerView.Adapter<CustomStaffStudentsRViewAdapter.StaffStudentViewholder>{
        @Override
        public StaffStudentViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StaffStudentViewholder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.staff_students_placeholder,parent,false));
        }

        @Override
        public void onBindViewHolder(StaffStudentViewholder holder, final int position) {
            // Name and surname are joined with a single space into one text view.
            holder.nameText.setText(studNames[position]+" "+studSurnames[position]);
            // Appending to an empty string turns the int into text; TextView.setText(int) would
            // instead treat the number as a string resource id.
            holder.classText.setText(studSinifs[position]+"");
            holder.subeText.setText(studSubes[position]);
            // The listener captures the position at bind time and logs it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("clickedPosition",""+position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is only attached after studNames has been parsed, so the array is set
            // whenever the list asks for a count.
            return studNames.length;
        }

        /**
         * Caches the three text views of one inflated row so binding does not look them up again.
         */
        class StaffStudentViewholder extends RecyclerView.ViewHolder{
            TextView nameText,classText,subeText;
            public StaffStudentViewholder(View itemView) {
                super(itemView);
                nameText=(TextView)itemView.findViewById(R.id.name);
                classText = (TextView) itemView.findViewById(R.id.classText);
                subeText = (TextView)itemView.findViewById(R.id.subeText);
            }
        }

    }

}
