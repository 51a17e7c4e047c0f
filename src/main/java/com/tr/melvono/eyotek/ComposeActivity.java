/*
 * Lets a user write a message and send it either to receivers chosen from a list or as a reply to
 * one sender, by building a query-string URL and running it on HttpRequestTask. onResume fills the
 * receiver list from CollapsingToolbarDemo.targetsJsonArray, then picks reply or compose mode from
 * CollapsingToolbarDemo.composeName. In compose mode the checklist dialog fills isAddressChecked,
 * listSelectedAddresses turns it into the targets string, and the tick button sends it. In reply
 * mode the fixed address and CollapsingToolbarDemo.senderId are used instead. The server's answer
 * is parsed as a number and shown in a dialog whose OK can lead back to CollapsingToolbarDemo.
 */
package com.tr.melvono.eyotek;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ComposeActivity extends DrawerActivity{
    /**
     * Set by setAddresSpinnerVisibility and cleared by initializeState; decides which address
     * field is validated and which send method runs.
     */
    boolean isReply;
    EditText addressList, address, subject, messageEditText;
    ArrayList<String> addressArrayList;
    char[] targetArray={'K', 'G', 'Y', 'S', 'R', 'D', 'M'};
    /**
     * Index 0 of addressArray always holds the institute-owner label and indexes 1 onward hold
     * receiversNames, so addressArray[i] pairs with receiverIds[i-1].
     */
    String[] addressArray=null, receiversNames;
    /**
     * Holds the name taken from CollapsingToolbarDemo.composeName when the screen opens in reply
     * mode.
     */
    public static String adrname;
    private final String rehberhog="REHBERHOG";
    private final String snfHoc="snfHoc";
    private final String danisman="danisman";
    private final String mdrYrd="mdrYrd";
    private final String mudur="mudur";
    int[] receiverIds;
    /**
     * Semicolon-terminated receiver tokens built by listSelectedAddresses, for example "K;9;";
     * null until that method first runs.
     */
    StringBuffer targets;
    Button addressDropDown;
    /**
     * One flag per addressArray entry; the multi-choice dialog writes its toggles straight into
     * this array, and fillSpinner replaces it with an all-false one.
     */
    boolean[] isAddressChecked=null;
    /**
     * Raw body returned by the last send, read by responseDialog.
     */
    public String response;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_compose_collapse);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Zeroes the margins of the content view so the compose layout fills it.
        CoordinatorLayout.LayoutParams params22 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params22.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
        toolbarTitle.setText(getString(R.string.compose_mail_fragment) + " ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL|AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) fabNewMessage.getLayoutParams();
        fabNewMessage.setLayoutParams(params2);
        // The send button is made visible only when a connection was detected; otherwise its
        // visibility is left unchanged.
        if(isConnectedToInet) fabNewMessage.setVisibility(View.VISIBLE);
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick));
        fabNewMessage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String tempList="";

                // Reply mode checks the single address field, compose mode the text written by
                // listSelectedAddresses; receiver, message and subject must all be non-empty, or a
                // warning dialog appears instead of a send.
                if(isReply) tempList=address.getText().toString();
                else tempList=addressList.getText().toString();
                if(tempList.length()!=0 && messageEditText.getText().length()!=0 && subject.getText().length()!=0){
                    try{
                        // The send methods wait for the request to finish, so responseDialog reads
                        // the fresh response; if either throws, the exception is only printed and
                        // no dialog is shown.
                        if(isReply) sendReplyMessage();
                        else sendMessage();
                        responseDialog();

                    }catch(ExecutionException ex){
                        ex.printStackTrace();
                    }catch (InterruptedException ex){
                        ex.printStackTrace();
                    }
                }else showMessage(getString(R.string.send_message_reply_negative));
            }
        });
        address=(EditText)findViewById(R.id.addressEditText);
        addressList=(EditText)findViewById(R.id.addressListEditText);
        subject=(EditText)findViewById(R.id.subjectEditText);
        addressDropDown=(Button)findViewById(R.id.dropdownButton);
        addressDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckList();
            }
        });
        subject.setHint(getString(R.string.subject_hint));
        messageEditText=(EditText)findViewById(R.id.messageEditText);
        messageEditText.setHint(getString(R.string.message_hint));
        // Wraps long text and allows unlimited lines so the message box grows downward instead of
        // scrolling sideways.
        messageEditText.setHorizontallyScrolling(false);
        messageEditText.setMaxLines(Integer.MAX_VALUE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt before the mode is chosen; compose mode then calls initializeState,
        // which refills it again and clears all checks.
        fillSpinner();
        setAddresSpinnerVisibility();
    }
    public void fillSpinner(){
        String instOwnerVal=getString(R.string.institute_owner);
        getString(R.string.campus_director);
        getString(R.string.rehberhog);
        getString(R.string.snf_hoc);
        getString(R.string.danisman);
        getString(R.string.vice_principal);
        getString(R.string.mudur);
        addressArrayList=new ArrayList<String>();
        addressArrayList.add(instOwnerVal);
        // Without targetsJsonArray the list holds only the institute-owner entry, and
        // receiversNames and receiverIds are not touched.
        if(CollapsingToolbarDemo.targetsJsonArray!=null){
                JsonParserLocal jsonParserLocal=new JsonParserLocal(CollapsingToolbarDemo.targetsJsonArray);
                // Names come from the "Ad" key and ids from "Kimlik"; the two arrays are used in
                // parallel, so entry n of one matches entry n of the other.
                receiversNames=jsonParserLocal.jsonParserJsonarrayToArray("Ad");
                receiverIds=jsonParserLocal.jsonParserToIntArray("Kimlik");
                for (String receiver:receiversNames)addressArrayList.add(receiver);
        }
        addressArray=new String[addressArrayList.size()];
        for(int i=0;i<addressArray.length;i++){
            addressArray[i]=addressArrayList.get(i);
        }
        // A fresh array means every call drops earlier selections.
        isAddressChecked=new boolean[addressArrayList.size()];
    }
    public void showCheckList(){
        // The dialog checks and unchecks entries directly in isAddressChecked, which is why the
        // item listener is empty; only OK copies the choice into the form.
        AlertDialog alertDialog= new AlertDialog.Builder(this)
                .setTitle(getString(R.string.receivers))
                .setMultiChoiceItems(addressArray,
                        isAddressChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                            }
                        }).setPositiveButton(getString(R.string.ok), new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listSelectedAddresses();
                            }
                        }).create();
        alertDialog.show();

    }
    protected void listSelectedAddresses(){
        StringBuffer addresses=new StringBuffer();
        targets=new StringBuffer();
        // Entry 0 maps to the fixed token K and is not added to the visible address text.
        if(isAddressChecked[0]) targets.append("K;");
        for (int i=1;i<addressArray.length;i++){
            if(isAddressChecked[i]) {
                addresses.append(addressArray[i]); addresses.append(", ");
                // Offset by one because entry 0 has no id. Example: with entries 0 and 2 checked
                // and receiverIds {7, 9}, targets becomes "K;9;" and the field shows the name at
                // index 2 followed by ", ".
                targets.append(receiverIds[i-1]+";");
            }
            Log.d("isChecked", addressArray[i]+" "+isAddressChecked[i]);
        }
        addressList.setText(addresses.toString());
    }
    public void setAddresSpinnerVisibility(){
        // composeName is cleared right after it is read, so reply mode applies only to the first
        // resume after it was handed over; later resumes fall back to compose mode.
        if(CollapsingToolbarDemo.composeName!=null){
            isReply=true;
            ComposeActivity.adrname=CollapsingToolbarDemo.composeName;
            CollapsingToolbarDemo.composeName=null;
            Log.d("ComposeName", ComposeActivity.adrname);
            address.setText(ComposeActivity.adrname);
            address.setVisibility(View.VISIBLE);
            addressDropDown.setVisibility(View.GONE);
            addressList.setText("");
            addressList.setHint("");
            addressList.setClickable(false);
        }else{
            Log.d("adrname", "NULL");
            initializeState();
            // Tapping the address list opens the same checklist as the dropdown button.
            addressList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckList();
                }
            });
        }
        // Both branches end with an empty subject and body, so text typed before leaving the
        // screen is gone on resume.
        subject.setText("");
        messageEditText.setText("");
    }
    public void initializeState(){
        isReply=false;
        addressList.setClickable(true);
        addressList.setText("");
        address.setText("");
        addressDropDown.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.VISIBLE);
        addressList.setHint(getString(R.string.address_list_hint));
        subject.setText("");
        messageEditText.setText("");
        fillSpinner();
    }
    public void showMessage(String msg){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.send_message_reply_title));
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the success text, compared ignoring case, leads back to
                // CollapsingToolbarDemo with item 1 and a slide animation; any other message just
                // closes the dialog.
                if(msg.equalsIgnoreCase(getString(R.string.send_message_reply_positive))){
                    Intent myIntent = new Intent(ComposeActivity.this, CollapsingToolbarDemo.class);
                    myIntent.putExtra("item", 1);
                    ComposeActivity.this.startActivity(myIntent);
                    ComposeActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
    public void sendReplyMessage() throws ExecutionException, InterruptedException{
        HttpRequestTask httpRequestTask=new HttpRequestTask();
        StringBuilder urlStr=new StringBuilder();
        // Every value is a query parameter; only subject and text pass through Uri.encode, and the
        // reply goes to CollapsingToolbarDemo.senderId rather than to chosen targets.
        urlStr.append("http://").append(user.getServer()).append("/api/Parent/MessageReplySend?" )
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append('&').append("userType").append('=').append(user.getUserType())
                .append("&subject=").append(Uri.encode(subject.getText().toString()))
                .append("&text=").append(Uri.encode(messageEditText.getText().toString()))
                .append('&').append("sube").append('=').append(user.getSube())
                .append("&targetId=").append(CollapsingToolbarDemo.senderId);
        // the URL carries the user key, so only the endpoint is logged
        Log.d("sendReplyMessage", "/api/Parent/MessageReplySend");
        AsyncTask<String, ?, ?> task=httpRequestTask.execute(urlStr.toString());
        // get() waits on the calling thread until the task finishes and returns its result, which
        // is cast to String.
        response=(String) task.get();
    }
    public void sendMessage() throws ExecutionException, InterruptedException{
        String targetStr=targets.toString();
        // Drops the final semicolon, so "K;9;" is sent as "K;9"; an empty string is sent as it is.
        if(targetStr.length()>0) targetStr=targetStr.substring(0, targetStr.length()-1);
        Log.d("ComposeEmail ", subject.getText().toString().replace(" ", "%20"));
        HttpRequestTask httpRequestTask=new HttpRequestTask();
        StringBuilder urlStr=new StringBuilder();
        // Unlike the reply call, this one also sends sezon and the targets list built by
        // listSelectedAddresses.
        urlStr.append("http://").append(user.getServer()).append("/api/Parent/MessageSend?" )
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append('&').append("userType").append('=').append(user.getUserType())
                .append("&subject=").append(Uri.encode(subject.getText().toString()))
                .append("&text=").append(Uri.encode(messageEditText.getText().toString()))
                .append('&').append("sube").append('=').append(user.getSube())
                .append('&').append("sezon").append('=').append(user.getSezon())
                .append("&targets=").append(targetStr);
        // the URL carries the user key, so only the endpoint is logged
        Log.d("sendMessage", "/api/Parent/MessageSend");
        AsyncTask<String, ?, ?> task=httpRequestTask.execute(urlStr.toString());
        response=(String) task.get();
    }
    public void responseDialog(){
        String message;
        // A number above zero counts as success: needUpdate is set so the message list refreshes,
        // and the form is reset; zero or a negative value shows the failure text.
        if(Integer.parseInt(response)>0){
            message=getString(R.string.send_message_reply_positive);
            CollapsingToolbarDemo.needUpdate=true;
            initializeState();
        }else
            message=getString(R.string.send_message_reply_negative);

        showMessage(message);
    }
}
