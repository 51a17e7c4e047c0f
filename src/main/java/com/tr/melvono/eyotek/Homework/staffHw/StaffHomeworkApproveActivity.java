/*
 * Lets a staff member review a homework assignment, optionally attach a picture, and submit it to
 * the server. onCreate copies the static fields into the labels and builds a JSON array of the
 * selected students. Tapping the image view leads through permission requests to the camera or a
 * gallery picker, and onActivityResult turns the result into a rotated bitmap no larger than 800
 * pixels per side plus its PNG bytes. The tick button calls loadData, which builds the query URL
 * with defineFetchUri, posts the PNG bytes on an AsyncTask, reports the outcome and returns to
 * StaffClassSelect. The public static fields are shared input that must be filled before this
 * activity is created.
 */
package com.tr.melvono.eyotek.Homework.staffHw;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.extras.Base64;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on DrawerActivity, whose activityContent, toolbarTitle, collapsingToolbar,
 * fabNewMessage and user members it uses directly; it keeps the picked image and the student array
 * as instance state between the picker callbacks and the upload.
 */
public class StaffHomeworkApproveActivity extends DrawerActivity{
    /**
     * Static inputs shown by setString; descriptStr and durationStr are also put into the request
     * URL, so the same values both appear on screen and are submitted.
     */
    public static String snfStr = "";
    public static String courseStr = "";
    public static String studStr = "";
    public static String devreStr = "";
    public static String subjectStr = "";
    public static String descriptStr = "";
    public static String durationStr = "";
    /**
     * Shown in the student label and in the success toast; nothing here derives it from kimliks,
     * so it can differ from the number of students actually sent.
     */
    public static int studSize;
    /**
     * Sent as the sinif query parameter of the submit request.
     */
    public static int classId;

