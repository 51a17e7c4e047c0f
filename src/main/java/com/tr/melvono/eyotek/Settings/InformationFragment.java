/*
 * Shows the signed-in user's profile details on the first page of the settings pager. For user
 * type "p" it needs no network: it hides almost every row and fills only the name from the cached
 * user. For any other type, fetchData builds an InformationService query from SettingsMain.user
 * and runs SettingsService. That task fetches the data only while connected, parses the JSON array
 * with JsonParserLocal, and writes each trimmed field into its text view, showing a literal "null"
 * as empty. The progress bar is visible only while the task runs.
 */
package com.tr.melvono.eyotek.Settings;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;

public class InformationFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView nameText,classText,advisorText,consealorText,fatherTelText,periodText,classMasterText,
            viceDirectorText,studentTelText,motherTelText,veliTelText,directorText;
    private TextView nameLabel,classLabel,advisorLabel,conselorLabel,fatherTelLabel,periodLabel,classMasterLabel,
            viceDirectorLabel,studentTelLabel,motherTelLabel,veliTelLabel,directorLabel;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public InformationFragment() {
    }

    /**
     * Stores the two strings in the arguments bundle, where onCreate copies them into mParam1 and
     * mParam2.
     */
    public static InformationFragment newInstance(String param1, String param2) {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Holds the inflated root and is reassigned on each onCreateView.
     */
    protected View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_information, container, false);

        nameText        = (TextView) view.findViewById(R.id.nameText);
        classText       = (TextView) view.findViewById(R.id.sinifText);
        advisorText     = (TextView) view.findViewById(R.id.advisorText);
        consealorText   = (TextView) view.findViewById(R.id.counselText);
        fatherTelText   = (TextView) view.findViewById(R.id.fatherTelText);
        periodText      = (TextView) view.findViewById(R.id.periodText);
        classMasterText = (TextView) view.findViewById(R.id.classMasterText);
        viceDirectorText= (TextView) view.findViewById(R.id.viceDirText);
        studentTelText  = (TextView) view.findViewById(R.id.studTelText);
        motherTelText   = (TextView) view.findViewById(R.id.motherTelText);
        veliTelText     = (TextView) view.findViewById(R.id.veliTelText);
        directorText    = (TextView) view.findViewById(R.id.directorText);
        progressBar     = (ProgressBar)view.findViewById(R.id.progressBar);

        nameLabel           = (TextView) view.findViewById(R.id.nameLabel);
        classLabel          = (TextView) view.findViewById(R.id.sinifLabel);
        advisorLabel        = (TextView) view.findViewById(R.id.advisorLabel);
        conselorLabel       = (TextView) view.findViewById(R.id.counselLabel);
        fatherTelLabel      = (TextView) view.findViewById(R.id.fatherTelLabel);
        periodLabel         = (TextView) view.findViewById(R.id.periodLabel);
        classMasterLabel    = (TextView) view.findViewById(R.id.classMasterLabel);
        viceDirectorLabel   = (TextView) view.findViewById(R.id.viceDirLabel);
        studentTelLabel     = (TextView) view.findViewById(R.id.studTelLabel);
        motherTelLabel      = (TextView) view.findViewById(R.id.motherTelLabel);
        veliTelLabel        = (TextView) view.findViewById(R.id.veliTelLabel);
        directorLabel       = (TextView) view.findViewById(R.id.directorLabel);

        // For type "p", veliTelText and directorText stay visible and are not filled here, while
        // all of the other value views and every label except nameLabel are hidden.
        if (SettingsMain.user.getUserType().equalsIgnoreCase("p")){

            classText.setVisibility(View.GONE);
            advisorText.setVisibility(View.GONE);
            consealorText.setVisibility(View.GONE);
            fatherTelText.setVisibility(View.GONE);
            periodText.setVisibility(View.GONE);
            classMasterText.setVisibility(View.GONE);
            viceDirectorText.setVisibility(View.GONE);
            studentTelText.setVisibility(View.GONE);
            motherTelText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);


            classLabel.setVisibility(View.GONE);
            advisorLabel.setVisibility(View.GONE);
            conselorLabel.setVisibility(View.GONE);
            fatherTelLabel.setVisibility(View.GONE);
            periodLabel.setVisibility(View.GONE);
            classMasterLabel.setVisibility(View.GONE);
            viceDirectorLabel.setVisibility(View.GONE);
            studentTelLabel.setVisibility(View.GONE);
            motherTelLabel.setVisibility(View.GONE);
            veliTelLabel.setVisibility(View.GONE);
            directorLabel.setVisibility(View.GONE);

            // The name comes from the cached user, not from the server.
            nameText.setText(SettingsMain.user.getName()+" "+SettingsMain.user.getSurname());
        }
        else {
            // Every other user type loads its details over the network.
            fetchData();
        }
        return view;
    }

    /**
     * The query carries the user number, the key (the stored password), the season and the user
     * type, appended without encoding.
     */
    public void fetchData() {

        StringBuilder uri = new StringBuilder();
        uri    .append("http://").append(SettingsMain.user.getServer())
                .append("/api/Parent/InformationService?")
                .append("userNo=")    .append(SettingsMain.user.getUserNo())
                .append("&userKey=")    .append(SettingsMain.user.getPassword())
                .append("&sezon=")      .append(SettingsMain.user.getSezon())
                .append("&userType=")   .append(SettingsMain.user.getUserType());
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new SettingsService().execute(uri.toString());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Declared as an inner class so its callbacks can reach the fragment's views and getContext.
     */
    public class SettingsService extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is hidden again at the end of onPostExecute, whether or not parsing
            // succeeds.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline the default "[]" is returned unchanged, and it parses as an empty
            // array.
            String response = "[]";

            if (SettingsMain.isConnectedToInet) {
                response = ConstantValues.fetchDataFromUri(params[0]);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // checkForError may replace the response before it is parsed.
            s = ConstantValues.checkForError(s, getContext());

            JSONArray jsonArray = null;

            String name,classStr,advisor,consealor,veliTel,period,classMaster,
                    viceDirector,classTel,momTel,dadTel,director;

            try {
                // If the text is not a JSON array, a JSONException skips every setText below, so
                // the views keep their earlier contents; the progress bar is still hidden
                // afterwards.
                jsonArray = new JSONArray(s);
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                // As on the "p" path, the displayed name is built from the cached user's name and
                // surname.
                name          = SettingsMain.user.getName() + " " + SettingsMain.user.getSurname();
                // Each value is looked up by its server key and then trimmed, so surrounding
                // spaces never reach the screen.
                classStr        = jsonParserLocal.jsonParserJsonarrayToString("SINIF")           .trim();
                advisor         = jsonParserLocal.jsonParserJsonarrayToString("danisman")        .trim();
                consealor       = jsonParserLocal.jsonParserJsonarrayToString("REHBERHOG")       .trim();
                veliTel         = jsonParserLocal.jsonParserJsonarrayToString("VELICEPTEL")      .trim();
                period          = jsonParserLocal.jsonParserJsonarrayToString("DEVRE")           .trim();
                classMaster     = jsonParserLocal.jsonParserJsonarrayToString("snfHoc")          .trim();
                viceDirector    = jsonParserLocal.jsonParserJsonarrayToString("mdrYrd")          .trim();
                classTel        = jsonParserLocal.jsonParserJsonarrayToString("OGCEPTEL")        .trim();
                momTel          = jsonParserLocal.jsonParserJsonarrayToString("AnneCEPTEL")      .trim();
                dadTel          = jsonParserLocal.jsonParserJsonarrayToString("babaCepTel")      .trim();
                director        = jsonParserLocal.jsonParserJsonarrayToString("mudur")           .trim();

                nameText        .setText(name);
                // The literal "null" is compared ignoring case, so "NULL" or "Null" also shows as
                // empty.
                classText       .setText(classStr      .equalsIgnoreCase("null") ? "" : classStr);
                advisorText     .setText(advisor       .equalsIgnoreCase("null") ? "" : advisor);
                consealorText   .setText(consealor    .equalsIgnoreCase("null") ? "" : consealor);
                // The keys map across to differently named views: babaCepTel fills fatherTelText,
                // OGCEPTEL fills studentTelText, and VELICEPTEL fills veliTelText.
                fatherTelText   .setText(dadTel        .equalsIgnoreCase("null") ? "" : dadTel);
                periodText      .setText(period        .equalsIgnoreCase("null") ? "" : period);
                classMasterText .setText(classMaster   .equalsIgnoreCase("null") ? "" : classMaster);
                viceDirectorText.setText(viceDirector  .equalsIgnoreCase("null") ? "" : viceDirector);
                studentTelText  .setText(classTel       .equalsIgnoreCase("null") ? "" : classTel);
                motherTelText   .setText(momTel         .equalsIgnoreCase("null") ? "" : momTel);
                veliTelText     .setText(veliTel        .equalsIgnoreCase("null") ? "" : veliTel);
                directorText    .setText(director       .equalsIgnoreCase("null") ? "" : director);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try/catch in both outcomes, so the bar is never left spinning.
            progressBar.setVisibility(View.GONE);
        }
    }
}
