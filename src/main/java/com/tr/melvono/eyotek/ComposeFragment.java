/*
 * Lets the user write a message and send it to the server, either as a new message to chosen staff
 * roles or as a reply to one sender. Each time the fragment becomes visible, setUserVisibleHint
 * reads the shared CollapsingToolbarDemo.composeName to pick reply mode or new-message mode, then
 * takes over the shared floating button to check the fields and send. fillSpinner builds the
 * recipient names and a matching string of one-letter target codes. showCheckList lets the user
 * tick names, and listSelectedAddresses turns the ticks into the targets string sent with the
 * request. Each send blocks on an HttpRequestTask and keeps the raw reply in response, which
 * responseDialog reads as a number.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ComposeFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private String addressName = null;
    EditText addressTextView,addressListTextView;
    EditText subjectEditText;
    EditText messageEditText;
    ImageButton sendButton;
    /**
     * Static, so every instance shares it; it is written by updateFromActivity and by
     * setAddresSpinnerVisibility when a reply name is taken over.
     */
    public static String adrname;
    SpinnerAdapter toSpinnerAdapter;
    ArrayList<String> addressList;
    /**
     * The first two codes are always offered; the other five are added by fillSpinner only when
     * the server lists that role.
     */
    char[] targetArray = {'K','G','Y','S','R','D','M'};
    // the target code of each entry of addressArray, in its order (a role the server leaves out is not listed)
    StringBuffer addressTargets;
    /**
     * Rebuilt by listSelectedAddresses with one code per ticked recipient, in list order, and sent
     * as the targets parameter of a new message.
     */
    StringBuffer targets;
    Button dropdownButton;
    /**
     * addressArray and isAddressChecked are parallel and always the same length; fillSpinner
     * replaces both together.
     */
    String[] addressArray = null;
    boolean[] isAddressChecked = null;
    /**
     * Raw body of the last server reply; responseDialog parses it as an integer.
     */
    public String response;
    /**
     * True when the form answers a single sender shown in addressTextView rather than a ticked
     * recipient list.
     */
    boolean isReply;
    /**
     * Keys looked up in CollapsingToolbarDemo.targetsJsonArray to decide which optional roles
     * appear in the recipient list.
     */
    private final String rehberhog = "REHBERHOG";
    private final String snfHoc = "snfHoc";
    private final String danisman = "danisman";
    private final String mdrYrd = "mdrYrd";
    private final String mudur = "mudur";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ComposeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ComposeFragment.
     */
    public static ComposeFragment newInstance(String param1, String param2) {
        // Only param1 is put into the arguments bundle.
        ComposeFragment fragment = new ComposeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    public void updateFromActivity(String newMes) {
        // change the fragment's state
        adrname = newMes;
        Log.d("updateFromActivity", adrname);
    }
    void setReceivedText(String msg) {
        // getView() is non-null only after onCreateView, so this must not be called earlier.
        addressTextView = (EditText)getView().findViewById(R.id.addressEditText);
        addressTextView.setText(msg);
        addressTextView.setVisibility(View.VISIBLE);
        Log.d("setReceivedText", msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("event","onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ComposeFragment", "Created");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("event","onStart");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs when the fragment is shown again; nothing is refreshed here.
        if(hidden == false) {
            Log.d("event","onHiddenChanged");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("event","setUserVisibleHint");
            // Resets the form for the current mode every time the page is shown, so text typed
            // before leaving the page is cleared.
            setAddresSpinnerVisibility();
            // The floating button is shared with the host, so this fragment replaces its icon and
            // listener while it is the visible page.
            CollapsingToolbarDemo.fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick));
            CollapsingToolbarDemo.fabNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempList;
                    // In reply mode the recipient is the sender's name; otherwise it is the comma
                    // list produced by listSelectedAddresses.
                    if (isReply)
                        tempList = addressTextView.getText().toString();
                    else
                        tempList = addressListTextView.getText().toString();
                    // If the recipient, message or subject is empty, a failure message is shown
                    // and no request is made.
                    if (tempList.length() == 0 || messageEditText.getText().length() == 0 || subjectEditText.getText().length() == 0 ) {
                        showMessage(getString(R.string.send_message_reply_negative));
                    } else {
                        try {
                            if (isReply)
                                sendReplyMessage();
                            else
                                sendMessage();

                            // Reached only when the send finished without an exception; on an
                            // exception the trace is printed and no dialog appears.
                            responseDialog();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compose_collapse, container, false);
        // fillSpinner needs only resources and shared data, not the views, so it can run before
        // they are looked up.
        fillSpinner();
        addressTextView = (EditText)view.findViewById(R.id.addressEditText);
        addressListTextView = (EditText)view.findViewById(R.id.addressListEditText);
        subjectEditText = (EditText)view.findViewById(R.id.subjectEditText);
        dropdownButton = (Button)view.findViewById(R.id.dropdownButton);
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckList();
            }
        });
        subjectEditText.setHint(getString(R.string.subject_hint));

        // Asks the keyboard to appear for the subject field; SHOW_IMPLICIT lets the system
        // decline.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.showSoftInput(subjectEditText, InputMethodManager.SHOW_IMPLICIT);

        messageEditText = (EditText)view.findViewById(R.id.messageEditText);
        messageEditText.setHint(getString(R.string.message_hint));
        // Must come after every view lookup above, because it writes to all of these fields.
        setAddresSpinnerVisibility();
        return view;
    }

    /**
     * Returns the form to new-message mode; calling fillSpinner again also clears all ticks
     * because a fresh isAddressChecked array is made.
     */
    public void initializeState() {
        isReply = false;
        addressListTextView.setClickable(true);
        addressListTextView.setText("");
        addressTextView.setText("");
        dropdownButton.setVisibility(View.VISIBLE);
        addressListTextView.setVisibility(View.VISIBLE);
        addressListTextView.setHint(getString(R.string.address_list_hint));
        subjectEditText.setText("");
        messageEditText.setText("");
        fillSpinner();
    }
    public void responseDialog() {
        String message;
        // A positive number counts as success, e.g. "1" flags the inbox for refresh and clears the
        // form, while "0" shows the failure text and keeps what was typed so the user can retry.
        if (Integer.parseInt(response) > 0) {
            message = getString(R.string.send_message_reply_positive);
            CollapsingToolbarDemo.needUpdate = true;
            initializeState();
        }
        else
            message = getString(R.string.send_message_reply_negative);

        showMessage(message);
    }
    public void showMessage(String msg) {
        // Plain notice dialog whose single OK button only closes it.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setTitle(getString(R.string.send_message_reply_title))
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Builds a list dialog with two fixed entries and no click listener, so nothing reads what is
     * chosen.
     */
    public void showDropDownList() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Color Mode");

        ListView modeList = new ListView(getContext());
        String[] stringArray = new String[] { "Bright Mode", "Normal Mode"};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_multichoice , stringArray);
        modeList.setAdapter(modeAdapter);

        builder.setView(modeList);
        final Dialog dialog = builder.create();

        dialog.show();
    }
    public void showCheckList() {

        // isAddressChecked is handed to the dialog, which keeps it updated as boxes are toggled,
        // so ticks carry over between openings until fillSpinner replaces the array.
        final AlertDialog builder = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.receivers))
                .setMultiChoiceItems(addressArray, isAddressChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            // Left empty because the dialog already writes each toggle into
                            // isAddressChecked.
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                            }
                        })
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only OK turns the ticks into text and targets; closing the
                                // dialog another way leaves the ticks changed but the shown list
                                // and targets as they were.
                                listSelectedAddresses();
                            }
                        }).create();

        builder.show();
    }
    /**
     * Walks the parallel arrays, e.g. names [A, B, C], codes "KGS" and ticks [true, false, true]
     * give the text "A, C, " and targets "KS"; the trailing separator is kept.
     */
    protected void listSelectedAddresses() {
        StringBuffer names = new StringBuffer();
        // Made new on each call so an earlier selection does not pile up.
        targets = new StringBuffer();
        for (int i = 0; i < addressArray.length; i++) {
            if(isAddressChecked[i]) {
                names.append(addressArray[i]).append(", ");
                targets.append(addressTargets.charAt(i));
            }
            Log.d("isChecked", addressArray[i]+" "+isAddressChecked[i]);
        }
        addressListTextView.setText(names.toString());
    }

    // Encodes a query parameter value, keeping spaces as %20.
    private static String encodeParam(String value) {
        try {
            // URLEncoder uses form encoding, which turns spaces into '+'; a literal '+' in the
            // input is already encoded as %2B, so this replace only affects spaces, e.g. "a b&c"
            // becomes "a%20b%26c".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback, which only
            // replaces spaces, is not expected to run.
            return value.replace(" ","%20");
        }
    }

    public void fetchData() throws ExecutionException, InterruptedException {

        HttpRequestTask httpRequestTask = new HttpRequestTask();
        StringBuilder uri = new StringBuilder();
        // Only the free-text fields of the send methods pass through encodeParam; the user values
        // here are appended as they are.
        uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Parent/MessageService?")
                .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo())
                .append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                .append("&userType=").append(CollapsingToolbarDemo.user.getUserType())
                .append("&sezon=").append(CollapsingToolbarDemo.user.getSezon());
        // get() blocks the calling thread until the task finishes and returns its result.
        response = httpRequestTask.execute(uri.toString()).get();
        Log.d("emailData", response);
    }
    public void sendMessage() throws ExecutionException, InterruptedException {

        // Builds a GET request to MessageSend, with the role codes from the last OK in the
        // checklist as targets.
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Parent/MessageSend?")
                .append("userNo").append('=').append(CollapsingToolbarDemo.user.getUserNo())
                .append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                .append('&').append("userType").append('=').append(CollapsingToolbarDemo.user.getUserType())
                .append("&subject=").append(encodeParam(subjectEditText.getText().toString()))
                .append("&text=").append(encodeParam(messageEditText.getText().toString()))
                .append('&').append("sube").append('=').append(CollapsingToolbarDemo.user.getSube())
                .append('&').append("sezon").append('=').append(CollapsingToolbarDemo.user.getSezon())
                .append("&targets=").append(targets);
        Log.d("sendMessage", uri.toString());
        // Called from the button's click handler, so the UI thread waits here until the server
        // answers.
        response = httpRequestTask.execute(uri.toString()).get();
    }
    public void sendReplyMessage() throws ExecutionException, InterruptedException {

        // Reply request: it goes to MessageReplySend and names one recipient through
        // CollapsingToolbarDemo.senderId instead of sending sezon and role targets.
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Parent/MessageReplySend?")
                .append("userNo").append('=').append(CollapsingToolbarDemo.user.getUserNo())
                .append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                .append('&').append("userType").append('=').append(CollapsingToolbarDemo.user.getUserType())
                .append("&subject=").append(encodeParam(subjectEditText.getText().toString()))
                .append("&text=").append(encodeParam(messageEditText.getText().toString()))
                .append('&').append("sube").append('=').append(CollapsingToolbarDemo.user.getSube())
                .append("&targetId=").append(CollapsingToolbarDemo.senderId);
        Log.d("sendReplyMessage", uri.toString());
        // Blocks like sendMessage, and leaves the reply in response for responseDialog.
        response = httpRequestTask.execute(uri.toString()).get();
    }
    public void fetchBundleData() {
        // Reads only the "adrname" key and logs it; no state is changed.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String me = bundle.getString("adrname");
            Log.d("ME from Bundle",""+me);
        }
    }
    public void setAddresSpinnerVisibility() {
        // A non-null composeName means the host asked for a reply to that sender.
        if (CollapsingToolbarDemo.composeName != null) {
            isReply = true;
            adrname = CollapsingToolbarDemo.composeName;
            // Consumed at once, so the next time the page is shown it falls back to new-message
            // mode unless the host sets it again.
            CollapsingToolbarDemo.composeName = null;
            Log.d("ComposeName", adrname);
            addressTextView.setText(adrname);
            addressTextView.setVisibility(View.VISIBLE);
            dropdownButton.setVisibility(View.GONE);
            addressListTextView.setText("");
            addressListTextView.setHint("");
            // The address list is emptied and made inert because the reply target is fixed.
            addressListTextView.setClickable(false);
        } else {
            Log.d("adrname","NULL");
            // initializeState rebuilds the recipients, and the click listener lets the list field
            // open the same checklist as dropdownButton.
            initializeState();
            addressListTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckList();
                }
            });
        }
        // Both modes start with an empty subject and message.
        subjectEditText.setText("");
        messageEditText.setText("");

    }
    /**
     * Builds the recipient names and addressTargets in the same order, so index i in addressArray
     * always matches character i of addressTargets.
     */
    public void fillSpinner() {
        String instOwnerVal = getString(R.string.institute_owner);
        String campusDirectorVal = getString(R.string.campus_director);
        String rehberhogVal = getString(R.string.rehberhog);
        String snfHocVal = getString(R.string.snf_hoc);
        String danismanVal = getString(R.string.danisman);
        String vicePrincipalVal = getString(R.string.vice_principal);
        String directorVal = getString(R.string.mudur);

        addressList = new ArrayList<>();
        addressList.add(instOwnerVal);
        addressList.add(campusDirectorVal);
        addressTargets = new StringBuffer().append(targetArray[0]).append(targetArray[1]);
        // Without the server's role data only the two fixed recipients are offered.
        if (CollapsingToolbarDemo.targetsJsonArray != null) {
            JsonParserLocal jsonParserLocal = new JsonParserLocal(CollapsingToolbarDemo.targetsJsonArray);
            // A role is listed when its value is anything other than "0", e.g. if only snfHoc and
            // mudur are non-zero the list is owner, campus director, class teacher, director and
            // the codes are "KGSM".
            if (!jsonParserLocal.jsonParserJsonarrayToString(rehberhog).equals("0")) {
                addressList.add(rehberhogVal);
                addressTargets.append(targetArray[2]);
            }
            if (!jsonParserLocal.jsonParserJsonarrayToString(snfHoc).equals("0")) {
                addressList.add(snfHocVal);
                addressTargets.append(targetArray[3]);
            }
            if (!jsonParserLocal.jsonParserJsonarrayToString(danisman).equals("0")) {
                addressList.add(danismanVal);
                addressTargets.append(targetArray[4]);
            }
            if (!jsonParserLocal.jsonParserJsonarrayToString(mdrYrd).equals("0")) {
                addressList.add(vicePrincipalVal);
                addressTargets.append(targetArray[5]);
            }
            if (!jsonParserLocal.jsonParserJsonarrayToString(mudur).equals("0")) {
                addressList.add(directorVal);
                addressTargets.append(targetArray[6]);
            }
        }
        addressArray = new String[addressList.size()];
        for ( int i=0; i<addressArray.length; i++)
            addressArray[i]=addressList.get(i);
        // A new array starts all false, so any earlier ticks are dropped.
        isAddressChecked = new boolean[addressList.size()];
    }
    public void onButtonPressed(Uri uri) {
        // Nothing is sent while no listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so no callback reaches the detached activity.
        mListener = null;
    }

    /**
     * Callback a host can implement to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