    /**
     * Parallel per-student arrays indexed alike: kimliks must be non-null, and sinifs, plus
     * isUnCheckeds when it is non-null, must be at least as long or onCreate throws an index
     * error.
     */
    public static int[] kimliks;
    public static int[] sinifs;
    public static int[] subes;
    public static boolean[] isUnCheckeds;
    public static String classIds;


    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    public static String TAG = "StaffCamera";
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 8;
    private TextView classText, courseText, studText, devreText, subjectText, durationText, descriptText;
    private ProgressBar progressBar;
    /**
     * "-1" marks that no image has been converted; convertImageToString replaces it with the
     * Base64 PNG and the cancel choice restores it.
     */
    String imageStr = "-1";
    ImageView imageView;
    /**
     * A non-null bitmap is what makes loadData attach byteArray as the request body, so it must be
     * cleared together with byteArray.
     */
    Bitmap imageBitmap;
    /**
     * MediaStore row created by getFullSizePhoto just before the camera launches; onActivityResult
     * reads the captured image back from it.
     */
    Uri takePhotoUri;
    JSONObject json;
    ProgressDialog dialog;
    String filePath;
    /**
     * Student entries for the studentsJson parameter, built once in onCreate and reused by every
     * submit.
     */
    JSONArray jsonArray;
    /**
     * PNG bytes of imageBitmap produced by convertImageToString; this is what is uploaded, not
     * imageStr.
     */
    byte[] byteArray;
    private String kimliksStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_homework_approve_layout);
        // Clears the margins DrawerActivity leaves on its content container so this layout fills
        // it.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        classText = (TextView) findViewById(R.id.snfText);
        courseText = (TextView) findViewById(R.id.courseText);
        studText = (TextView) findViewById(R.id.studentText);
        devreText = (TextView) findViewById(R.id.devreText);
        subjectText = (TextView) findViewById(R.id.konuText);
        durationText = (TextView) findViewById(R.id.durationText);
        descriptText = (TextView) findViewById(R.id.descriptText);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog();
            }
        });
        // Must run after the TextViews are looked up above, since it writes straight into them.
        setString();

        StringBuilder kimlikStrBuilder = new StringBuilder();
        int kimlikLength = kimliks.length;
        jsonArray = new JSONArray();
        // Only students that were not unchecked are sent
        for (int i = 0; i < kimlikLength; i++) {
            // A null isUnCheckeds means every student is included. Example: kimliks {5,7}, sinifs
            // {3,3}, isUnCheckeds {false,true} gives [{"Student_Id":5,"Sinif":3}].
            if (isUnCheckeds == null || !isUnCheckeds[i]) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Student_Id", kimliks[i]);
                    jsonObject.put("Sinif", sinifs[i]);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("kimlikStr",kimlikStrBuilder.toString());

        toolbarTitle.setText(getString(R.string.approve)+"   ");
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Lets the collapsing toolbar scroll away and stay collapsed while the content scrolls.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));
        fabNewMessage.setVisibility(View.VISIBLE);
        // The floating button becomes the submit action; encoding and JSON errors from loadData
        // are only printed, so a failed build shows nothing to the user.
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    loadData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Offers gallery, camera or cancel; the dialog cannot be dismissed by back or outside touch,
     * so one of the three must be chosen.
     */
    public void photoDialog() {
        final String items[] = {getString(R.string.choose_from_galery), getString(R.string.take_photo), getString(R.string.button_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(StaffHomeworkApproveActivity.this);
        builder.setTitle(getString(R.string.attache_image)).setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choices are matched by comparing the tapped label with the localized strings, so
                // the three labels must stay distinct.
                if (items[i].equalsIgnoreCase(getString(R.string.button_cancel))) {
                    // Cancel removes any attached image: with imageBitmap and byteArray null,
                    // loadData sends the request without a body.
                    imageBitmap = null;
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.camera));
                    imageStr = "-1";
                    byteArray = null;
                } else if (items[i].equalsIgnoreCase(getString(R.string.take_photo))) {
                    dispatchTakePicture();

                } else {
                    galeryIntent();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Launches the camera only when some app handles ACTION_IMAGE_CAPTURE; otherwise the tap does
     * nothing. Camera permission is checked first, then write storage, and each missing one is
     * requested instead of launching.
     */
    @TargetApi(23)
    public void dispatchTakePicture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(this.getPackageManager()) != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Below API 23 no runtime request is possible, so the camera is launched even
                // though the check reported the permission as missing.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    getFullSizePhoto();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    startActivityForResult(cameraIntent, 1);
                }
            }
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // This request uses code 1, the same as the camera request, so
                // onRequestPermissionsResult handles both alike and launches the camera when the
                // first result is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                // The output row must exist before the intent is built, because EXTRA_OUTPUT tells
                // the camera where to write the full-size picture.
                getFullSizePhoto();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                startActivityForResult(cameraIntent, 1);
            }
        }
    }

    /**
     * Inserts an empty image row into external MediaStore and keeps its content URI; without it
     * the camera would only return a small thumbnail.
     */
    public void getFullSizePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        takePhotoUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Code 1 comes from the camera or write-storage request and code 0 from the gallery's
     * read-storage request; any other code only reaches the superclass.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Read-storage is requested with code 8, which this method has no branch for, and
                // the camera launch below does not wait for that answer.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(this.getPackageManager()) != null) {
                    getFullSizePhoto();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    startActivityForResult(cameraIntent, 1);
                }
            }
        } else if (requestCode == 0) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_from_galery)), 0);
        }
    }

    /**
     * Opens a chooser for any image type with request code 0, asking for read-storage first on API
     * 23 and above; the picked image arrives in onActivityResult.
     */
    public void galeryIntent() {
        Log.d(TAG, "galeryIntent");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_from_galery)), 0);
            }
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_from_galery)), 0);
        }
    }

    /**
     * Code 0 is a gallery pick and code 1 a camera capture; cancelled or failed results are
     * ignored, leaving the previous image in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "resultCode = " + requestCode);

            if (requestCode == 0) {
                try {
                    pickFromGalery(data);
                    // Runs after pickFromGalery has set imageBitmap; if the pick yielded no
                    // bitmap, the earlier byteArray and imageStr stay unchanged.
                    convertImageToString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                try {
                    // The camera has already written the full image into takePhotoUri. It is
                    // rotated before resizing, because defineOrientation works on the imageBitmap
                    // field and needs the file path behind the URI.
                    imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), takePhotoUri);
                    defineOrientation(getRealPathFromUri(takePhotoUri));
                    imageBitmap = resizeImageForImageView(imageBitmap);
                    imageView.setImageBitmap(imageBitmap);
                    convertImageToString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the DATA column of the first row the URI resolves to; the cursor comes from
     * managedQuery, so the activity owns it and it is not closed here.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same lookup through ContentResolver.query; it closes the cursor itself, and getColumnIndex
     * returns -1 when the column is absent.
     */
    public String getRealPathFromUri2(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri,
                proj, // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(proj[0]);
        String realPath = cursor.getString(column_index);
        cursor.close();
        return realPath;
    }

    /**
     * With a null bitmap nothing changes, so earlier bytes and string survive.
     */
    public void convertImageToString() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (imageBitmap != null) {
            // PNG is lossless, so the quality value 40 is ignored and the bytes are the full
            // bitmap at its resized dimensions.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 40, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
            imageStr = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
    }

    /**
     * Decodes the picked URI into imageBitmap, then rotates, resizes and displays it; a null
     * intent leaves the previous image untouched.
     */
    public void pickFromGalery(Intent data) throws IOException {
        Log.d(TAG, "pickFromGalery");
        if (data != null) {
            Log.d(TAG, "pickFromGalery, data not null");
            Uri selectedImageUri = null;
            selectedImageUri = data.getData();
            imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
            if (imageBitmap != null) {
                // The URI's path component is used as a file path for EXIF; when it cannot be
                // opened, defineOrientation catches the IOException and the picture keeps its
                // stored orientation.
                File file = new File(selectedImageUri.getPath());
                defineOrientation(file.getAbsolutePath());
                imageBitmap = resizeImageForImageView(imageBitmap);
                Log.d("ImageBitmap ", imageBitmap.getWidth() + "  " + imageBitmap.getHeight());
                imageView.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * Reads the EXIF orientation tag from the file at the given path and replaces imageBitmap with
     * a rotated copy, so imageBitmap must be set before the call.
     */
    public void defineOrientation(String rootDir) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(rootDir);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("Orietation", "" + orientation);
            // Only 6, 3 and 8 rotate, by 90, 180 and 270 degrees; any other value, including the
            // default 0 when the tag is missing, leaves the bitmap as is.
            switch (orientation) {
                case 6:
                    imageBitmap = ConstantValues.rotateImage(imageBitmap, 90);
                    break;
                case 3:
                    imageBitmap = ConstantValues.rotateImage(imageBitmap, 180);
                    break;
                case 8:
                    imageBitmap = ConstantValues.rotateImage(imageBitmap, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales so the longer side becomes exactly 800 while keeping the aspect ratio, enlarging
     * small images too. Example: 3000x4000 gives height 800, factor 0.75, width 600; 400x200 gives
     * 800x400.
     */
    public Bitmap resizeImageForImageView(Bitmap bitmap) {
        int resizedHeight = -1;
        int resizedWidth = -1;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int maxSize = 800;
        if (originalHeight > originalWidth) {
            resizedHeight = maxSize;
            float multFactor = ((float) originalWidth) / ((float) originalHeight);
            // The width is truncated toward zero by the int cast, so an extreme ratio such as
            // 1x1000 yields width 0.
            resizedWidth = (int) (resizedHeight * multFactor);
        } else if (originalWidth > originalHeight) {
            resizedWidth = maxSize;
            float multFactor = ((float) originalHeight) / ((float) originalWidth);
            resizedHeight = (int) (resizedWidth * multFactor);
        } else if (originalHeight == originalWidth) {
            resizedHeight = maxSize;
            resizedWidth = maxSize;
        }
        // Filtering is off, so scaling uses nearest-neighbour sampling.
        bitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
        return bitmap;
    }

    /**
     * Copies the static inputs into the labels; studSize is shown as a number, and null strings
     * are set as given.
     */
    public void setString() {
        Log.d("results ", snfStr + " " + courseStr + " " + studSize + " " + devreStr + " " + subjectStr + " " + durationStr + " " + descriptStr);
        classText.setText(snfStr);
        courseText.setText(courseStr);
        studText.setText(studSize + "");
        devreText.setText(devreStr);
        subjectText.setText(subjectStr);
        durationText.setText(durationStr);
        descriptText.setText(descriptStr);

    }


    /**
     * Builds the submit URL from the logged-in user, the course and subject ids held in
     * StaffSubjectSelectActivity, and this screen's inputs.
     */
    public StringBuilder defineFetchUri() throws UnsupportedEncodingException {
        StringBuilder uriHomeworkLoad = new StringBuilder();
        // Only the description and the student JSON are URL-encoded, the description with the
        // platform default charset; every other value is appended raw, so they must not contain
        // characters such as & or spaces.
        uriHomeworkLoad.append("http://").append(user.getServer()).append("/api/Staff/SetHomeworkOfClassService?")
                .append("userNo=").append(user.getUserNo()).append("&userKey=").append(user.getPassword())
                .append("&sezon=").append(user.getSezon()).append("&sube=").append(user.getSube()).append("&ders=").append(StaffSubjectSelectActivity.courseId)
                .append("&aciklama=").append(URLEncoder.encode(descriptStr)).append("&konu=").append(StaffSubjectSelectActivity.subjectId)
                .append("&sinif=").append(classId).append("&studentsJson=").append(URLEncoder.encode(jsonArray.toString(),"UTF-8"))
                .append("&sure=").append(durationStr);
        return uriHomeworkLoad;
    }

    /**
     * Sets up the spinner, builds the URL, and runs the upload on an AsyncTask; the dialog is
     * shown in onPreExecute and dismissed in onPostExecute.
     */
    public void loadData() throws UnsupportedEncodingException, JSONException {
        Log.d("Base64Str", imageStr);

        dialog = new ProgressDialog(StaffHomeworkApproveActivity.this);
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        StringBuilder uriHomeworkLoad = defineFetchUri();

        String tempUrlStr = uriHomeworkLoad.toString();
        Log.d("Base64StrReplace ", imageStr);
        Log.d("Base64URLLength ", "" + tempUrlStr.length());
        // Everything the request needs is passed in the URL or read from the image fields, so only
        // the URL string is handed to execute.
        final AsyncTask<String, Void, String> ruleInfoRead = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            protected String doInBackground(String... uri) {
                // Stays "[]" when an exception other than the caught HTTP ones is thrown, and
                // onPostExecute then treats the submission as successful.
                String strResponse = "[]";
                HttpClient httpclient;
                HttpPost httpPost;
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                try {
                    httpclient = new DefaultHttpClient();
                    try {
                        HttpResponse response = null;
                        httpPost = new HttpPost(uri[0]);

                        httpPost.setHeader("Content-Type", "application/json");
                        httpPost.setHeader("Accept", "application/json");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("base64","androidTest");
                        // The image bytes are sent as the request body when an image was chosen
                        if (imageBitmap != null) {
                            Log.d("isBitmapNull","notNull");
                            // The raw PNG bytes are sent under an application/json content type;
                            // the server must read this body as the image.
                            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArray,ContentType.APPLICATION_JSON);
                            httpPost.setEntity(byteArrayEntity);
                        } else
                            Log.d("isBitmapNull","Null");
                        response = httpclient.execute(httpPost);
                        StatusLine statusLine = response.getStatusLine();
                        Log.d("http statusCode ", statusLine.getStatusCode() + "");
                        // Only a 200 response counts as success; its body becomes the result, and
                        // any other status becomes "-100" after closing the content stream.
                        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            response.getEntity().writeTo(out);
                            String responseString = out.toString();
                            strResponse = responseString;
                            Log.d("ResponseString ", responseString);
                            out.close();
                        } else {
                            //Closes the connection.
                            response.getEntity().getContent().close();
                            strResponse = "-100";
                        }
                    } catch (ClientProtocolException e) {
                        Log.e("http error1 ", e.toString());
                        strResponse = "-100";
                    } catch (ConnectTimeoutException e2) {
                        Log.e("http error2 ", e2.toString());
                        // A connection timeout maps to "-101" and other protocol or I/O failures
                        // map to "-100", so the caller can tell the two apart.
                        strResponse = "-101";
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("http error2 ", e.toString());
                        strResponse = "-100";
                    }
                } catch (Exception e) {
                    try {
                        Log.d("TryCatch1",e.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Log.d("TryCatch2",e2.toString());
                    }
                }
                return strResponse;
            }


            @Override
            protected void onPostExecute(String resultParam) {
                super.onPostExecute(resultParam);
                dialog.dismiss();
                // Only the two sentinel codes are treated as errors and passed to
                // ConstantValues.checkForError; any other text, even an error body from the
                // server, shows the success toast with studSize.
                if(resultParam.equalsIgnoreCase("-100") || resultParam.equalsIgnoreCase("-101"))
                    ConstantValues.checkForError(resultParam,getApplicationContext());
                else
                    Toast.makeText(getApplicationContext(),studSize + " " +  getString(R.string.successful_hw_msg),Toast.LENGTH_SHORT).show();
                // The activity goes back to class selection whether the upload failed or
                // succeeded.
                Intent mainIntent = new Intent(StaffHomeworkApproveActivity.this, StaffClassSelect.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        };
        ruleInfoRead.execute(uriHomeworkLoad.toString());
    }

    /**
     * Synchronous POST of the json field as a string body, returning the body on a 200 and "-100"
     * or "-101" on failure like the upload task; json must be set first and the call must run off
     * the main thread.
     */
    public String fetchDataFromUri(String uri) {
        String strResponse = "[]";
        HttpClient httpclient;
        HttpPost httpPost;
        httpclient = new DefaultHttpClient();
        // Logs only the part before '?', so the query values are kept out of the log.
        Log.d("Fetch uri ", uri.split("\\?")[0]);
        try {
            HttpResponse response = null;
            httpPost = new HttpPost(uri);
            StringEntity jsonEntity = new StringEntity(json.toString());
            httpPost.setEntity(jsonEntity);
            httpPost.setHeader("content-type", "application/json");

            response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            Log.d("http statusCode ", statusLine.getStatusCode() + "");
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                String responseString = out.toString();
                strResponse = responseString;
                Log.d("ResponseString ", responseString);
                out.close();
            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                strResponse = "-100";
            }
        } catch (ClientProtocolException e) {
            Log.e("http error1 ", e.toString());
            strResponse = "-100";
        } catch (ConnectTimeoutException e2) {
            Log.e("http error2 ", e2.toString());
            strResponse = "-101";
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("http error2 ", e.toString());
            strResponse = "-100";
        }
        return strResponse;
    }

}
