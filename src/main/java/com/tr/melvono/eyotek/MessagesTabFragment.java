/*
 * Shows the user's inbox or sent messages in a RecyclerView and lets the user open, reply to, mark
 * as read and delete them, and open their attachments. Behaviour splits on
 * CollapsingToolbarDemo.user.getUserType(): users of type "p" use the Staff endpoints, paged by
 * typeId and pageCount. Other users use one Parent MessageService call whose reply holds both
 * mailboxes. Every fetch stores raw JSON in response; parseInboxOutboxData splits it into parallel
 * arrays, and setEmailsToListView turns each index into a string map appended to aList, which the
 * adapter reads by key. The two floating buttons switch mailboxes by resetting typeOfMail, typeId,
 * pageCount and the adapter before calling parseData.
 */
package com.tr.melvono.eyotek;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.TextViewF;
import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment for the messages tab. Its fields are shared by the fetch tasks, the parser, the adapter
 * callbacks and the floating-button listeners, so all of them must agree on the current mailbox
 * and page.
 */
public class MessagesTabFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    View view;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private CustomMessageRViewAdapter customMessageRViewAdapter;
    private TextView headerRV;
    public LinearLayoutManager layoutManager;


    /**
     * Key of the mailbox array inside a parent response: "Inbox" or "SendBox". It is used only on
     * the parent path of parseInboxOutboxData.
     */
    public String typeOfMail;
    /**
     * Mailbox code sent as typeId in staff URLs: 1 for the inbox and 99 for sent messages.
     */
    public int typeId = 1;
    /**
     * Zero-based staff page index. Switching mailboxes resets it to 0, and the scroll listener
     * increments it before each further page request.
     */
    public int pageCount = 0;
    /**
     * Holds the "Count" column, read only while pageCount is 0, so messageSize keeps the total
     * from the first page.
     */
    public int[] totalSize;
    /**
     * Stops the scroll listener from requesting another page while one is in flight. It is set
     * just before parseData and cleared when a fetch completes.
     */
    public boolean isLoading = false;

    public AsyncTask<String, Void, String> fetchStaffDataTask;
    /**
     * Static fetch URL built once in onCreate for typeId 1 and pageCount 0. MailService refreshes
     * after a read or a delete reuse this same URL.
     */
    public static String uri;
    /**
     * Overwritten on each parse. setEmailsToListView loops over messages.length and indexes names,
     * subjects, dates and the other arrays with the same index, so every array must be at least
     * that long.
     */
    String[] names = {"Jane Doe", "Jane Doe", "Jane Doe", "Jane Doe", "Jane Doe", "Jane Doe", "Jane Doe", "Jane Doe"};
    String[] subjects;
    String[] messages = {"Message 1", "Message 2", "Message 3", "Message 4", "Message 5", "Message 6", "Message 7", "Message 8"};
    String response;
    /**
     * Parallel per-message arrays filled by parseInboxOutboxData, where index i of each array
     * describes the same message.
     */
    Date dates[];
    int[] targetIds;
    int[] typeIds;
    int[] senderIds;
    int[] messageIds;
    int[] targetGrups;
    String[] attachements;

    int[] messageTypeIds;
    boolean[] isread;

    private List<HashMap<String, String>> aList;
    /**
     * Formats message dates as two-digit day, two-digit month and four-digit year, separated by
     * dots, for the "date" key of each row.
     */
    final SimpleDateFormat formatterCustom = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Total staff message count from the first page. The scroll listener uses it to bound paging
     * at 20 messages per page.
     */
    public int messageSize = 0;
    boolean[] isAttachements;

    /**
     * True while the inbox is shown. Only then are long-press delete, the reply button and
     * mark-as-read offered.
     */
    boolean isInboxList;


    public MessagesTabFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both parameters in the arguments Bundle so that they survive re-creation. onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static MessagesTabFragment newInstance(String param1, String param2) {
        MessagesTabFragment fragment = new MessagesTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Built here with the default inbox typeId and page 0, before any view exists. The static
        // uri therefore always points at the inbox or parent service URL.
        uri = uriMailFetch(typeId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view resets the fragment to the inbox, whatever mailbox was shown before.
        view = inflater.inflate(R.layout.recycler_view, container, false);
        isInboxList = true;
        typeOfMail = "Inbox";
        typeId = 1;
        rv = (RecyclerView) view.findViewById(R.id.rv);
        // The adapter keeps this same list reference, so rows added to aList later appear after
        // notifyDataSetChanged.
        aList = new ArrayList<HashMap<String, String>>();

        customMessageRViewAdapter = new CustomMessageRViewAdapter(aList, getContext());
        rv.setAdapter(customMessageRViewAdapter);
        layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerRV = (TextViewF) view.findViewById(R.id.headerText);
        headerRV.setText(getString(R.string.inbox));
        Log.d("MessageItem", "onCreateView");
        // Staff users load page pageCount of the current mailbox. Others load both mailboxes at
        // once through MailService.
        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            fetchDataForStaff(uriMailFetch(typeId));

        } else {

            new MailService().execute(uri);
        }


        // Switches to the inbox. A fresh list and adapter drop the previous rows. parseData then
        // refetches for staff, or, for parents, reparses the response already held under the
        // "Inbox" key without a network call.
        CollapsingToolbarDemo.firstFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                typeOfMail = "Inbox";
                isInboxList = true;
                typeId = 1;
                pageCount = 0;

                headerRV.setText(getString(R.string.inbox));

                aList = new ArrayList<HashMap<String, String>>();
                customMessageRViewAdapter = new CustomMessageRViewAdapter(aList, getContext());
                rv.setAdapter(customMessageRViewAdapter);
                layoutManager = new LinearLayoutManager(getContext());
                rv.setLayoutManager(layoutManager);
                parseData();


            }
        });
        // Switches to sent messages, with the same reset as the inbox button. For parents the
        // "SendBox" array comes from the cached response, and staff requests use typeId 99.
        CollapsingToolbarDemo.secondFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                typeOfMail = "SendBox";
                isInboxList = false;
                typeId = 99;
                pageCount = 0;


                headerRV.setText(getString(R.string.sendbox));

                aList = new ArrayList<HashMap<String, String>>();
                customMessageRViewAdapter = new CustomMessageRViewAdapter(aList, getContext());
                rv.setAdapter(customMessageRViewAdapter);
                layoutManager = new LinearLayoutManager(getContext());
                rv.setLayoutManager(layoutManager);
                parseData();

            }
        });

        return view;
    }

    /**
     * Staff users get an asynchronous fetch of the current page, whose rows are appended on
     * completion. Parents get a synchronous reparse of the stored response into aList. JSON or
     * date errors are only printed, leaving the list as it was.
     */
    public void parseData() {

        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {

            fetchDataForStaff(uriMailFetch(typeId));
        } else {

            try {

                parseInboxOutboxData();
                setEmailsToListView();
                rv.invalidate();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Shows the floating action menu only while this tab is the visible page of the pager, and
     * hides it otherwise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            CollapsingToolbarDemo.floatingActionsMenu.setVisibility(View.VISIBLE);
            Log.d("MessageItem", "setUserVisibleHint");
        } else {
            CollapsingToolbarDemo.floatingActionsMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the row maps built by setEmailsToListView. Each row is a HashMap keyed by
     * "from", "date", "message", "isread", "subject", "typeid", "messageid" and the keys specific
     * to the user type.
     */
    public class CustomMessageRViewAdapter extends ViewHolderAnimator<CustomMessageRViewAdapter.MessageHolder> {
        private List<HashMap<String, String>> aList;

        public CustomMessageRViewAdapter(List<HashMap<String, String>> aList, Context context) {
            super(context);
            this.aList = aList;
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.email_body, parent, false);
            MessageHolder messageHolder = new MessageHolder(view);
            return messageHolder;

        }

        @Override
        @SuppressLint("ResourceType")
        public void onBindViewHolder(MessageHolder holder, int position) {

            holder.fromTextView.setText(aList.get(position).get("from"));
            holder.dateTextView.setText(aList.get(position).get("date"));
            holder.messageTextView.setText(aList.get(position).get("message"));
            // Rows store the read flag as the text "true" or "false". Any other value parses as
            // false and shows the row as unread.
            holder.isread = Boolean.parseBoolean(aList.get(position).get("isread"));
            holder.subjectTextView.setText(aList.get(position).get("subject"));
            // Only parent rows carry "filepath", so for staff rows this is null and the staff
            // branch below never uses it.
            String filepath = aList.get(position).get("filepath");
            holder.fileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Staff rows carry no path, so it is fetched from the server by message id and
                    // type id. Parent rows open their stored path directly.
                    if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
                        openFileForStaff(aList.get(position).get("messageid"), aList.get(position).get("typeid"));

                    } else {
                        openFilePath(filepath);


                    }
                }
            });

            int color;
            // Type id "2" is drawn as a magenta "D" and every other type as a blue "M". The circle
            // is tinted only if its background is a ShapeDrawable or a GradientDrawable.
            if (aList.get(position).get("typeid").equalsIgnoreCase("2")) {
                color = Color.MAGENTA;
                Drawable background = holder.signCircle.getBackground();
                if (background instanceof ShapeDrawable) {
                    ((ShapeDrawable) background).getPaint().setColor(color);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(color);
                }
                holder.typeTV.setText("D");
                holder.typeTV.setTextColor(color);
            } else {

                color = Color.BLUE;
                Drawable background = holder.signCircle.getBackground();
                if (background instanceof ShapeDrawable) {
                    ((ShapeDrawable) background).getPaint().setColor(color);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(color);
                }
                holder.typeTV.setText("M");
                holder.typeTV.setTextColor(color);
            }


            // Both branches set visibility because holders are recycled, and a hidden button must
            // not stay visible for the next row. A parent path of 10 characters or fewer counts as
            // no attachment.
            if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {

                if (aList.get(position).get("isAttachment").equalsIgnoreCase("1")) {
                    holder.fileButton.setVisibility(View.VISIBLE);
                } else {
                    holder.fileButton.setVisibility(View.GONE);
                }
            } else {
                if (filepath != null && filepath.length() > 10) {
                    holder.fileButton.setVisibility(View.VISIBLE);
                } else {
                    holder.fileButton.setVisibility(View.GONE);
                }

            }
            // Unread rows get the theme background and bold sender and subject. Read rows are
            // reset explicitly, again because of holder reuse.
            if (!holder.isread) {

                holder.itemView.setBackgroundResource(R.color.theme_background);
                holder.fromTextView.setTypeface(null, Typeface.BOLD);
                holder.subjectTextView.setTypeface(null, Typeface.BOLD);

            } else {
                holder.itemView.setBackgroundResource(R.color.white);
                holder.fromTextView.setTypeface(null, Typeface.NORMAL);
                holder.subjectTextView.setTypeface(null, Typeface.NORMAL);
            }
            // A tap opens the reading dialog. Its checked exceptions are only printed, so a
            // failure leaves the list unchanged.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Clicked list id ", "" + position);
                    try {
                        readMailBox(position);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A long press asks to delete only in the inbox. Returning true consumes the event in
            // both mailboxes, so no click follows it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (isInboxList) {

                        deleteMailBox(position);
                    }
                    return true;

                }
            });
            setAnimation(holder.itemView, position);
        }

        /**
         * Builds the GetMessageBodyForStaff URL with the user's number, key and ikNo, and fetches
         * it off the main thread while the progress bar shows. It then reads "filepath" from the
         * reply and opens it with openFilePath.
         */
        public void openFileForStaff(String messageId, String typeid) {
            StringBuilder uri = new StringBuilder();
            uri.append("http://").append(CollapsingToolbarDemo.user.getServer())
                    .append("/api/Staff/GetMessageBodyForStaff?")
                    .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo()).append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                    .append("&ikNo=").append(CollapsingToolbarDemo.staffUser.getIkNo())
                    .append("&typeId=").append(typeid)
                    .append("&messageId=").append(messageId);


            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... strings) {
                    return ConstantValues.fetchDataFromUri(strings[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(s);

                    openFilePath(jsonParserLocal.jsonParserToString("filepath"));


                }
            }.execute(uri.toString());


        }

        @Override
        public int getItemCount() {
            return aList.size();
        }

        /**
         * Resolves each row's child views once at creation so that binding only sets their
         * contents.
         */
        class MessageHolder extends RecyclerView.ViewHolder {
            TextView fromTextView, dateTextView, messageTextView, subjectTextView;
            /**
             * Copy of the row's read flag, taken at bind time and used to pick the row style.
             */
            boolean isread;
            ImageButton fileButton;
            TextView typeTV;
            ImageView signCircle;

            public MessageHolder(View itemView) {
                super(itemView);
                fromTextView = (TextView) itemView.findViewById(R.id.fromTextView);
                dateTextView = (TextView) itemView.findViewById(R.id.startDateText);
                messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
                subjectTextView = (TextView) itemView.findViewById(R.id.subjectTextView);
                fileButton = (ImageButton) itemView.findViewById(R.id.fileButton);
                typeTV = (TextView) itemView.findViewById(R.id.typeSign);
                signCircle = (ImageView) itemView.findViewById(R.id.signCircle);
                fromTextView.setTypeface(tf);
                dateTextView.setTypeface(tf);
                messageTextView.setTypeface(tf);
                subjectTextView.setTypeface(tf);
                typeTV.setTypeface(tf);
            }
        }


    }


    /**
     * Shows a confirmation dialog that cannot be dismissed by tapping outside it. The delete
     * button calls deleteMessage for the same index; cancel only closes the dialog.
     */
    private void deleteMailBox(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_mail_title).toUpperCase());
        builder.setMessage(aList.get(index).get("message") + "  " + getString(R.string.delete_mail_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.delete_mail_delbutton).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        Log.d("Touched", "Delete");
                        try {
                            deleteMessage(index);


                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                })
                .setNegativeButton(getString(R.string.delete_mail_cancelbutton).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("touched", "Cancel");


                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows the full message in a dialog. Parent users reading the inbox also get a reply button.
     * An unread inbox message is then marked read on the server, marked read in its row and
     * redrawn, and the list is refreshed.
     */
    private void readMailBox(final int position) throws InterruptedException, ExecutionException, JSONException, ParseException {

        Log.d("readBox: isInboxList", Boolean.toString(isInboxList));
        Log.d("readBox: isread", Boolean.toString(Boolean.parseBoolean(aList.get(position).get("isread"))));


        View view = getActivity().getLayoutInflater().inflate(R.layout.mail_box_layout, null);
        TextView fromText = (TextView) view.findViewById(R.id.fromTextView);
        TextView subjectText = (TextView) view.findViewById(R.id.subjectTextView);
        TextView dateText = (TextView) view.findViewById(R.id.startDateText);
        TextView bodyText = (TextView) view.findViewById(R.id.messageTextView);

        fromText.setText(aList.get(position).get("from"));
        subjectText.setText(aList.get(position).get("subject"));
        dateText.setText(aList.get(position).get("date"));
        bodyText.setText(aList.get(position).get("message"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(aList.get(position).get("from"))

                .setView(view)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {


                        dialog.cancel();

                    }
                });


        // The reply target is handed to ComposeActivity through static fields on
        // CollapsingToolbarDemo. "senderid" must hold an integer, or parseInt throws before the
        // activity starts.
        if (isInboxList && !CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            builder.setNegativeButton(getString(R.string.reply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {


                    Log.d("MailReply ", aList.get(position).get("from") + " " + aList.get(position).get("senderid"));

                    CollapsingToolbarDemo.composeName = aList.get(position).get("from");
                    CollapsingToolbarDemo.senderId = Integer.parseInt(aList.get(position).get("senderid"));

                    Intent myIntent = new Intent(getContext(), ComposeActivity.class);
                    startActivity(myIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                }
            });
        }


        AlertDialog alert = builder.create();
        alert.show();

        // The row is updated locally straight away so that the bold style clears without waiting
        // for the server. The MailService refresh then reloads the list from the stored uri.
        if (isInboxList && !Boolean.parseBoolean(aList.get(position).get("isread"))) {
            Log.d("inboxmail ", "notRead");
            makeRead(position);
            aList.get(position).put("isread", "true");
            customMessageRViewAdapter.notifyItemChanged(position);
            new MailService().execute(uri);
        }
    }

    /**
     * Sends a mark-read request and does not read the result. Staff requests identify the message
     * by ikNo and messageId. Parent requests also send the row's target id, target group and
     * message type id, so those map keys must exist.
     */
    public void makeRead(int index) throws ExecutionException, InterruptedException {
        HttpRequestTask httpRequestTask = new HttpRequestTask();

        StringBuffer uri = new StringBuffer();
        String serviceName;

        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            serviceName = "/api/Staff/MakeStaffMessageRead?";
        } else {
            serviceName = "/api/Parent/MessageIsReaded?";

        }

        uri.append("http://").append(CollapsingToolbarDemo.user.getServer())
                .append(serviceName)
                .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo()).
                append("&userKey=").append(CollapsingToolbarDemo.user.getPassword());

        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            uri.append("&ikNo=").append(CollapsingToolbarDemo.staffUser.getIkNo())

                    .append("&messageId=")
                    .append(aList.get(index).get("messageid"));
        } else {
            uri.append("&MessageId=").append(aList.get(index).get("messageid"))
                    .append("&TargetId=").append(aList.get(index).get("targetid"))
                    .append("&TargetGroup=").append(aList.get(index).get("targetgroup"))

                    .append("&MessageTypeId=").append(aList.get(index).get("typeid"));

        }

        httpRequestTask.execute(uri.toString());


    }

    /**
     * Hands the path to the system with ACTION_VIEW. The path must be a full URI that some
     * installed app can open, or startActivity throws ActivityNotFoundException.
     */
    public void openFilePath(String filePath) {

        Intent browse = new Intent(Intent.ACTION_VIEW,
                Uri.parse(filePath));

        getContext().startActivity(browse);
    }

    /**
     * Staff URLs carry the given typeId and the current pageCount field, so the pageCount value at
     * call time picks the page. Parent URLs carry userType and sezon but no mailbox or page,
     * because their reply holds both mailboxes.
     */
    public String uriMailFetch(int typeId) {

        StringBuilder uri = new StringBuilder();

        uri.append("http://").append(CollapsingToolbarDemo.user.getServer());


        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {


            uri.append("/api/Staff/GetMessagesForStaffNew?")
                    .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo())
                    .append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                    .append("&ikNo=").append(CollapsingToolbarDemo.staffUser.getIkNo())
                    .append("&typeId=").append(typeId)
                    .append("&pageCount=").append(pageCount);


        } else {


            uri.append("/api/Parent/MessageService?").append("userNo=")
                    .append(CollapsingToolbarDemo.user.getUserNo()).append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                    .append("&userType=").append(CollapsingToolbarDemo.user.getUserType()).append("&sezon=").append(CollapsingToolbarDemo.user.getSezon());
        }


        return uri.toString();
    }

    /**
     * Runs HttpRequestTask and waits on get() until it finishes, so the calling thread blocks for
     * the whole request.
     */
    public void fetchData() throws ExecutionException, InterruptedException, JSONException {
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        response = httpRequestTask.execute(uri).get();

    }

    /**
     * Builds the delete URL for the user type. The message id is parsed to an int first, so a
     * non-numeric id throws NumberFormatException before any request. Only a reply of exactly "1"
     * removes the row locally and triggers a MailService reload; any other reply leaves the list
     * as is.
     */
    public void deleteMessage(final int index) throws ExecutionException, InterruptedException {

        HttpRequestTask httpRequestTask = new HttpRequestTask();
        final StringBuffer uriDelete = new StringBuffer();

        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            uriDelete.append("http://").append(CollapsingToolbarDemo.user.getServer())
                    .append("/api/Staff/deleteStaffMessage?").append("userNo=")
                    .append(CollapsingToolbarDemo.user.getUserNo()).append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                    .append("&ikNo=").append(CollapsingToolbarDemo.staffUser.getIkNo())
                    .append("&messageId=").append(Integer.parseInt(aList.get(index).get("messageid")))
                    .append("&messageTypeId=").append(aList.get(index).get("typeid"));

        } else {

            uriDelete.append("http://").append(CollapsingToolbarDemo.user.getServer())
                    .append("/api/Parent/MessageDelete?")
                    .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo()).append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                    .append("&messageId=").append(Integer.parseInt(aList.get(index).get("messageid")))
                    .append("&targetId=").append(aList.get(index).get("targetid"))
                    .append("&targetGroup=").append(aList.get(index).get("targetgroup"))
                    .append("&messageTypeId=").append(aList.get(index).get("typeid"));
        }


        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... strings) {
                return ConstantValues.fetchDataFromUri(strings[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.setVisibility(View.GONE);

                if (s.equals("1")) {
                    aList.remove(index);

                    customMessageRViewAdapter.notifyDataSetChanged();
                    new MailService().execute(uri);
                    customMessageRViewAdapter.notifyDataSetChanged();
                }
            }


        }.execute(uriDelete.toString());

    }

    /**
     * Fetches one staff page off the main thread and stores the raw reply in response. It then
     * clears isLoading and appends the parsed rows to aList. Appending rather than replacing is
     * what makes pages add up as the user scrolls.
     */
    public void fetchDataForStaff(String uri) {

        new AsyncTask<String, Void, String>() {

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
            protected void onPostExecute(String s) {
                super.onPostExecute(s);


                response = s;

                progressBar.setVisibility(View.GONE);
                isLoading = false;

                try {
                    parseInboxOutboxData();
                    setEmailsToListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri);
    }

    /**
     * A staff reply is a top-level array of messages. A parent reply is an array whose first
     * object holds the "Inbox" and "SendBox" arrays, chosen by typeOfMail. Common columns are
     * pulled into the parallel arrays. Parents add target id, target group and attachment name;
     * staff add the attachment flag and, on page 0 only, the total count.
     */
    public void parseInboxOutboxData() throws JSONException, ParseException {

        JSONArray jsonArray = new JSONArray(response);
        JsonParserLocal jsonParserLocal;
        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            jsonParserLocal = new JsonParserLocal(jsonArray);
        } else {


            JSONArray messageJsonArray = jsonArray.getJSONObject(0).getJSONArray(typeOfMail);
            String inboxJsonString = messageJsonArray.toString();
            Log.d("InboxJson", inboxJsonString);
            jsonParserLocal = new JsonParserLocal(messageJsonArray);

        }

        names = jsonParserLocal.jsonParserJsonarrayToArray("SenderName");
        subjects = jsonParserLocal.jsonParserJsonarrayToArray("Subject");
        messages = jsonParserLocal.jsonParserHtmlToArray("Text");
        messageIds = jsonParserLocal.jsonParserToIntArray("MessageId");
        if (!CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            targetIds = jsonParserLocal.jsonParserToIntArray("TargetId");
            targetGrups = jsonParserLocal.jsonParserToIntArray("TargetGrup");
            attachements = jsonParserLocal.jsonParserJsonarrayToArray("AttachmentName");


        } else {

            isAttachements = jsonParserLocal.jsonParserJsonarrayToBoolArray("IsAttachment");
            if (pageCount == 0) {
                totalSize = jsonParserLocal.jsonParserToIntArray("Count");
                if (totalSize.length > 0) {
                    messageSize = totalSize[0];

                }
            }
        }
        messageTypeIds = jsonParserLocal.jsonParserToIntArray("MessageTypeId");
        dates = jsonParserLocal.jsonParserJsonarrayToDateArray("MessageDate");
        senderIds = jsonParserLocal.jsonParserToIntArray("SenderId");
        isread = jsonParserLocal.jsonParserToBoolArray("isReaded");


    }

    /**
     * Appends one row map per parsed message, adding "filepath", "targetid" and "targetgroup" for
     * parents or "isAttachment" as "1" or "0" for staff. It then notifies the adapter so the new
     * rows are drawn.
     */
    public void setEmailsToListView() {

        for (int i = 0; i < messages.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("from", names[i]);
            hm.put("date", formatterCustom.format(dates[i]));
            hm.put("message", messages[i]);
            hm.put("isread", Boolean.toString(isread[i]));
            hm.put("subject", subjects[i]);
            hm.put("senderid", Integer.toString(senderIds[i]));
            hm.put("messageid", Integer.toString(messageIds[i]));
            hm.put("typeid", Integer.toString(messageTypeIds[i]));

            if (!CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
                hm.put("filepath", attachements[i]);
                hm.put("targetid", Integer.toString(targetIds[i]));
                hm.put("targetgroup", Integer.toString(targetGrups[i]));
            } else {
                hm.put("isAttachment", isAttachements[i] ? "1" : "0");
            }


            aList.add(hm);
        }


        customMessageRViewAdapter.notifyDataSetChanged();
        rv.invalidate();
        view.invalidate();

        // Only staff lists page, so the scroll listener that loads further pages is attached only
        // for them.
        if (CollapsingToolbarDemo.user.getUserType().equalsIgnoreCase("p")) {
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();

                    Log.d("NewState", "" + dy);
                    Log.d("NewState 1st Vsble pos", "" + firstVisiblePos);
                    Log.d("NewState Child Count", "" + childCount);
                    Log.d("NewState Item Count", "" + itemCount);
                    // Load the next page once the end of the list is reached while scrolling down
                    if (dy > 0) {

                        if (!isLoading) {
                            // Bounds paging by the first-page total. For example, with messageSize
                            // 45, 45 / 20 is 2, so requests continue while pageCount is 0, 1 or 2
                            // and stop once it reaches 3.
                            if (pageCount <= (messageSize / 20)) {
                                // True when the last adapter item is on screen. For example, first
                                // visible position 15 plus 6 visible children is at least 21
                                // items.
                                if (firstVisiblePos + childCount >= itemCount) {

                                    pageCount++;
                                    isLoading = true;
                                    parseData();
                                }
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Parent mailbox loader. It fetches the URL off the main thread and replaces the list contents
     * with both the new "Targets" and the current mailbox's rows.
     */
    public class MailService extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {

            // Without a connection it skips the request and returns an empty JSON array. Reading
            // element 0 of that array then throws JSONException in onPostExecute, so the current
            // rows are kept.
            if (!CollapsingToolbarDemo.isConnectedToInet) {

                return "[]";
            }
            return ConstantValues.fetchDataFromUri(uri[0]);
        }

        @Override
        protected void onPostExecute(String s) {


            // The raw reply is passed through ConstantValues.checkForError with the context before
            // parsing, and its result becomes the stored response.
            response = ConstantValues.checkForError(s, getContext());

            Log.d("ResponseMail ", response);
            try {

                Log.d("ResponseMail ", "insideTry");
                // Stores the reply's "Targets" array in a static field on CollapsingToolbarDemo so
                // that other screens can read it.
                CollapsingToolbarDemo.targetsJsonArray = new JSONArray(response).getJSONObject(0).getJSONArray("Targets");

                Log.d("ResponseMail InTry", response);
                // Clearing before parsing makes a refresh replace the rows instead of appending
                // duplicates. If the parse fails after this point, the list is left empty.
                aList.clear();
                parseInboxOutboxData();
                setEmailsToListView();

                Log.d("ResponseMail RVCount ", "" + customMessageRViewAdapter.getItemCount());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
            }
            // Runs after any caught JSON or date error, so the spinner never stays on and paging
            // is unblocked.
            progressBar.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    /**
     * Callback contract for a host: one method reports a chosen item with its position, and the
     * other returns a value from the host.
     */
    public interface OnFragmentInteractionListenerMes {
        void onFragmentInteraction(String item, int position);

        String onFragmentInteractionValue();
    }


}
