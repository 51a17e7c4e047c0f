/*
 * Lets staff mark, for one student, the state of each meal in the chosen meal time. It plugs into
 * AttendanceClassListActivity's list-and-save flow by overriding its hooks. getFromIntent reads
 * the student chosen on the previous screen. dataFetchPut parses that student's meal JSON from the
 * static rawJsons instead of downloading it. defineSaveAttendanceUri builds the save request, with
 * putToJson supplying one entry per row. Tapping a row cycles its value in statusArray, and the
 * floating button's icon follows whether any status is non-zero.
 */
package com.tr.melvono.eyotek.MealsAbsenteesm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.tr.melvono.eyotek.Attendance.AttendanceClassListActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenteesmMealsListActivity extends AttendanceClassListActivity {

    public String studName="";
    /**
     * Index into MealsAbsenteesmStudListActivity's static rawJsons and kimliks; it stays valid
     * only while those arrays keep the same order.
     */
    public int position;


    @Override
    public void defineStatusAndColors() {

        toolbarTitle.setText(studName+" ");
        // Both arrays are indexed by status value, and the tap cycle wraps at intColor.length, so
        // statusStrArray needs at least as many entries as intColor.
        statusStrArray = getResources().getStringArray(R.array.meals_eating_states);
        intColor = getResources().getIntArray(R.array.colors_in_meals_absent);
        // Keys written by putToJson for each row of the saved JSON.
        kimlikHeader="Meal_Id";
        statusHeader="Status";
        defaultColor=Color.WHITE;
        textColor=Color.BLACK;
        isDetailButtonHidden=true;
        isfin="1";

        mainIntent=new Intent(this, MealsAbsenteesmStudListActivity.class);
    }

    @Override
    public void getFromIntent() {
        super.getFromIntent();
        Intent intent=getIntent();
        studName=intent.getStringExtra("studentname");
        position=intent.getIntExtra("position",0);
        // The student list sends its class under "id"; a missing extra gives 0.
        classId=intent.getIntExtra("id",0);

    }

    @Override
    public void putToJson(JSONObject jsonObject, int position) throws JSONException {
        // One entry per row: the meal's code under Meal_Id and its current status value.
        jsonObject.put(kimlikHeader, kimlik[position]);
        jsonObject.put(statusHeader, statusArray[position]);
    }

    @Override
    public void defineFabIcon() {
        // The "all" icon marks the state where every status is 0; the tick icon is used once any
        // status differs.
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.all_icon));
        fabNewMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void dataFetchPut() {

        try {
            // Element position is that student's Student_Meals text; anything that is not a JSON
            // array goes to the catch, and the list stays unbound.
            JSONArray jsonArray =new JSONArray(MealsAbsenteesmStudListActivity.rawJsons[position]);

            JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                kimlik = jsonParserLocal.jsonParserToIntArray("YemekKod"); // kimlik here is meals id
                name = jsonParserLocal.jsonParserJsonarrayToArray("YemekAd");
                statusArray = jsonParserLocal.jsonParserToIntArray("drum");
                defineTextColors();


            // If no meal has a status yet, every meal starts at 2: for example [0,0,0] becomes
            // [2,2,2]. [0,1,0] is left as it is and the tick icon is shown.
            boolean isAllZero=true;
            for (int status : statusArray) {
                if (status!=0){
                    isAllZero=false;
                    break;
                }
            }
            if (isAllZero){
                for (int i = 0; i < statusArray.length; i++) {
                    statusArray[i] = 2;
                }
            }else {
                fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));
                fabNewMessage.setVisibility(View.VISIBLE);
            }



            // Rows follow kimlik's length, and name and textColors are read at the same index.
            aList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < kimlik.length; i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("kimlik", "" + kimlik[i]);
                hm.put("name", name[i]);
                hm.put("textcolor", textColors[i]+"");
                aList.add(hm);
            }
            if (aList.size() == 0) {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(getString(R.string.no_any_data));
            }else {
                headerText.setVisibility(View.GONE);
            }
            customAttendanceClassListRViewAdapter = new CustomAttendanceMealsRVAdapter(getBaseContext());

            rv.setAdapter(customAttendanceClassListRViewAdapter);
            rv.setLayoutManager(new LinearLayoutManager(this));
            Log.d("rvCount ", customAttendanceClassListRViewAdapter.getItemCount() + "");
            progressBar.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public StringBuilder defineSaveAttendanceUri() throws UnsupportedEncodingException {
        // The save request carries the URL-encoded UTF-8 text of jsonArray, the student's Kimlik
        // from the list screen, and the static ogunKod chosen on the class screen.
        StringBuilder uri = new StringBuilder();
        Log.d("Student ID ",""+MealsAbsenteesmStudListActivity.kimliks[position]);
        uri.append("http://").append(user.getServer()).append("/api/Staff/SetStudentMealAttendance?")
                .append("userNo=").append(user.getUserNo()).append("&userKey=").append(user.getPassword())
                .append("&json=").append(URLEncoder.encode(jsonArray.toString(), "UTF-8"))
                .append("&studentId=").append(MealsAbsenteesmStudListActivity.kimliks[position]).append("&ogunKod=").append(MealsClassListActivity.ogunKod)
                .append("&sezon=").append(user.getSezon());
        return uri;
    }

     /**
      * Binds each row from aList and the outer statusArray, so taps change the same array that the
      * save request reads.
      */
     public class CustomAttendanceMealsRVAdapter extends CustomAttendanceClassListRViewAdapter {

         public CustomAttendanceMealsRVAdapter(Context context) {
             super(context);
         }

         @Override
         public void onBindViewHolder(final AttendanceClassList holder, final int position) {
             super.onBindViewHolder(holder, position);
             // Row numbers are shown starting at 1.
             holder.orderNo.setText((position + 1) + "");
             holder.nameText.setText(aList.get(position).get("name"));
             holder.nameText.setTextColor(Integer.parseInt(aList.get(position).get("textcolor")));
             holder.itemView.setBackgroundColor(intColor[statusArray[position]]);
             holder.button.setText(statusStrArray[statusArray[position]]);
             holder.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Leaving status 0 means at least one meal is set, so the tick icon is shown.
                     if (statusArray[position]==0) {
                         DrawerActivity.fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));

                     }
                     // cycle to the next status; status 0 is skipped when editing is restricted
                     statusArray[position] = (statusArray[position] + 1) % intColor.length;
                     // With three colours and editPermission above 0, the statuses cycle 1, 2, 0
                     // and then 1 again, because the 0 is bumped to 1, so 0 is never reached. With
                     // editPermission at 0 the cycle is 0, 1, 2.
                     if (statusArray[position]==0 && editPermission>0){
                         statusArray[position]=statusArray[position]+1;
                     }
                     v.setBackgroundColor(intColor[statusArray[position]]);
                     holder.button.setText(statusStrArray[statusArray[position]]);
                     // The loop stops at the first non-zero status, so isAllZero stays true only
                     // when every meal is 0, and then the "all" icon returns.
                     if (statusArray[position]==0){
                         boolean isAllZero=true;
                         for (int i : statusArray) {
                             if (i==0){
                                 isAllZero=true;
                             }else {
                                 isAllZero=false;
                             }
                             if (!isAllZero)
                                 break;
                         }
                         if (isAllZero){
                             defineFabIcon();
                         }
                     }
                 }
             });

         }
     }
}
