/*
 * Runs a one-to-one chat screen. Stored messages for the current user and a fixed target are
 * loaded from the local chatTable into aList, then the server's online messages for that pair are
 * fetched, shown and saved. Text and picked images are sent by AsyncTasks that call the server
 * with the user's credentials in the query string. Each result is appended to aList, which
 * ChatListRVAdapter draws as own or other bubbles, and is written to chatTable. Image files live
 * under Pictures/eyotek with UUID names and are reloaded from there when history is read, while a
 * "chat" broadcast received between onResume and onPause triggers a new fetch.
 */
package com.tr.melvono.eyotek.Chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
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
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatActivity extends AppCompatActivity {
    private static final String LOG_DB_ERROR = "Database";
    private static final String LOG_DB = "DATABASE";
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;
    private EditText editText;
    private ImageButton sendButton;
    private ImageButton imageButton;
    /**
     * Identify the chat partner; they are sent as targetUserNo/targetUserType, used in the
     * chatTable query, and stored as userNo2/userType2 and targetname.
     */
    public String targetName;
    public String userTypeTarget;
    public int userNoTarget;

    private ProgressDialog dialog;
    /**
     * Rows the adapter reads directly through this field. Each map holds "text", "date", "type"
     * ("0" own, "1" other) and "image" (Base64 JPEG or ""). Replacing the list needs a setAdapter
     * or notify call before the screen reflects it.
     */
    List<HashMap<String, String>> aList;
    ChatListRVAdapter chatAdapter;
    public int id;


    /**
     * Pattern used both for the "date" column in chatTable and for the time shown in the list, so
     * stored and live rows look the same.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm MMM-dd-yyyy");
    final SimpleDateFormat dateFormatForHolder = new SimpleDateFormat("h:mm a");

    // 0 = own message, 1 = message from the other user
    public int isFromOther;

    // Directory where picked images are stored
    String root = "";

    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(editText.getText().toString().equals("")){
            }

        }
        @Override
        public void afterTextChanged(Editable s) {
            if ( s.length() == 0 )
            {
            }
        }
    };




    /**
     * Request code that onActivityResult matches to recognise the gallery result.
     */
    public final int SELECT_IMAGES=1;
    public StringBuilder uri;
    /**
     * Picked image Uris, index-aligned with images and filenames; cleared before a text send.
     */
    Uri[] uris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_recycler_view);

        // Sets the window background drawable.
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background));

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        headerText=(TextView)findViewById(R.id.headerText);
        editText = (EditText)findViewById(R.id.textEdit);
        sendButton = (ImageButton)findViewById(R.id.sendButton);
        imageButton = (ImageButton)findViewById(R.id.imageButton);

        TextView textView = (TextView) findViewById(R.id.asTitleTextView);
        textView.setText("CHAT");
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoFromGalery();

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send message
                images=null;
                uris=null;
                // images and uris are cleared just above, so a text send snapshots a null image
                // array; position -1 never indexes it.
                sendMessage(-1);
            }
        });
        aList=new ArrayList<>();

        chatAdapter=new ChatListRVAdapter(getBaseContext());
        rv.setAdapter(chatAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // Folder that fetchDataFromUri writes picked images into and parseDBData reads them back
        // from, so it must be set before getDataFromDB runs.
        root= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+ "/eyotek";
        targetName="alex";
        userNoTarget=3267;
        userTypeTarget="p";
        // The target fields are assigned first because the query uses them. Local history is
        // loaded before the server fetch, so fetched messages are appended after the stored ones.
        getDataFromDB();
        fetchMessages();

        editText.setFocusable(true);
    }


    /**
     * Opens a chooser for one or more images; the picks come back to onActivityResult under
     * SELECT_IMAGES.
     */
    public void photoFromGalery(){
        root= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/eyotek";
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);                    //Action get Content
        intent.putExtra(MediaStore.EXTRA_OUTPUT, root);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, Intent.ACTION_SEND_MULTIPLE), SELECT_IMAGES);

    }
    /**
     * Sends one message: position -1 means plain text from editText, and any other value is the
     * index of a picked image in images and filenames. It runs on an AsyncTask, and when the
     * request returns, the message is appended to the list and saved to chatTable.
     */
    public void sendMessage(final int position){

        final StringBuffer uri= new StringBuffer();
        // The message text gets a trailing space and is URL-encoded with the platform default
        // charset. For example, "hi there" becomes "hi+there+". The text is read when the URL is
        // built, so every image sent from one pick carries the same "photo" text.
        uri.append("http://").append(DrawerActivity.user.getServer())
                .append("/api/Staff/SendNotificationForDeneme?")
                .append("userNo=").append(DrawerActivity.user.getUserNo())
                .append("&userKey=").append(DrawerActivity.user.getPassword())
                .append("&userType=").append(DrawerActivity.user.getUserType())
                .append("&targetUserNo=").append(userNoTarget)
                .append("&targetUserType=").append(userTypeTarget)
                .append("&baslik=").append("baslik")
                .append("&message=").append(URLEncoder.encode(editText.getText().toString()+" "));
        // the pictures picked for this message: the send button empties the field while they may still be going out
        final Bitmap[] images=this.images;

        AsyncTask<String,Void,String> getData= new AsyncTask<String, Void, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {

                // Text messages use the shared ConstantValues request, while image messages go
                // through the local fetchDataFromUri, which also saves the file and uploads the
                // bytes.
                return position==-1?ConstantValues.fetchDataFromUri(uri[0]):fetchDataFromUri(uri[0],position);

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                //check for error
                ConstantValues.checkForError(result,getApplicationContext());
                // Messages built here are always the user's own, so type 0 selects the OWN layout.
                isFromOther=0;
                Date temp=Calendar.getInstance().getTime();
                if(position==-1){
                    Log.d("position",""+position);
                }

                // The list copy of the image is encoded at JPEG quality 100 for display; the copy
                // on the ChatMessage below uses quality 10.
                String temp64=position==-1?"":convertImageToString(images[position],100);
                parseMessageToList(editText.getText().toString(),temp,isFromOther,temp64);
                ChatMessage message= new ChatMessage();
                message.userNo = (DrawerActivity.user.getUserNo());
                message.userType = (DrawerActivity.user.getUserType());
                message.userNoTarget = (userNoTarget);
                message.userTypeTarget = (userTypeTarget);
                message.messageIdServerside = (0);//MessageID
                message.isFromOther = (isFromOther);
                message.message = (editText.getText().toString());//Text
                message.time = (temp);//Date
                message.nameOfTarget = (targetName);
                message.isRead = (0);
                message.img64=position==-1?"":convertImageToString(images[position],10);
                // filenames[position] was filled with the UUID inside doInBackground, which
                // completes before onPostExecute, so the stored linkmobile matches the file
                // written under root.
                message.linkMobile=position==-1?"":filenames[position];
                setChatValuesForDB(message);

                progressBar.setVisibility(View.GONE);
                // Clearing the field happens only after the request returns, so the text is read
                // again above for the list and the saved row.
                editText.setText("");
                editText.setFocusable(true);

            }
        };
        getData.execute(uri.toString());

    }
    /**
     * UUID file names for the picked images; entries stay "" until their image has been uploaded.
     */
    String filenames[];
    /**
     * POSTs to uri and returns the response body on HTTP 200. It returns "-100" for other
     * statuses, protocol errors and I/O errors, and "-101" for a connect timeout. When position
     * names a picked image, the image is also compressed, written to root and sent as the request
     * body.
     */
    public String fetchDataFromUri(String uri,int position){
        HttpClient httpclient = new DefaultHttpClient();
        String responseString = null;
        // The query string carries the user key, so only the path is logged
        Log.d("Fetch uri ", uri.split("\\?")[0]);
        try {
            HttpPost newPost= new HttpPost(uri);
            newPost.setHeader("Content-Type","application/json");
            newPost.setHeader("Accept","application/json");

            // With position -1 or no picked images, the POST is sent with no body.
            if(position!=-1 && images!=null && images.length>0){

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                images[position].compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byte_arr = stream.toByteArray();

                // mkdir creates only the final eyotek folder, so its parent picture directory must
                // already exist.
                File folder = new File(root+File.separator);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                UUID uuid=UUID.randomUUID();
                File img = new File(root+File.separator+ uuid.toString()+".PNG");

                // Records the name without extension; parseDBData later rebuilds root/<uuid>.PNG
                // from the linkmobile column.
                filenames[position]= uuid.toString();//Rfc4122

                img.createNewFile();
                OutputStream fos = new FileOutputStream(img);
                fos.write(byte_arr);
                fos.close();
                Log.d("isBitmapNull","notNull");
                // The body is the raw compressed bytes, tagged with the same JSON content type as
                // the header.
                ByteArrayEntity imageEntity = new ByteArrayEntity(byte_arr, ContentType.APPLICATION_JSON);
                newPost.setEntity(imageEntity);
            }
            HttpResponse  response = httpclient.execute(newPost);
            StatusLine statusLine = response.getStatusLine();
            Log.d("http statusCode ",""+statusLine.getStatusCode());
            Log.d("Response String ", response.toString());
            // Any status other than 200 closes the entity stream to release the connection and is
            // reported the same as a protocol error, "-100".
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                response.getEntity().writeTo(out);
                responseString = out.toString();
                Log.d("ResponseString ",responseString);
                out.close();
            } else{
                //Closes the connection.
                response.getEntity().getContent().close();
                responseString="-100";
            }
        } catch (ClientProtocolException e) {
            Log.e("http error1 ",e.toString());
            responseString="-100";
        } catch(ConnectTimeoutException e){
            Log.e("http error2 ",e.toString());
            responseString="-101";
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("http error2 ",e.toString());
            responseString="-100";
        }
        return responseString;
    }

    /**
     * Asks the server for the online messages the target sent to this user. Each returned message
     * is appended to the list as type 1 and saved to chatTable with isSent 0. This runs at startup
     * and again for every "chat" broadcast.
     */
    public void fetchMessages(){
        final StringBuffer uri= new StringBuffer();
        uri.append("http://").append(DrawerActivity.user.getServer())
                .append("/api/Staff/GetOnlineMessages?")
                .append("userNo=").append(DrawerActivity.user.getUserNo())
                .append("&userKey=").append(DrawerActivity.user.getPassword())
                .append("&userType=").append(DrawerActivity.user.getUserType())
                .append("&sendUserNo=").append(userNoTarget)
                .append("&sendUserType=").append(userTypeTarget);

        AsyncTask<String,Void,String> getData= new AsyncTask<String, Void, String>(){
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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                //check for error
                result=ConstantValues.checkForError(result,getApplicationContext());
                // result is the string returned by checkForError, not the raw response, and it
                // must parse as a JSON array. Otherwise the JSONException is printed, nothing is
                // added, and the progress bar is still hidden below.
                try {
                    JSONArray jArray = new JSONArray(result);
                    JsonParserLocal parser = new JsonParserLocal(jArray);
                    int[] messageIds = parser.jsonParserToIntArray("MessageId");
                    String[] subjects = parser.jsonParserJsonarrayToArray("Subject");
                    String[] texts = parser.jsonParserJsonarrayToArray("Text");
                    Date[] dates = parser.jsonParserJsonarrayToDateArray("MessageDate");

                    // Attachment names are kept in the links field; the rows built below do not
                    // use them.
                    links = parser.jsonParserJsonarrayToArray("AttachmentName");

                    isFromOther=1;
                    // The loop count comes from messageIds, and the other arrays are indexed with
                    // the same i, so the parser must return equal-length arrays.
                    for (int i=0;i<messageIds.length;i++)
                    {
                        parseMessageToList(texts[i],dates[i],isFromOther,"");
                        ChatMessage message= new ChatMessage();
                        message.userNo = (DrawerActivity.user.getUserNo());
                        message.userType = (DrawerActivity.user.getUserType());
                        message.userNoTarget = (userNoTarget);
                        message.userTypeTarget = (userTypeTarget);
                        message.messageIdServerside = (messageIds[i]);//MessageID
                        message.messageTitle=(subjects[i]);
                        message.isFromOther = (isFromOther);
                        message.message = (texts[i]);//Text
                        message.time = (dates[i]);//Date
                        message.nameOfTarget = (targetName);
                        message.isRead = (0);
                        message.isSent=0;
                        setChatValuesForDB(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
                editText.setFocusable(true);

            }
        };
        getData.execute(uri.toString());

    }

    /**
     * Attachment names from the latest fetchMessages response.
     */
    String[] links;

    /**
     * Maps a ChatMessage onto chatTable columns and inserts it. The time becomes text via
     * dateFormat, and img64 and linkServer are not stored.
     */
    public void setChatValuesForDB(ChatMessage message){
        ContentValues chatValues=new ContentValues();
        chatValues.put("userno", message.userNo);
        chatValues.put("usertype", message.userType);
        chatValues.put("userNo2", message.userNoTarget);
        chatValues.put("userType2", message.userTypeTarget);
        chatValues.put("messageidserverside", message.messageIdServerside);//Id
        chatValues.put("fromOther", message.isFromOther);
        chatValues.put("message",message.message);//Text
        chatValues.put("messagetitle",message.messageTitle);
        chatValues.put("date", dateFormat.format(message.time));//Date
        chatValues.put("targetname", message.nameOfTarget);
        chatValues.put("isread", message.isRead);
        chatValues.put("issent", message.isSent);
        chatValues.put("linkmobile", message.linkMobile);

        saveToDB(chatValues);
    }

    /**
     * Appends one row and tells the adapter only about the new last index. For example, with four
     * rows the map lands at index 4 and notifyItemInserted(4) is called. The view then scrolls to
     * the end so the newest message is visible.
     */
    public void parseMessageToList(String text,Date date,int type,String img64){
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put("text", text);
        temp.put("date", dateFormat.format(date));
        temp.put("type", "" + type);
        temp.put("image",img64);

        aList.add(temp);
        chatAdapter.notifyItemInserted(aList.size() - 1);
        rv.scrollToPosition(chatAdapter.getItemCount()-1);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts are handled only while the screen
        // is in front and each register has one matching unregister.
        registerReceiver(mMessageReceiver, new IntentFilter("chat"));
    }
    /**
     * Loads every stored row between the current user and the target into aList.
     */
    public void getDataFromDB() {
        localUsersDB localDB = new localUsersDB(this);
        SQLiteDatabase dbObject = localDB.getReadableDatabase();

        // The user numbers are concatenated and the two types are bound as arguments. With userNo
        // 12, the text reads "...userno=12 AND usertype=? AND userNo2=3267 AND userType2=?".
        String query = "SELECT * FROM chatTable WHERE userno=" + DrawerActivity.user.getUserNo() +
                " AND usertype=? AND userNo2=" + userNoTarget + " AND userType2=?";

        Cursor chatCursor = dbObject.rawQuery(query, new String[]{
                String.valueOf(DrawerActivity.user.getUserType()), String.valueOf(userTypeTarget)});
        Log.d("staff size ", "" + chatCursor.getCount());
        // parseDBData uses a do-while loop, so it is called only once the cursor sits on a row; an
        // empty result leaves aList untouched.
        if (chatCursor.moveToFirst()) {
            parseDBData(chatCursor);
        }
        chatCursor.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for SELECT_IMAGES is handled; cancelled picks and other request
        // codes fall through.
        if (requestCode == SELECT_IMAGES && resultCode == Activity.RESULT_OK) {
            // getClipData exists from API 16, so on older devices a pick does nothing.
            if (Build.VERSION.SDK_INT >= 16) {
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/eyotek";
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    uris = new Uri[count];
                    images = new Bitmap[count];
                    filenames = new String[count];
                    // Every slot starts as "" so unsent images have an empty name rather than
                    // null.
                    for (int t = 0; t < filenames.length; ++t) {
                        filenames[t] = "";
                    }
                    for (int i = 0; i < count; i++) {
                        uris[i] = data.getClipData().getItemAt(i).getUri();
                        images[i] = uriToBitmap(uris[i]);

                    }
                } else if (data.getData() != null) {
                    //Just if one image is selected
                    Uri uri0 = data.getData();
                    uris = new Uri[]{uri0};
                    images = new Bitmap[]{uriToBitmap(uris[0])};
                    filenames = new String[]{""};
                }

                if(uris !=null){
                    // "photo" becomes the text of each image message, because sendMessage reads
                    // editText when building its URL.
                    editText.setText("photo");
                    parseImages();

                }
            }
        }
    }

    /**
     * Copies the bytes of sourceFile into destFile through file channels when the source exists;
     * otherwise nothing happens.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/eyotek";
        if (sourceFile.exists()) {
            FileChannel source = new FileInputStream(sourceFile).getChannel();
            FileChannel destination = new FileOutputStream(destFile).getChannel();
            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());

            }
            if (source != null) source.close();
            if (destination != null) destination.close();
        }
    }
    // Sends every selected image as its own message
    public void parseImages() {
        // One sendMessage per picked image. The default AsyncTask executor runs them one after
        // another, and each keeps its own index into images and filenames.
        for(int i=0;i<images.length;i++){
            sendMessage(i);
        }
    }

    /**
     * Decodes a Base64 string to a Bitmap on an AsyncTask, but get() blocks the caller until
     * decoding finishes. The call is therefore effectively synchronous and can throw the two
     * checked exceptions. Data that does not decode gives a null bitmap.
     */
    public Bitmap base64ToImage(String base64) throws ExecutionException, InterruptedException {
        AsyncTask<String, Bitmap, Bitmap> convertImage = new AsyncTask<String, Bitmap, Bitmap>() {

          @Override
            protected Bitmap doInBackground(String... params) {
                byte[] decodedString = Base64.decode(params[0], Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                return decodedByte;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
            }
        };
        return convertImage.execute(base64).get();
    }

    /**
     * Returns "" for a null bitmap, which is how a missing image file ends up with no picture in
     * the list. Otherwise it JPEG-compresses at the given quality (0–100) and Base64-encodes the
     * bytes.
     */
    public String convertImageToString(Bitmap bitmap, int percentage) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String base64 = "";
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, percentage, stream);
            base64 = cz.msebera.android.httpclient.extras.Base64.encodeToString(stream.toByteArray(), 0);
        }
        return base64;
    }

    /**
     * Scales both sides by 0.28 with truncation, so 1000x750 becomes 280x210. A side of 3 pixels
     * or fewer becomes 0, which createScaledBitmap rejects.
     */
    public Bitmap resizeImageForImageView(Bitmap bitmap) {
        double imageResizeScale= 0.28;
        Bitmap scaledBitmap = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (int) (width* imageResizeScale);
        int newHeight = (int) (height* imageResizeScale);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        return scaledBitmap;
    }

    public Bitmap images[];
    /**
     * Loads the picked image through the content resolver and shrinks it with
     * resizeImageForImageView. Returns null if loading fails.
     */
    public Bitmap uriToBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            if (bitmap != null) {
                bitmap = resizeImageForImageView(bitmap);
                Log.d("ImageBitmap ",bitmap.getWidth()+"  "+bitmap.getHeight());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Refetches from the server whenever a "chat" broadcast arrives while the activity is resumed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isFromOther=1;
            fetchMessages();
        }
    };

    //TEMP Parser
    public void tempParser(){

        // Fills the list with five placeholder rows of type 0, shows or hides the empty-state
        // header, and attaches a fresh adapter.
        aList=new ArrayList<>();
        for (int i=0;i<5;i++)
        {
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("text", "text");
            temp.put("date", "date");
            temp.put("type", "0");
            aList.add(temp);
        }
        if(aList.size()==0){
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getString(R.string.no_any_data));
        }
        else {
            headerText.setVisibility(View.GONE);
        }
        chatAdapter=new ChatListRVAdapter(getBaseContext());
        rv.setAdapter(chatAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        progressBar.setVisibility(View.GONE);


    }

    // Expects a cursor already positioned on its first row
    public void parseDBData(Cursor chatCursor){
        // Rebuilds aList from every cursor row. Each image is looked up as root/<linkmobile>.PNG:
        // text rows, whose linkmobile is "", find no file, get a null bitmap and thus an empty
        // "image". isFromOther is left holding the last row's value.
        aList=new ArrayList<>();
        do {
            String text= chatCursor.getString(chatCursor.getColumnIndex("message"));
            isFromOther=chatCursor.getInt(chatCursor.getColumnIndex("fromOther"));
            String date=chatCursor.getString(chatCursor.getColumnIndex("date"));
            String filename=chatCursor.getString(chatCursor.getColumnIndex("linkmobile"));
            String path=root+File.separator+ filename +".PNG";
            Bitmap img = BitmapFactory.decodeFile(path);
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("text", text);
            temp.put("date", date);
            temp.put("type", ""+isFromOther);
            temp.put("image", convertImageToString(img,100));
            aList.add(temp);
        } while (chatCursor.moveToNext());
        chatCursor.close();
        // Setting the adapter again makes the RecyclerView rebind against the new aList.
        rv.setAdapter(chatAdapter);
        progressBar.setVisibility(View.GONE);
    }



    /**
     * Opens its own helper and writable database for each insert and closes both afterwards. A
     * SQLiteException is logged and otherwise swallowed.
     */
    public void saveToDB(ContentValues contenValues) {
        localUsersDB localDB = new localUsersDB(getApplicationContext());
        SQLiteDatabase dbObject = localDB.getWritableDatabase();
        try {
            dbObject.insert("chatTable", null, contenValues);
            Log.d(LOG_DB, "CHAT SAVED SUCCESSFULLY");
        } catch (SQLiteException ex) {
            Log.d(LOG_DB_ERROR, "DB ERROR");
        }
        localDB.close();
        dbObject.close();
    }

    /**
     * Holds one message's values before they are mapped to chatTable columns. messageTitle and
     * linkMobile default to "" so unset values are stored as empty text instead of null.
     */
    class ChatMessage{
        public int userNo;
        public String userType;
        public int userNoTarget;
        public String userTypeTarget;
        public int messageIdServerside;
        public String messageTitle="";
        public int isFromOther;
        public String message;
        public Date time;
        public String nameOfTarget;
        public int isRead;
        public int isSent;
        public String linkMobile="";
        public String linkServer="";
        public String img64;
    }



    /**
     * Draws aList rows, choosing the layout from each row's "type" and showing an image only when
     * the row carries Base64 data.
     */
    class ChatListRVAdapter extends ViewHolderAnimator<ChatListRVAdapter.ChatItemHolder> {

        public static final int OWN=0;
        public static final int OTHER=1;


       public ChatListRVAdapter(Context context){
            super(context);
        }

        @Override
        public ChatItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
             // Type 0 inflates the own-message layout and type 1 the other-user layout; any other
             // value falls back to the own layout.
             return viewType == OWN ? new ChatItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_user_own_holder,parent,false)):
                     (viewType == OTHER ? new ChatItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_user_other_holder,parent,false)):
                    new ChatItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_user_own_holder,parent,false)));
        }

        @Override
        public void onBindViewHolder(ChatItemHolder holder, int position) {



            holder.bodyTextView.setText(aList.get(position).get("text"));
            holder.dateTextView.setText(aList.get(position).get("date"));
            String tempimage64=aList.get(position).get("image");
            int type=Integer.parseInt(aList.get(position).get("type"));
            // Strings of five characters or fewer, including "", count as no image and hide the
            // ImageView. This also resets recycled holders that showed an image before.
            if(tempimage64!=null&& tempimage64.length()>5){
        //To image
                try {

                    holder.imageView.setVisibility(View.VISIBLE);
                    // Decoding blocks in base64ToImage until the bitmap is ready, so long strings
                    // slow down binding.
                    holder.imageView.setImageBitmap(base64ToImage(tempimage64));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else holder.imageView.setVisibility(View.GONE);
            setAnimation(holder.itemView, position);
        }

       @Override
           public int getItemViewType(int position) {
               // The "type" string must be numeric; parseInt throws on anything else.
               return Integer.parseInt(aList.get(position).get("type"));
           }

       @Override
        public int getItemCount() {
            return aList.size();
        }

        /**
         * Both layouts must contain textview_message, textview_time and imageView, because the
         * same holder class serves both.
         */
        class ChatItemHolder extends RecyclerView.ViewHolder {
            TextView bodyTextView;
            TextView dateTextView;
            ImageView imageView;

            public ChatItemHolder (View itemView) {
                super(itemView);

                bodyTextView = (TextView) itemView.findViewById(R.id.textview_message);
                dateTextView = (TextView) itemView.findViewById(R.id.textview_time);
                imageView = (ImageView)itemView.findViewById(R.id.imageView);
            }

        }

    }
    /**
     * Runs a request through ConstantValues and passes the result to checkForError. Its progress
     * bar is shown on start and not hidden afterwards.
     */
    public class ChatTask extends AsyncTask<String,Void,String>{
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
        protected void onPostExecute(String result) {
            result=ConstantValues.checkForError(result,getApplicationContext());
        }
    }

}
