/*
 * Loads a tour's student list from the staff server and lets the user reorder it before posting
 * the order. It then runs a live route session that reports GPS fixes and flags each student as
 * the vehicle gets close enough. Loading runs getRegisterId, then fetchData, which builds aList
 * and picks edit or locked mode from the first result code. The floating button calls startRoute;
 * the server returns routeId, and startSession prepares the map so onMapReady can start location
 * updates. Each fix is posted and checked against the head of upcomingStuds through the Directions
 * API. A second press calls finishSession, which stops updates, posts the finish and closes the
 * screen.
 */
package com.tr.melvono.eyotek.Service.driverService;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListinRouteActivity extends DrawerActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Parallel arrays filled by fetchData, one per JSON key and all indexed by student position;
     * they are only read to build aList, except results, whose first entry selects the screen
     * mode.
     */
    public String[] names, surnames;
    public double[] latitudes, longitudes;
    public int[] results, studNos, alarmTypes, transports, states,distances;
    public boolean[] isSent;
    /**
     * Read by the touch callback every time a drag starts, so flipping it turns dragging on or off
     * for helpers that are already attached.
     */
    public boolean isEditable;
    /**
     * Ordered list shared by the adapter, the drag callback, the attendance dialog and
     * saveAfterEdit; its current order is exactly what saveAfterEdit posts as each student's Sira.
     */
    List<StudentInRoute> aList;
    /**
     * Static and taken from the "turid" intent extra, defaulting to 0 when the extra is absent;
     * every tour-level request carries it.
     */
    public  static  int turId;
    CustomStudentListInRouteRVAdapter adapter;
    /**
     * Filled by saveAfterEdit before defineOrderUpdateURI is evaluated, because the URI embeds
     * this array's text.
     */
    JSONArray jsonArray;
    Button editButton;
    private ProgressBar progressBar;
    /**
     * Non-null only while location updates are registered; finishSession clears it so a later
     * onDestroy does not unregister twice.
     */
    LocationManager locationManager;
    public GoogleMap mMap;
    private Context context = null;
    /**
     * Written only by the single-argument distComparison; starts at 100000 and is only logged in
     * onLocationChanged.
     */
    int distance = 100000;
    /**
     * Created in onCreate but only given its lifecycle onCreate and map request once a session
     * starts.
     */
    public MapView mapView;
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Kept so startSession, which runs long after onCreate, can still restore the map's saved
     * bundle.
     */
    Bundle savedState;
    /**
     * Decides whether the floating button starts or finishes, whether a long press opens the
     * attendance dialog, and whether a permission grant restarts the map setup.
     */
    public boolean sessionStarted;
    /**
     * Copy of aList taken at session start; only its first element is checked, and an element is
     * removed once the vehicle is within that student's distance.
     */
    List<StudentInRoute> upcomingStuds;
    /**
     * Empty until the registration id arrives; fetchData only starts after it is non-empty, so
     * both tour requests carry a real value.
     */
    String regId = "";
    /**
     * Zero until startRoute parses the server's answer; the finish, coordinate, attendance and
     * notification requests all send it.
     */
    public int routeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_view);
        sessionStarted = false;
        mapView = new MapView(this);
        savedState = savedInstanceState;
        // Clears the content margins inherited from DrawerActivity so the list fills the content
        // area.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);
        rv = findViewById(R.id.rv);
        progressBar = findViewById(R.id.progressBar);
        headerText = findViewById(R.id.headerText);
        toolbarTitle.setText(getString(R.string.student_select)+"   ");
        toolbarButton.setVisibility(View.VISIBLE);
        // Must be read before getRegisterId starts, because the fetch URI built after the
        // registration id arrives includes turId.
        turId = getIntent().getIntExtra("turid",0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Lets the collapsing toolbar scroll away with the list and stay collapsed until scrolled
        // back.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ra));
        // Starts the load chain: registration id, then the student list, then the adapter.
        getRegisterId();
        defineFab();
        context = this;
    }

    /**
     * Adds a second, plain Button labelled "edit" to the toolbar and sets the toolbar logo; it is
     * separate from toolbarButton, which the edit and save logic uses.
     */
    public void setToolbarButton() {
        editButton = new Button(this);
        toolbar.setLogo(getResources().getDrawable(R.drawable.edit));
        editButton.setText("edit");
        toolbar.addView(editButton);
    }

    /**
     * One listener serves both actions: sessionStarted picks start or finish on each click, and
     * startSession swaps the play icon for stop.
     */
    public void defineFab() {
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.play));
        fabNewMessage.setVisibility(View.VISIBLE);
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sessionStarted){
                    finishSession();
                }else {
                    startRoute();
                }
            }
        });
    }

    /**
     * Location updates are removed before the finish request so no coordinate is posted with the
     * closing routeId after the route ends.
     */
    public void finishSession(){
        if(locationManager!=null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        sessionStarted = false;
        stopRoute();
    }

    /**
     * Builds the GET request asking the server to open a route for this tour; the answer is
     * expected to be the numeric routeId.
     */
    public StringBuilder defineStartRouteURI(){
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetRouteId?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&turId=")
                .append(turId)
                .append("&registerId=")
                .append(regId)
                .append("&sezon=")
                .append(user.getSezon());
        return uri;
    }

    /**
     * Uses routeId rather than turId, so it only identifies a route after startRoute has
     * succeeded.
     */
    public StringBuilder defineStopRouteURI(){
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/FinishRoute?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&routeId=")
                .append(routeId)
                .append("&sezon=")
                .append(user.getSezon());
        return uri;
    }

    /**
     * The activity finishes whatever the answer is; only the exact string "-100" is shown as an
     * error, and any other reply counts as finished.
     */
    public void stopRoute(){
        new AsyncTask<String,Void,String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                if(s.equalsIgnoreCase("-100")){
                    ConstantValues.checkForError(s,getApplicationContext());
                }else {
                    Toast.makeText(getApplicationContext(),getString(R.string.route_finished),Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }.execute(defineStopRouteURI().toString());
    }

    public void startRoute(){
        // Nothing happens until fetchData has built aList, so pressing start before the list
        // loads, or after a parse failure, has no effect.
        if(aList==null) return;
        new AsyncTask<String,Void,String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Accepts only a positive integer of one to nine digits with no leading zero, so
                // "4521" passes while "0", "-100" and "" fail. Nine digits keeps Integer.parseInt
                // within int range. Any rejected reply is shown as the generic "-100" error, and
                // no session starts.
                if(!s.matches("[1-9][0-9]{0,8}")){
                    ConstantValues.checkForError("-100",getApplicationContext());
                    return;
                }else {
                    Toast.makeText(getApplicationContext(),getString(R.string.route_started),Toast.LENGTH_SHORT).show();
                }
                routeId = Integer.parseInt(s);
                startSession();
            }
        }.execute(defineStartRouteURI().toString());
    }

    /**
     * Copies aList so approached students can be dropped from the queue without changing the
     * displayed list. It hides the toolbar button so the order cannot be edited mid-route, and it
     * initialises the map, whose onMapReady callback starts location tracking.
     */
    public void startSession(){
        upcomingStuds = new ArrayList<>();
        upcomingStuds.addAll(aList);
        toolbarButton.setVisibility(View.GONE);
        Bundle mapViewBundle = null;
        if (savedState != null) {
            mapViewBundle = savedState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.stop));
        sessionStarted = true;
    }

    /**
     * Fetches the registration id off the main thread; if it comes back empty, fetchData never
     * runs and the list stays empty.
     */
    public void getRegisterId(){
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                return ConstantValues.getRegistrationId(getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if(s.length()>0){
                    regId= s;
                    fetchData();
                }
            }
        }.execute();
    }

    /**
     * Each call attaches a new ItemTouchHelper to rv; it is called from enableEdit and from
     * defineItemsAfterOrdering.
     */
    public void createTouchListener(){
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            int oldPos = -1;
            int newPos = -1;
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Allows vertical drags only while isEditable, and passes no swipe directions, so
                // onSwiped is not triggered.
                return makeMovementFlags(isEditable ? ItemTouchHelper.DOWN | ItemTouchHelper.UP : 0,0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.d("ViewholderPosition New",""+target.getAdapterPosition());
                Log.d("ViewholderPosition Old",""+viewHolder.getAdapterPosition());
                // Moves the dragged student within aList before notifying the adapter. Dragging
                // row 0 onto row 2 of [A,B,C] removes A, giving [B,C], then inserts it at 2,
                // giving [B,C,A].
                StudentInRoute targetStudent = aList.get(viewHolder.getAdapterPosition());
                aList.remove(viewHolder.getAdapterPosition());
                aList.add(target.getAdapterPosition(),targetStudent);
                oldPos = viewHolder.getAdapterPosition();
                newPos = target.getAdapterPosition();
                adapter.notifyItemMoved(oldPos,newPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv);
    }

    /**
     * Every fix is posted to the server, but only the first upcoming student is measured. isIdle
     * works as an in-flight flag: while a Directions request for that student is pending, further
     * fixes are posted but not measured. This method is only reached after startSession has
     * created upcomingStuds.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("Coordinates",""+location.getLatitude()+location.getLongitude());
        sendCoord(location.getLatitude(),location.getLongitude());
        if(upcomingStuds.size()>0){
            StudentInRoute studInRoute = upcomingStuds.get(0);
            // The Location built here is only a holder for the student's coordinates, so its
            // provider name is left empty.
            Location studLocation = new Location("");
            studLocation.setLatitude(studInRoute.latitude);
            studLocation.setLongitude(studInRoute.longitude);
            Log.d("Distance Android",""+distance);
            if(studInRoute.isIdle) {
                studInRoute.isIdle = false;
                calculateRoute(location, studLocation,studInRoute);
            }
        }
    }

    /**
     * Requests the driving route between the two points and blocks on get() until onPostExecute
     * has stored the distance in the distance field; the checked exceptions come from that get().
     */
    public void calculateRoute(Location loc,Location destination) throws ExecutionException, InterruptedException {
        String uri = "https://maps.googleapis.com/maps/api/directions/json?origin="+loc.getLatitude()+
                ","+loc.getLongitude()+"&destination="+destination.getLatitude()+","+destination.getLongitude()+
                "&sensor=false&units=metric&mode=driving&key="+"YOUR_API_KEY";
        new AsyncTask<String,Void,String>(){

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("Distance Google api",s);
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                        // Reads routes[0].legs[0].distance.value, the driving distance in metres;
                        // an empty routes array or a missing key throws JSONException, which is
                        // caught below.
                        int distanceInMeter = (jsonObj.getJSONArray("routes")
                                .getJSONObject(0))
                                .getJSONArray("legs")
                                .getJSONObject(0)
                                .getJSONObject("distance")
                                .getInt("value");
                        Log.d("DistanceInMeter",""+distanceInMeter);
                        distComparison(distanceInMeter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri).get();
    }

    /**
     * Same Directions request as above, but asynchronous, and its result is compared with
     * curStudent's own threshold instead of being stored.
     */
    public void calculateRoute(Location loc,Location destination,StudentInRoute curStudent) {
        String uri = "https://maps.googleapis.com/maps/api/directions/json?origin="+loc.getLatitude()+
                ","+loc.getLongitude()+"&destination="+destination.getLatitude()+","+destination.getLongitude()+
                "&sensor=false&units=metric&mode=driving&key="+"YOUR_API_KEY";
        new AsyncTask<String,Void,String>(){

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("Distance Google api",s);
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                        int distanceInMeter = (jsonObj.getJSONArray("routes")
                                .getJSONObject(0))
                                .getJSONArray("legs")
                                .getJSONObject(0)
                                .getJSONObject("distance")
                                .getInt("value");
                        Log.d("DistanceInMeter",""+distanceInMeter);
                        distComparison(distanceInMeter,curStudent);
                    }
                } catch (JSONException e) {
                    // Resets the in-flight flag on a bad response so the next fix retries this
                    // student.
                    curStudent.isIdle = true;
                    e.printStackTrace();
                }
            }
        }.execute(uri);
    }

    /**
     * isIdle is reset first so a student still out of range is measured again on the next fix. If
     * the threshold from "Uzaklik" is 500 and the route is 430 m, the student is marked approached
     * and dropped from the queue, so the next fix measures the next student, and a notification is
     * sent. At 620 m the student stays at the head of the queue.
     */
    public void distComparison(int distanceInMeter,StudentInRoute curStudent){
        curStudent.isIdle = true;
        if(distanceInMeter<=curStudent.distance){
            curStudent.isApproach = true;
            // A full refresh is needed because the approached row changes colour in
            // onBindViewHolder.
            adapter.notifyDataSetChanged();
            upcomingStuds.remove(curStudent);
            Toast.makeText(getApplicationContext(),curStudent.name+" "+curStudent.surname+" "+ String.valueOf(distanceInMeter
                    +"   upcomingSize: "+upcomingStuds.size()),Toast.LENGTH_SHORT).show();
            sendNotification(curStudent,distanceInMeter);
        }
    }

    /**
     * Stores the last measured distance for the blocking calculateRoute variant; no threshold is
     * applied here.
     */
    public void distComparison(int distanceInMeter){
        distance = distanceInMeter;
        Log.d("DistanceInMeter",""+distanceInMeter);
    }

    /**
     * Posts the approach event with the student id, the measured driving distance as mesafe,
     * routeId and sube. The reply's content is ignored, and the toast shows once the request
     * completes, whatever the answer.
     */
    public void sendNotification(final StudentInRoute student, final int distToStud){
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/SendNotificationWhenApproach?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&studentId=").append(student.studNo)
                .append("&mesafe=").append(distToStud)
                .append("&routeId=").append(routeId)
                .append("&sube=").append(user.getSube())
                .append("&sezon=").append(user.getSezon());

        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Toast.makeText(getApplicationContext(),student.name+" "+student.surname+" "+distToStud,Toast.LENGTH_SHORT).show();
            }
        }.execute(uri.toString());
    }

    /**
     * Positive button records state 1 and negative records state 2; since the dialog is
     * cancelable, dismissing it leaves the student at state 0.
     */
    public void showAttendanceDialog(final int studPos){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(aList.get(studPos).name+" "+aList.get(studPos).surname);

        builder.setPositiveButton(getString(R.string.absent_attend), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveServiceAttendance(studPos,1);
            }
        });
        builder.setNegativeButton(getString(R.string.service_stud_exist),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveServiceAttendance(studPos,2);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Local state changes only when the server echoes "1" or "2"; any other reply keeps the old
     * state, but the list is refreshed either way so the toast and colours match.
     */
    public void saveServiceAttendance(final int studPos, final int state){
        final StudentInRoute studInPos = aList.get(studPos);
        StringBuilder uri = new StringBuilder();
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/InsertServiceAttendance?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&routeId=")
                .append(routeId)
                .append("&studentId=")
                .append(studInPos.studNo)
                .append("&state=")
                .append(state)
                .append("&sezon=")
                .append(user.getSezon());
        new AsyncTask<String,Void,String>(){

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String msg;
                if(s.equalsIgnoreCase("1")||s.equalsIgnoreCase("2")){
                    studInPos.state = state;
                    msg = getResources().getString(R.string.service_successful_saved);
                }else {
                    msg = getResources().getString(R.string.service_unsuccessful_saved);
                }
                Toast.makeText(getApplicationContext(), studInPos.name + " "
                        + studInPos.surname + " "
                        + msg, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }
        }.execute(uri.toString());
    }

    /**
     * Doubles are appended through StringBuilder.append(double), which always uses a dot as the
     * decimal separator whatever the device locale.
     */
    public StringBuilder defineSendCoordURI(double latitude, double longitude){
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer())
                .append("/api/Staff/InsertKonumService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&routeId=")
                .append(routeId)
                .append("&latitude=")
                .append(latitude)
                .append("&longitude=")
                .append(longitude)
                .append("&sezon=")
                .append(user.getSezon());
        return uri;
    }

    /**
     * Fire-and-forget: one request per fix, with its reply ignored.
     */
    public void sendCoord(double latitude, double longitude){
        new AsyncTask<String,Void,String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute(defineSendCoordURI(latitude,longitude).toString());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Needs both fine and coarse permission; otherwise it requests them under code 1 and
     * onRequestPermissionsResult calls back in.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // getBestProvider with true returns only a provider that is currently enabled.
            String provider = locationManager.getBestProvider(criteria, true);
            // Feeding the last known fix in at once starts the first posting and distance check
            // without waiting for a new fix.
            Location location = locationManager.getLastKnownLocation(provider);
            if(location!=null){
                onLocationChanged(location);
            }
            // Asks for updates spaced about 5000 ms apart and only after the device has moved 35
            // m.
            locationManager.requestLocationUpdates(provider, 5000, (float) 35.00, this);
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, fine location, is checked, and the sessionStarted guard
        // stops a late grant from restarting tracking after finishSession.
        if(requestCode==1&&sessionStarted&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            onMapReady(mMap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so the location service stops calling this activity once it is
        // destroyed.
        if(locationManager!=null) locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Builds the GET request for the tour's student list; it is identified by turId and carries
     * the registration id obtained beforehand.
     */
    public StringBuilder defineFetchUri() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetStudentTransportList?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&turId=").append(turId)
                .append("&registerId=").append(regId)
                .append("&sezon=")
                .append(user.getSezon());
        return sb;
    }

    /**
     * The reply passes through ConstantValues.checkForError and the returned text is parsed as a
     * JSON array of students. Each key is pulled into its own array, and the arrays are combined
     * by index, assuming all have names.length entries. On a parse error, aList keeps its previous
     * value.
     */
    public void fetchData(){
        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONArray jsonArray = new JSONArray(ConstantValues.checkForError(s,getApplicationContext()));
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    names = jsonParserLocal.jsonParserJsonarrayToArray("ADI");
                    surnames = jsonParserLocal.jsonParserJsonarrayToArray("SOYADI");
                    latitudes = jsonParserLocal.jsonParserToDoubleArray("Latitude");
                    longitudes = jsonParserLocal.jsonParserToDoubleArray("Longitude");
                    results = jsonParserLocal.jsonParserToIntArray("Result");
                    studNos = jsonParserLocal.jsonParserToIntArray("Soz_No");
                    alarmTypes = jsonParserLocal.jsonParserToIntArray("Uyari_Turu");
                    transports = jsonParserLocal.jsonParserToIntArray("Transport");
                    states = jsonParserLocal.jsonParserToIntArray("Yoklama");
                    distances = jsonParserLocal.jsonParserToIntArray("Uzaklik");
                    isSent = new boolean[names.length];
                    aList = new ArrayList<>();
                    for(int i = 0; i<names.length; i++){
                        StudentInRoute sir = new StudentInRoute();
                        sir.name = names[i];
                        sir.surname = surnames[i];
                        sir.latitude = latitudes[i];
                        sir.longitude =  longitudes[i];
                        sir.result = results[i];
                        sir.studNo = studNos[i];
                        sir.alarmType = alarmTypes[i];
                        sir.transport = transports[i];
                        sir.state = states[i];
                        sir.distance = distances[i];
                        // Every student starts idle and not approached, so the first fix of a
                        // session measures the head student at once.
                        sir.isIdle = true;
                        sir.isApproach = false;
                        aList.add(sir);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                // The first student's Result decides the mode for the whole list: -2 closes the
                // screen, 0 opens order editing, 2 locks the order without changing the toolbar
                // button, and any other value locks it and installs the edit button.
                if(results!=null&&results.length>0) {
                    if (results[0] == -2) {
                        finish();
                    } else if (results[0] == 0) {
                        enableEdit();
                    }else {
                        defineItemsAfterOrdering(results[0]==2?false:true);
                    }
                }
                // The adapter is created even when parsing failed; with aList null, getItemCount
                // reports 0 and the list shows empty.
                defineAdapter();
                rv.setLayoutManager(new LinearLayoutManager(StudentListinRouteActivity.this));
            }
        }.execute(defineFetchUri().toString());
    }

    /**
     * Turns the toolbar button into save, hides the floating button so no route can start while
     * the order is being edited, and enables dragging.
     */
    public void enableEdit(){
        isEditable = true;
        toolbarButton.setImageDrawable(getResources().getDrawable(R.drawable.save));
        fabNewMessage.setVisibility(View.GONE);
        createTouchListener();
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAfterEdit();
            }
        });
    }

    /**
     * Sira is the 1-based position in the current aList order. For a list of students 17 then 9,
     * the JSON is [{"Soz_No":17,"Sira":1},{"Soz_No":9,"Sira":2}].
     */
    public void saveAfterEdit(){
        jsonArray = new JSONArray();
        int pos = 1;
        for (StudentInRoute student:aList){
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("Soz_No",student.studNo);
                jsonObj.put("Sira",pos++);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObj);
        }
        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // The save button is disabled while the request runs and re-enabled when it
                // returns.
                toolbarButton.setEnabled(false);
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);
                toolbarButton.setEnabled(true);
                // Only "-100" and "-101" count as failures and leave editing on; any other reply
                // is taken as saved and locks the order.
                if(s.equalsIgnoreCase("-100")||s.equalsIgnoreCase("-101")){
                    ConstantValues.checkForError(s,getApplicationContext());
                    return;
                }
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.update_order_successful),Toast.LENGTH_SHORT).show();
                defineItemsAfterOrdering(true);
            }
        }.execute(defineOrderUpdateURI().toString());
    }

    public StringBuilder defineOrderUpdateURI(){
        StringBuilder uri = new StringBuilder();
        try {
            uri.append("http://").append(user.getServer())
                    .append("/api/Staff/UpdateStudentOrderInRoute?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append("&userKey=")
                    .append(user.getPassword())
                    .append("&json=")
                    .append(URLEncoder.encode(jsonArray.toString(),"UTF-8"))
                    .append("&turId=")
                    .append(turId)
                    .append("&sezon=")
                    .append(user.getSezon());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * With isPost true, the toolbar button goes back to edit and reopens editing on click; with
     * false, the button is left as it was. Dragging is turned off in both cases.
     */
    public void defineItemsAfterOrdering(boolean isPost){
        if(isPost){
            toolbarButton.setImageDrawable(getResources().getDrawable(R.drawable.edit));
            toolbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableEdit();
                }
            });
        }
        isEditable = false;
        createTouchListener();
    }

    /**
     * A new adapter is made on each load; it reads aList directly rather than keeping its own
     * copy.
     */
    public void defineAdapter(){
        adapter = new CustomStudentListInRouteRVAdapter(getApplicationContext());
        rv.setAdapter(adapter);
    }



    /**
     * Binds rows straight from aList, so every change to that list must be followed by a notify
     * call for the rows to update.
     */
    public class CustomStudentListInRouteRVAdapter extends ViewHolderAnimator<CustomStudentListInRouteRVAdapter.StudentInRouteViewHolder>{

        class StudentInRouteViewHolder extends RecyclerView.ViewHolder {
            TextView studNameTView;
            TextView counterTView;
            public StudentInRouteViewHolder(View itemView) {
                super(itemView);
                studNameTView = itemView.findViewById(R.id.nameStudTextView);
                counterTView = itemView.findViewById(R.id.counterText);
            }
        }
        public CustomStudentListInRouteRVAdapter(Context context) { super(context); }

        @Override
        public StudentInRouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new StudentInRouteViewHolder(LayoutInflater.from(context).inflate(R.layout.student_in_service_list_layout, parent, false)); }

        @Override
        public void onBindViewHolder(StudentInRouteViewHolder holder, final int position) {
            // Colour precedence: state 1 is yellow, state 2 green, an unmarked approached student
            // blue, and anything else white. The colour is set on every bind because recycled rows
            // keep their old background.
            holder.itemView.setBackgroundColor(aList.get(position).state==1? Color.YELLOW:Color.WHITE);
            if(aList.get(position).state==2){
                holder.itemView.setBackgroundColor(Color.GREEN);
            }
            if(aList.get(position).state==0&&aList.get(position).isApproach){
                holder.itemView.setBackgroundColor(Color.BLUE);
            }
            holder.studNameTView.setText(aList.get(position).name+" "+aList.get(position).surname);

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("LongTouch",aList.get(position).name +" "+aList.get(position).surname);
                    // Attendance can only be recorded during a session and only for a student not
                    // yet marked; returning false otherwise lets the long press pass through
                    // unhandled.
                    if(sessionStarted&&aList.get(position).state==0){
                        showAttendanceDialog(position);
                        return true;
                    }else
                        return false;
                }
            });
            Log.d("StudPos",""+position);
        }

        @Override
        public int getItemCount() { return aList==null?0:aList.size(); }
    }

    /**
     * Callback pair for row moves and swipes, reported by adapter position.
     */
    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);
        void onViewSwiped(int position);
    }

    /**
     * Applies a move or swipe to aList only; the caller must notify the adapter so the rows match
     * the list.
     */
    public class MoveAdapter implements ActionCompletionContract {
        @Override
        public void onViewMoved(int oldPosition, int newPosition) {
            StudentInRoute targetStudent = aList.get(oldPosition);

            aList.remove(oldPosition);
            aList.add(newPosition, targetStudent);
        }

        @Override
        public void onViewSwiped(int position) {
            aList.remove(position);
        }
    }

    /**
     * One student's row and route data. The distance field is the approach threshold in metres,
     * compared with the driving distance. isIdle is true while no Directions request for the
     * student is pending. isApproach is set once the threshold is met, and state holds 0, 1 or 2
     * from the attendance dialog.
     */
    public class StudentInRoute{
        String name,surname;
        double latitude,longitude;
        int result,studNo,alarmType,transport,state,distance;
        boolean isIdle,isApproach;
    }
}
