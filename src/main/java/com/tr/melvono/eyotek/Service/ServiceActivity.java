/*
 * Shows the logged-in user's transport-service details. onCreate binds the text and image views,
 * wires three dial buttons, styles the collapsing toolbar from DrawerActivity, and then calls
 * dataFetchPut. dataFetchPut builds the request URL from the user's server, number and key, and
 * starts a ServiceTask. The task downloads on a worker thread, then on the main thread parses the
 * JSON array into the eight string fields and copies them into the views. The dial listeners read
 * those fields or views only when tapped, so they use whatever the last finished task stored.
 */
package com.tr.melvono.eyotek.Service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * Initiate this activity for Service Information  
 ***/

public class ServiceActivity extends DrawerActivity{

    /**
     * Each text view pairs with a string field below; onPostExecute fills the field and then
     * copies it into the matching view.
     */
    private TextView firmNameView, driverNameView, driverTelView, plateView, directorTextView, directorTelTextView, hostessTextView, hostessTelTextView;
    private ImageView  phoneImage, hostessTelImage, directorTelImage, busImage, directorImage, driverImage   ;

    /**
     * Written only in ServiceTask.onPostExecute; hostessTel and directorTel are also read directly
     * by the dial listeners at tap time.
     */
    private String firmName, driverName, driverTel, plate, hostessName, hostessTel, directorName, directorTel ;

    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    private StringBuilder uri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_placeholder2);

        // activityContent is inherited from DrawerActivity; setting its margins to zero lets this
        // layout fill the coordinator area.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params);

        /*************************************Defining  Views*********************************************************/

        toolbarTitle.setText(getString(R.string.servis) + " ");
        // defining Textviews
        firmNameView = (TextView)findViewById(R.id.firmName);
        plateView = (TextView)findViewById(R.id.plate);
        driverNameView = (TextView)findViewById(R.id.driverName);
        driverTelView = (TextView)findViewById(R.id.driverTel);
        hostessTextView = (TextView)findViewById(R.id.hostessName);
        hostessTelTextView = (TextView)findViewById(R.id.hostessTel);
        directorTextView = (TextView)findViewById(R.id.directorName);
        directorTelTextView = (TextView)findViewById(R.id.directorTel);
        // defining Imageviews
        busImage = (ImageView) findViewById(R.id.busImage);
        driverImage = (ImageView)findViewById(R.id.driverImage) ;
        phoneImage = (ImageView) findViewById(R.id.phoneImage);
        hostessTelImage = (ImageView) findViewById(R.id.phoneHostessImage);
        directorTelImage = (ImageView) findViewById(R.id.phoneDirectorImage);

        // call driver onClicklistener..
        phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call driver tel number
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0"+ driverTelView.getText()));
                startActivity(intent);
            }
        });
        // call hostess onClicklistener..
        hostessTelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call hostess tel number
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0"+ hostessTel));
                startActivity(intent);
            }
        });
        // call director onClicklistener..
        directorTelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call director tel number
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0"+ directorTel));
                startActivity(intent);
            }
        });

        /***************************************Defining Collapsing Toolbar**************************************/
        // see DrawerActivity

        AppBarLayout.LayoutParams params2 = (AppBarLayout.LayoutParams) collapsingToolbar
                .getLayoutParams();
        // The toolbar scrolls away with the content and stops once collapsed, at which point the
        // content scrim shows theme_color.
        params2.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        /******************************************Fetch Data*********************************************************/
        dataFetchPut();

    }

    /***
     * This method opens a new asyntask for data retrieval
     */
    public void dataFetchPut(){
        // A new builder is made on every call, so repeated calls never append onto an earlier URL;
        // the query carries userNo and userKey.
        uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Parent/TransportService?").append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword());

         // An AsyncTask instance can run only once, so a new task is created for every fetch.
         new ServiceTask().execute(uri.toString());
    }


    /***
     * This Task fetches data
     * Data is JSONARRAY
     * To get information from this array a new JsonParserLocal class is initiated
     * This Json Parser has methods create the desired data types from Jsonarray :)
     */
    public class ServiceTask extends AsyncTask<String,Void,String>{

        /**
         * Runs on a worker thread and returns the raw response body from
         * ConstantValues.fetchDataFromUri; only the first URL argument is used.
         */
        @Override
        protected String doInBackground(String... uri) {
            // the user key is masked so that it does not end up in the log
            Log.d("UriService  ", uri[0].replaceAll("userKey=[^&]*", "userKey=***"));
           return ConstantValues.fetchDataFromUri(uri[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            // first check if there is an error sent by the server
            String serviceData = ConstantValues.checkForError(result, getApplicationContext());
            try {
                // if no error occurs create a new Json arrray
                JSONArray jsonArray = new JSONArray(serviceData);
                // initiate JSONPARSER to take desired data from jsonarray
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                firmName = jsonParserLocal.jsonParserJsonarrayToString("FirmaAd");
                plate = jsonParserLocal.jsonParserJsonarrayToString("Plaka");
                driverName = jsonParserLocal.jsonParserJsonarrayToString("Ad_Sofor");
                driverTel = jsonParserLocal.jsonParserJsonarrayToString("Tel_Sofor");
                hostessName = jsonParserLocal.jsonParserJsonarrayToString("Ad_Hostes");
                hostessTel = jsonParserLocal.jsonParserJsonarrayToString("Tel_Hostes");
                directorName = jsonParserLocal.jsonParserJsonarrayToString("Ad_Firma_Sahip");
                directorTel = jsonParserLocal.jsonParserJsonarrayToString("Tel_Firma_sahip");

                firmNameView.setText(firmName);
                plateView.setText(plate);
                driverNameView.setText(driverName);
                driverTelView.setText(driverTel);
                hostessTextView.setText(hostessName);
                hostessTelTextView.setText(hostessTel);
                directorTextView.setText(directorName);
                directorTelTextView.setText(directorTel);

                Log.d("ServiceResLength ", serviceData + " " + serviceData.length());
                // a very short response means there is no service data
                if(serviceData.length() < 4){
                    firmNameView.setText(getString(R.string.no_service_data));
                }
                // if personal telephon number is not correct then disable call buttons 
                if(driverTel.length() < 10 )phoneImage.setVisibility(View.GONE);
                if(hostessTel.length() < 10) hostessTelImage.setVisibility(View.GONE);
                if(directorTel.length() < 10) directorTelImage.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
