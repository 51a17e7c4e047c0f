/*
 * Static helpers every screen uses. fetchDataFromUri makes a blocking GET and turns every failure
 * into a code string. checkForError reads those codes, and checkIntegrity reads them together with
 * the status the last fetch left in lastStatus. getDefUserFromDB and changeDefUser keep a single
 * active account in activeUsersList through its isActive flag.
 */
package com.tr.melvono.eyotek.vbs.userClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.ActiveUsersList;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * What every screen shares: the server call, its error handling, the active account in the local database
 * and the device's push registration.
 */
public class ConstantValues {

    /**
     * Set by addUser after registration to the token it sent.
     */
    public static String registerId;
    // status of the last answer, so that a refused account key can be told from a failed connection
    private static volatile int lastStatus;

    /**
     * The body of the answer, "-100" when the server could not be reached or did not answer 200,
     * "-101" when the connection timed out; never null.
     */
    public static String fetchDataFromUri(String uri) {
        String responseString;
        // The query string carries the user key, so only the path is logged
        Log.d("Fetch uri ", uri.split("\\?")[0]);
        HttpParams httpParams = new BasicHttpParams();
        // Fifteen seconds to connect and thirty between reads; a new client with these limits is
        // built for every call.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpResponse response = httpclient.execute(new HttpGet(uri));
            StatusLine statusLine = response.getStatusLine();
            // Kept for every answer, 200 or not, before the body is read; when execute throws, the
            // value from the previous call stays.
            lastStatus = statusLine.getStatusCode();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                responseString = out.toString("UTF-8");
                out.close();
            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                // The body of a non-200 answer is dropped; callers see only "-100", and the status
                // code through lastStatus.
                responseString = "-100";
            }
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException is an IOException, so it has to be caught before the
            // IOException branch to get its own "-101".
            Log.e("http error ", e.toString());
            responseString = "-101";
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers an address HttpGet cannot parse, such as one
            // containing a space, which ends as "-100" instead of escaping the background task.
            Log.e("http error ", e.toString());
            responseString = "-100";
        }
        return responseString;
    }

    /**
     * Tells the user when the call failed and hands back "[]" in its place; any other answer is returned as it is.
     */
    public static String checkForError(String response, Context context) {
        if (response == null || response.equals("-100") || response.equals("-101")) {
            Toast.makeText(context, context.getString(R.string.internet_problem_msg), Toast.LENGTH_SHORT).show();
            // Returning "[]" makes a failure look like an empty answer to callers that parse it;
            // addUser tells the two apart by comparing the result with the string it passed in.
            return "[]";
        }
        return response;
    }

    /**
     * When the server refused the stored account (its key is no longer valid), the user is sent to the
     * account list to log in again.
     */
    public static void checkIntegrity(String response, Activity activity) {
        // Both conditions are needed, because "-100" also comes from other statuses and from
        // connection errors, and only a 401 sends the user back to the list. The literal is
        // compared first, so a null response does nothing.
        if ("-100".equals(response) && lastStatus == HttpStatus.SC_UNAUTHORIZED) {
            activity.startActivity(new Intent(activity, ActiveUsersList.class));
            activity.finish();
        }
    }

    public static void messageAlert(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null).show();
    }

    /**
     * The result is sized to the rotated bounds, so a 100 by 50 source turned 90 degrees comes out
     * 50 by 100; filtering is on.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The device's push token, "" when there is none yet. */
    public static String getRegistrationId(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        return token == null ? "" : token;
    }

    public static String getDeviceName() {
        // The two parts are joined with a space, which is why addUser URL-encodes the name before
        // putting it in a query.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The active account's row of activeUsersList; the caller closes the cursor. */
    public static Cursor getDefUserFromDB(Context context) {
        SQLiteDatabase db = new localUsersDB(context).getReadableDatabase();
        // The cursor is empty when no row has isActive=1.
        return db.rawQuery("SELECT * FROM activeUsersList WHERE isActive=1", null);
    }

    public static void changeDefUser(Context context, int userNo, String userType) {
        localUsersDB localDB = new localUsersDB(context);
        SQLiteDatabase db = localDB.getWritableDatabase();
        // Clearing first and then setting one row keeps at most one account active; if no row
        // matches userNo and userType, none is active afterwards.
        db.execSQL("UPDATE activeUsersList SET isActive='0' WHERE isActive='1'");
        db.execSQL("UPDATE activeUsersList SET isActive='1' WHERE userno=? AND usertype=?", new Object[]{userNo, userType});
        localDB.close();
    }
}
