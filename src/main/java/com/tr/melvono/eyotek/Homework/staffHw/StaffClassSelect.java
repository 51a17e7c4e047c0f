/*
 * Loads the classes a staff user can pick from the server and lists them. A tap opens student
 * selection for one class, while long-presses mark several classes that the floating button then
 * opens together. fetchData gets its URL from defineFetchUri and downloads it off the UI thread.
 * It then parses the reply into parallel arrays that the adapter reads by row position and
 * installs the adapter. The choice reaches the next screens through static fields here and on
 * StaffStudSelectActivity and StaffSubjectSelectActivity, so those fields are always written
 * before startActivity.
 */
package com.tr.melvono.eyotek.Homework.staffHw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StaffClassSelect extends DrawerActivity {

    private RecyclerView rv;
    private ProgressBar progressBar;
    CustomHomeworkStaffClassRViewAdapter customHomeworkStaffClassRViewAdapter;
    /**
     * These arrays and the ones below are all read from the same JSON array, and the adapter
     * indexes every one with the same row position, so they are expected to line up entry for
     * entry.
     */
    private String[] snfKods;
    private String[] snfTanims;
    private int[] snfs;
    /**
     * Static, so the last chosen class outlives this activity instance; it stays -1 until a row is
     * tapped or long-pressed.
     */
    public static int classId = -1;
    public static int dersId = 0;
    public static String brans;
    private int[] derss;
    private String[] branchs;
    /**
     * One slot per row: 0 means not selected, any other value is that row's snf id. It is null
     * until the first fetch finishes.
     */
    public int[] selectedClasses;
    List<HashMap<String,String>> aList;
    private TextView headerText;
    private String[]dersliks;
    /**
     * When flag is 1 the adapter attaches no long-press handler, so multi-selection is switched
     * off.
     */
    public int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        getIntent();
        // Clears the margins the drawer layout puts around the content area so the list fills it.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);




        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        headerText=(TextView)findViewById(R.id.headerText);
        toolbarTitle.setText(""+getString(R.string.class_select)+"   ");
      ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams())
                .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        fetchData();
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens student selection for every class marked by long-press.
                goToStudentsListActivity();
            }
        });

    }

    public void goToStudentsListActivity(){
        // Builds a semicolon list; for example selectedClasses {0,12,0,15} gives "12;15;" and the
        // substring below trims it to "12;15".
        String classesStr="";
        for(int classId:selectedClasses){
            if(classId>0){
                classesStr+=classId+";";
            }


        }
        // Does nothing when no class is marked.
        if(classesStr.length()>0){
            Intent studentListIntent=new Intent(this,StaffStudSelectActivity.class);
            StaffStudSelectActivity.isMealsAbsenteesm=false;
            StaffStudSelectActivity.classIds=classesStr.substring(0, classesStr.length()-1);
            // The extra is 0 here; the chosen ids go through the static classIds string instead.
            studentListIntent.putExtra("classid",0);
            // This is the static field, holding the class most recently marked, because the loop
            // variable with the same name is scoped to the loop.
            StaffSubjectSelectActivity.classId = classId;
            StaffSubjectSelectActivity.courseName = brans;
            startActivity(studentListIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }

    }

    /**
     * Called on every long-press, so the button appears as soon as selection starts.
     */
    public void showFabIcon() {
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ra));
        fabNewMessage.setVisibility(View.VISIBLE);
    }

    public void hideFabIcon() {


    }

    /**
     * Users whose gorevNo is 11 get the class-list endpoint with a subeKod parameter; everyone
     * else gets the homework endpoint with sube. Both carry user number, key and season in the
     * query string.
     */
    public StringBuilder defineFetchUri(){


        StringBuilder Uri=new StringBuilder();
        if(staffUser!=null&&staffUser.getGorevNo()==11){
            Uri.append("http://")
                    .append(user.getServer()+"/api/Staff/GetClassListForYonetimService?")
                    .append("userNo="+user.getUserNo())
                    .append("&userKey="+user.getPassword())
                    .append("&subeKod="+user.getSube())
                    .append("&sezon="+user.getSezon());
        }else{
            Uri.append("http://")
                    .append(user.getServer()+"/api/Staff/HomeworkGetClassListService?")
                    .append("userNo="+user.getUserNo())
                    .append("&userKey="+user.getPassword())
                    .append("&sezon="+user.getSezon())
                    .append("&sube="+user.getSube());
        }

        return Uri;

    }

    public void fetchData()
    {
        StringBuilder Uri=defineFetchUri();


        // onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
        // worker, so views are only touched before and after the download.
        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... strings) {
                return ConstantValues.fetchDataFromUri(strings[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The checked response must be a JSON array of class objects; if parsing throws,
                // the trace is printed, the adapter is not set and the progress bar stays visible.
                String data=ConstantValues.checkForError(s,getApplicationContext());
                try {
                    JSONArray classList=new JSONArray(data);
                    JsonParserLocal parserLocal=new JsonParserLocal(classList);
                    snfs=parserLocal.jsonParserToIntArray("snf");
                    snfKods=parserLocal.jsonParserJsonarrayToArray("snfKod");
                    snfTanims=parserLocal.jsonParserJsonarrayToArray("snfTanim");
                    dersliks=parserLocal.jsonParserJsonarrayToArray("derslik");
                    derss=parserLocal.jsonParserToIntArray("ders");
                    branchs=parserLocal.jsonParserJsonarrayToArray("brans");
                    // A fresh array on every fetch, so earlier selections are dropped.
                    selectedClasses=new int[snfs.length];
                    // An empty list shows the no-data header in place of rows.
                    if(snfs.length==0){
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    }else{
                        headerText.setVisibility(View.GONE);
                    }
                    customHomeworkStaffClassRViewAdapter=new CustomHomeworkStaffClassRViewAdapter(getBaseContext());
                    rv.setAdapter(customHomeworkStaffClassRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(StaffClassSelect.this));
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute(Uri.toString());
    }

    /**
     * Single-class path, so classIds is just one id; for example snfId 12 gives classIds "12" and
     * a classid extra of 12.
     */
    public Intent nextIntent(int snfId){
        Intent studentListIntent=new Intent(this,StaffStudSelectActivity.class);
        StaffStudSelectActivity.isMealsAbsenteesm=false;
        StaffStudSelectActivity.classIds=""+snfId;
        StaffSubjectSelectActivity.classId = snfId;
        StaffSubjectSelectActivity.courseName = brans;
        studentListIntent.putExtra("classid",snfId);
        return studentListIntent;
    }
    public class CustomHomeworkStaffClassRViewAdapter extends ViewHolderAnimator<CustomHomeworkStaffClassRViewAdapter.ClassViewHolder> {



        public CustomHomeworkStaffClassRViewAdapter(Context context) {
            super(context);
        }

        @Override
        public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassViewHolder(LayoutInflater.from(context).inflate(R.layout.homework_class_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(final ClassViewHolder holder, final int position) {

            // Holders are never reused, so the holder and position captured by the listeners below
            // always belong to this row.
            holder.setIsRecyclable(false);
            holder.snfText.setText(snfKods[position].trim()+" "+snfTanims[position].trim());
            holder.branchText.setText(branchs[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the shown class label for StaffHomeworkApproveActivity before
                    // leaving.
                    StaffHomeworkApproveActivity.snfStr = holder.snfText.getText().toString();
                    // Records the tapped row's course, class and branch in the static fields read
                    // when building the next intent.
                    dersId = derss[position];
                    classId = snfs[position];
                    brans = branchs[position];
                    Intent studentsIntent = nextIntent(snfs[position]);
                    startActivity(studentsIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
           // Long-press toggles the row: a marked row is cleared to 0, an unmarked one stores its
           // snf id and becomes the current classId and brans. Clearing a row does not reset
           // classId or brans.
           if(flag!=1){
               holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                   @Override
                   public boolean onLongClick(View view) {
                       showFabIcon();
                       holder.setIsRecyclable(false);
                       if(selectedClasses[position]!=0){
                           holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                           holder.tickImage.setVisibility(View.GONE);
                           selectedClasses[position]=0;
                       }else{
                           holder.itemView.setBackgroundColor(getResources().getColor(R.color.background_tab_pressed));
                           holder.tickImage.setVisibility(View.VISIBLE);
                           selectedClasses[position]=snfs[position];
                           classId = snfs[position];
                           brans = branchs[position];
                       }
                       return true;
                   }
               });
           }
            // Reapplies the highlight and tick from selectedClasses, so a rebound row shows its
            // current selection state.
            if(selectedClasses!=null&&selectedClasses.length>0){
                if(selectedClasses[position]==0){
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    holder.tickImage.setVisibility(View.GONE);
                }else{
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.background_tab_pressed));
                    holder.tickImage.setVisibility(View.VISIBLE);
                }
            }
            // Passes the row view and its position to the base class's setAnimation.
            setAnimation(holder.itemView,position);


        }

        @Override
        public int getItemCount() {
            // Safe to read snfs here because the adapter is only created after the arrays are
            // parsed.
            return snfs.length;
        }

        /**
         * Caches the label, course and tick views of one row layout.
         */
        class ClassViewHolder extends RecyclerView.ViewHolder{
            TextView snfText;
            TextView branchText;
            ImageView tickImage;

            public ClassViewHolder(View itemView) {
                super(itemView);
                snfText=(TextView)itemView.findViewById(R.id.snfText);
                branchText=(TextView)itemView.findViewById(R.id.courseText);
                tickImage=(ImageView) itemView.findViewById(R.id.tickImage);
            }


        }



    }

}
