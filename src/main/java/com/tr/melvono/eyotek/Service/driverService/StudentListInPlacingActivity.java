/*
 * Reuses the student-in-route screen for placing students on a map. It replaces several parent
 * methods: getRegisterId goes straight to fetchData, createTouchListener adds nothing, and
 * defineFetchUri targets GetStudentTransportList. defineAdapter installs an adapter whose rows
 * open MapsForPlacingActivity for one student. The floating button hands the loaded coordinate and
 * name lists to MapsForStudentActivity through its static fields.
 */
package com.tr.melvono.eyotek.Service.driverService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tr.melvono.eyotek.R;

public class StudentListInPlacingActivity extends StudentListinRouteActivity {
    CustomAdapterStudentForPlacing customStudAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void getRegisterId() {
        // Nothing is registered before the fetch here; the data request starts directly.
        fetchData();
    }

    @Override
    public void createTouchListener() {

    }

    @Override
    public void defineFab() {
        // The floating button gets the group icon and is made visible, since this screen uses it
        // to open the map of all students.
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.group));
        fabNewMessage.setVisibility(View.VISIBLE);
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static fields are set before startActivity so the map screen can read them
                // when it is created; the assignment shares the same objects rather than copies.
                MapsForStudentActivity.latitudes = latitudes;
                MapsForStudentActivity.longitudes = longitudes;
                MapsForStudentActivity.studNames = names;
                MapsForStudentActivity.studSurnames = surnames;
                Intent intent = new Intent(getBaseContext(), MapsForStudentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
    }

    @Override
    public StringBuilder defineFetchUri() {
        StringBuilder uri = new StringBuilder();
        // Uses the same userNo, userKey and sezon query as the route list, but at the
        // GetStudentTransportList endpoint.
        uri.append("http://").append(user.getServer()).append("/api/Staff/GetStudentTransportList?")
                .append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword()).append("&")
                .append("sezon=").append(user.getSezon());
        return uri;
    }

    @Override
    public void defineAdapter(){
        customStudAdapter = new CustomAdapterStudentForPlacing(getApplicationContext());
        rv.setAdapter(customStudAdapter);
    }


    public class CustomAdapterStudentForPlacing extends StudentListinRouteActivity.CustomStudentListInRouteRVAdapter{

        public CustomAdapterStudentForPlacing(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(StudentListinRouteActivity.CustomStudentListInRouteRVAdapter.StudentInRouteViewHolder holder, final int position) {
            // The parent binds the row first; the listener set afterward replaces any listener the
            // parent set, since a view holds only one.
            super.onBindViewHolder(holder, position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("StudentPlacing", "onClickOnCell");
                    Intent intent = new Intent(getBaseContext(), MapsForPlacingActivity.class);
                    // position is fixed when the row is bound, and the student's number,
                    // coordinates and names are passed as extras under these keys.
                    intent.putExtra("studNo", aList.get(position).studNo);
                    intent.putExtra("latitude", aList.get(position).latitude);
                    intent.putExtra("longitude", aList.get(position).longitude);
                    intent.putExtra("name", aList.get(position).name);
                    intent.putExtra("surname", aList.get(position).surname);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                }
            });

        }

    }
}
