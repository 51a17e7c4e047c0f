/*
 * Runs ConstantValues.fetchDataFromUri on the first given URI off the main thread and passes its
 * string result to onPostExecute unchanged.
 */
package com.tr.melvono.eyotek.vbs.HttpRequestResponse;

import android.os.AsyncTask;

import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

public class HttpRequestTask  extends AsyncTask<String, String, String> {


    @Override
    protected String doInBackground( String... uri ) {
        String response = ConstantValues.fetchDataFromUri(uri[0]);
        return response;
    }

    @Override
    protected void onPostExecute( String result ) {
        super.onPostExecute( result );
    }
}
