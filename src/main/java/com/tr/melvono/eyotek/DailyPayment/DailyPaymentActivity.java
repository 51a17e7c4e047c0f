/*
 * Fetches a user's daily transaction report from the server, splits it into nine groups and shows
 * each group as an expandable parent row with its entries as child rows. onCreate sets up the
 * layout and toolbar, then calls fetchData. fetchData builds the request URL from the user's
 * server, number and key, and runs an AsyncTask: the download runs in the background, while
 * parsing and list building run on the main thread. Each group refills the shared fields subes,
 * names, types, descriptions and amounts, stores its total in sums, and attaches child items to
 * the parent item with the same index. The adapter binds these items to views, and the parent view
 * holders use previouslyExpanded to keep only one group open at a time.
 */
package com.tr.melvono.eyotek.DailyPayment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on DrawerActivity, whose activityContent, toolbarTitle, collapsingToolbar and user fields
 * are used here without being declared in this class.
 */
public class DailyPaymentActivity extends DrawerActivity {

    private RecyclerView rv;
    private ProgressBar progressBar;
    private StringBuilder uri;
    JSONArray jsonArray;
    private TextView headerText;

    //Parsed fields
    public String[] subes, names, types, descriptions;
    /**
     * Reused by every group in onPostExecute, so after loading they hold the values of the last
     * group parsed. Within a group they are indexed in parallel with the string arrays.
     */
    public double[] amounts;
    /**
     * Adapter position of the parent row most recently expanded; -1 means none has been expanded
     * yet. It is read and written by MyParentViewHolder.expandView.
     */
    public int previouslyExpanded = -1;


    /**
     * The content view must be set before the findViewById calls below, otherwise those calls
     * return null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        // Clears all margins of the drawer's content container so the list fills it. The cast
        // requires activityContent to sit inside a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);  //substitute parameters for left, top, right, bottom
        activityContent.setLayoutParams(params2);
        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.daily) + " ");

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)
                collapsingToolbar.getLayoutParams();
        // With SCROLL and EXIT_UNTIL_COLLAPSED, the collapsing toolbar scrolls away with the list
        // until it reaches its collapsed height and then stays pinned. The scrim colour set next
        // is drawn over it once it is collapsed.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        // Loading starts on every creation of the activity, so anything that recreates it fetches
        // the data again.
        fetchData();
    }

    /**
     * Returns immediately after starting the task; the list is filled later, in onPostExecute.
     */
    public void fetchData() {

        // This local builder hides the uri field, and only this local value reaches execute below.
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Staff/GetDailyTransactionServiceNew?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword());



        // The anonymous task refers to the activity's views and fields from onPreExecute and
        // onPostExecute, which run on the main thread; only doInBackground runs off it.
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... strings) {
                // strings[0] is the single URL passed to execute, and the string returned here
                // arrives as s in onPostExecute.
                return ConstantValues.fetchDataFromUri(strings[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);


                try {
                    // index selects both the parent item and the slot in sums for the group being
                    // processed, and it is set again before each group.
                    int index = 0;
                    // The response must be a JSON array whose first element is an object holding
                    // all nine group arrays. If any key below is absent, getJSONArray throws
                    // JSONException and no list is built.
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject rootJsonObject = jsonArray.getJSONObject(0);

                    //Verilen odeme
                    JSONArray dailyPayment = rootJsonObject.getJSONArray("dailyPayment");
                    //Gelen odeme for ogrenci
                    JSONArray dailyStudPayment = rootJsonObject.getJSONArray("dailyStudPayment");
                    //Verilen odeme for personel
                    JSONArray dailySalaryPayment = rootJsonObject.getJSONArray("dailySalaryPayment");
                    //Diger Gelirler
                    JSONArray dailyOtherPayment = rootJsonObject.getJSONArray("dailyOtherPayment");
                    //Ekstra odeme
                    JSONArray dailyExtraPayment = rootJsonObject.getJSONArray("dailyExtraPayment");
                    //Virman
                    JSONArray dailyVirman = rootJsonObject.getJSONArray("dailyVirman");
                    //Alinan ve Verilen ucret
                    JSONArray dailyTakenAndGiven = rootJsonObject.getJSONArray("dailyTakenAndGiven");
                    //Kredi karti odemeleri
                    JSONArray dailyCreditCards = rootJsonObject.getJSONArray("dailyCreditCard");
                    // Nine arrays feed nine groups, processed in the same order as the header
                    // strings.
                    JSONArray dailyPayments = rootJsonObject.getJSONArray("dailyPayments");

                    // The headers come from a string array resource. listItems.get(8) further down
                    // needs at least nine entries, and their order must match the group order used
                    // here.
                    String[] parentHeaders = getResources().getStringArray(R.array.daily_payment_headers);

                    // One running total per group, slots 0 to 8, all starting at 0.
                    double[] sums = new double[9];

                    List<SubcategoryParentListItem> listItems = new ArrayList<>();

                    // One parent item per header is created up front, so each group below only
                    // fetches its item by index.
                    for (int i=0; i < parentHeaders.length; i++){
                        SubcategoryParentListItem item = new SubcategoryParentListItem(parentHeaders[i]);
                        listItems.add(item);
                    }

                    // Parents added here, in processing order, are what the adapter shows;
                    // listItems is only the pool they are taken from.
                    List<ParentListItem> parentListItems = new ArrayList<>();

                    // Each JsonParserLocal wraps one group array, and each key read from it yields
                    // one entry per row. The loops below index these arrays side by side, so they
                    // must all have the same length.
                    JsonParserLocal parserLocal = new JsonParserLocal(dailyPayment);
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    names = parserLocal.jsonParserJsonarrayToArray("gider");
                    types = parserLocal.jsonParserJsonarrayToArray("OdemeSekli");
                    descriptions = parserLocal.jsonParserJsonarrayToArray("aciklama");
                    amounts = parserLocal.jsonParserToDoubleArray("Verilen");

                    // The total comes from the first row's VerilenToplam, but only when that key
                    // yields at least one entry. With no rows, sums[0] stays 0 and the parent
                    // shows zero.
                    if(parserLocal.jsonParserToIntArray("VerilenToplam").length > 0){
                        index = 0;
                        sums[index] = parserLocal.jsonParserToDoubleArray("VerilenToplam")[0];
                    }

                    // index is 0 on both paths, so this is always the first header's item.
                    SubcategoryParentListItem parentItem = listItems.get(index);
                    parentItem.setAmount( sums[index]);

                    List<SubcategoryChildListItem> childListItems = new ArrayList<>();
                    // Each row becomes one child, and this group colours every amount red.
                    for (int i=0; i< subes.length; i++){
                        Log.d("DailyPayment ", subes[i]+"");
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(names[i], subes[i], amounts[i], descriptions[i], types[i]);
                        childListItem.textColor = Color.RED;
                        childListItems.add(childListItem);
                    }

                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);


                    //Gelen odeme
                    parserLocal = new JsonParserLocal(dailyStudPayment);
                    String[] studNames = parserLocal.jsonParserJsonarrayToArray("ADI");
                    String[] surnames = parserLocal.jsonParserJsonarrayToArray("SOYADI");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    amounts = parserLocal.jsonParserToDoubleArray("Verilen");
                    double[] taken = parserLocal.jsonParserToDoubleArray("Alinan");
                    types= parserLocal.jsonParserJsonarrayToArray("OdemeSekli");
                    descriptions = parserLocal.jsonParserJsonarrayToArray("Aciklama");

                    // The group total is the sum of Alinan minus the sum of Verilen over all rows.
                    // For example, Alinan 500 and 200 with Verilen 100 and 0 gives 700 - 100 =
                    // 600.
                    index = 1;
                    for (double i : taken){
                        sums[index] += i;
                    }

                    for (int i=0; i< amounts.length;i++)
                        sums[index] -= amounts[i];

                    parentItem = listItems.get(index);
                    parentItem.setAmount( sums[index]);

                    childListItems = new ArrayList<>();
                    for (int i=0; i< subes.length; i++){
                        // A row shows Verilen in red when it is positive, otherwise Alinan in
                        // blue. For example, a row with Verilen 0 and Alinan 250 shows 250 in
                        // blue.
                        double value = amounts[i] > 0 ? amounts[i] : taken[i];
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(studNames[i] + " " + surnames[i], subes[i], value, descriptions[i], types[i]);
                        childListItem.textColor = amounts[i] > 0 ? Color.RED : Color.BLUE;
                        childListItems.add(childListItem);
                    }

                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);


                    //Daily Salary Payment

                    parserLocal = new JsonParserLocal(dailySalaryPayment);
                    studNames = parserLocal.jsonParserJsonarrayToArray("ADI");
                    surnames = parserLocal.jsonParserJsonarrayToArray("SOYADI");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    amounts = parserLocal.jsonParserToDoubleArray("Verilen");
                    taken = parserLocal.jsonParserToDoubleArray("Alinan");
                    descriptions = parserLocal.jsonParserJsonarrayToArray("Aciklama");
                    types= parserLocal.jsonParserJsonarrayToArray("OdemeSekli");

                    // Unlike the previous group, this total comes from the server's first-row
                    // totals, not from summing the rows.
                    index = 2;
                    //Set the total amount
                    if(parserLocal.jsonParserToIntArray("VerilenToplam").length > 0){
                        double amount = parserLocal.jsonParserToDoubleArray("VerilenToplam")[0];
                        // KesintiToplam is read as soon as VerilenToplam has an entry, and sums[2]
                        // holds the net. For example, VerilenToplam 1000 and KesintiToplam 150
                        // give 850.
                        double decrease = parserLocal.jsonParserToDoubleArray("KesintiToplam")[0];
                        sums[index] = amount - decrease;
                    }

                    parentItem = listItems.get(index);
                    parentItem.setAmount(sums[index]);

                    childListItems = new ArrayList<>();
                    for (int i=0; i< subes.length; i++){
                        // Same value choice and colouring as the student group: a positive Verilen
                        // in red, otherwise Alinan in blue.
                        double value = amounts[i] > 0 ? amounts[i] : taken[i];
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(studNames[i] + " " + surnames[i], subes[i], value, descriptions[i], types[i]);
                        childListItem.textColor = amounts[i] > 0 ? Color.RED : Color.BLUE;
                        childListItems.add(childListItem);
                    }
                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);

                    //Daily Other Payment

                    parserLocal = new JsonParserLocal(dailyOtherPayment);
                    names = parserLocal.jsonParserJsonarrayToArray("GelirAD");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    // Here amounts holds Alinan, so the total at index 3 is simply the sum of the
                    // received amounts.
                    amounts = parserLocal.jsonParserToDoubleArray("Alinan");
                    types = parserLocal.jsonParserJsonarrayToArray("OdemeSekli");
                    descriptions = parserLocal.jsonParserJsonarrayToArray("Aciklama");

                    index = 3;
                    for(double i : amounts)
                        sums[index] += i;


                    parentItem = listItems.get(index);
                    parentItem.setAmount( sums[index]);

                    childListItems = new ArrayList<>();
                    for (int i=0; i< subes.length; i++){
                        // No textColor is set, so these children keep the colour the item starts
                        // with.
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(names[i], subes[i], amounts[i], descriptions[i], types[i]);
                        childListItems.add(childListItem);
                    }
                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);


                    //Daily Extra Payment

                    parserLocal = new JsonParserLocal(dailyExtraPayment);
                    studNames = parserLocal.jsonParserJsonarrayToArray("ADI");
                    surnames = parserLocal.jsonParserJsonarrayToArray("SOYADI");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    // In this group amounts holds alacak and alinan holds Alinan; the total is
                    // summed from alinan only.
                    amounts = parserLocal.jsonParserToDoubleArray("alacak");
                    double[] alinan = parserLocal.jsonParserToDoubleArray("Alinan");
                    types= parserLocal.jsonParserJsonarrayToArray("OdemeSekli");
                    descriptions = parserLocal.jsonParserJsonarrayToArray("Aciklama");

                    index = 4;
                    parentItem = listItems.get(index);

                    childListItems = new ArrayList<>();
                    for (int i=0; i< subes.length; i++){

                        sums[index] += alinan[i];

                        // The shown value is Alinan when it is positive, otherwise alacak, while
                        // the colour depends on alacak: red when it is positive, blue otherwise.
                        // For example, Alinan 0 with alacak 300 shows 300 in red.
                        double value = alinan[i] > 0 ? alinan[i] : amounts[i] ;
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(studNames[i] + " " + surnames[i], subes[i], value, descriptions[i], types[i]);
                        childListItem.textColor = amounts[i] > 0 ? Color.RED : Color.BLUE;
                        childListItems.add(childListItem);
                    }

                    // The total is set after the loop because it is accumulated inside it.
                    parentItem.setAmount(sums[index]);
                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);


                    //Daily Virman

                    parserLocal = new JsonParserLocal(dailyVirman);
                    names = parserLocal.jsonParserJsonarrayToArray("IslemTuru");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    descriptions = parserLocal.jsonParserJsonarrayToArray("Aciklama");
                    amounts = parserLocal.jsonParserToDoubleArray("Verilen");
                    alinan = parserLocal.jsonParserToDoubleArray("Alinan");
                    types = parserLocal.jsonParserJsonarrayToArray("OdemeSekli");


                    index = 5;
                    // Net transfer: each row adds Alinan and subtracts Verilen, so a single row
                    // with Verilen 400 and Alinan 150 gives -250.
                    double total = 0;

                    parentItem = listItems.get(index);
                    childListItems = new ArrayList<>();

                    // This loop runs over names, so every array from this parser must have at
                    // least that many entries.
                    for (int i=0; i< names.length; i++) {

                        total -= amounts[i];
                        total += alinan[i];

                        double value = amounts[i] > 0 ? amounts[i] : alinan[i];
                        // Passes an empty description, so the child's description label is blank.
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(names[i], subes[i], value, "", types[i]);
                        // The colours are the reverse of the other groups: a positive Verilen
                        // shows in blue, otherwise Alinan shows in red.
                        childListItem.textColor = amounts[i] > 0 ? Color.BLUE : Color.RED;
                        childListItems.add(childListItem);

                    }
                    sums[index] = total;

                    parentItem.setmChildListItemList(childListItems);
                    parentItem.setAmount(sums[index]);

                    parentListItems.add(parentItem);


                    //Daily Taken And Given
                    parserLocal = new JsonParserLocal(dailyTakenAndGiven);
                    studNames = parserLocal.jsonParserJsonarrayToArray("ADI");
                    surnames = parserLocal.jsonParserJsonarrayToArray("SOYADI");
                    // Only names and Alinan are read. Children get an empty branch, description
                    // and payment type, so their payment label binds to an empty string.
                    amounts = parserLocal.jsonParserToDoubleArray("Alinan");

                    index = 6;
                    double value = 0;

                    parentItem = listItems.get(index);

                    // The total is the plain sum of Alinan, for example 120 + 80 = 200.
                    for(double i : amounts)
                        value += i;

                    sums[index] = value;

                    parentItem.setAmount(value);
                    childListItems = new ArrayList<>();

                    for (int i = 0; i < amounts.length; i++ ){
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(studNames[i] + " " +surnames[i], "", amounts[i], "", "");
                        childListItems.add(childListItem);
                    }

                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);

                    //Kredi karti odemeleri
                    parserLocal = new JsonParserLocal(dailyCreditCards);
                    names = parserLocal.jsonParserJsonarrayToArray("gider");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");
                    amounts = parserLocal.jsonParserToDoubleArray("Verilen");
                    types = parserLocal.jsonParserJsonarrayToArray("OdemeSekli");

                    // The total is the sum of Verilen over all rows. Children carry no description
                    // and keep the item's starting colour.
                    index = 7;
                    value = 0;

                    parentItem = listItems.get(index);

                    for (double a : amounts)
                        value += a;

                    sums[index] = value;

                    parentItem.setAmount(value);
                    childListItems = new ArrayList<>();

                    for (int i = 0; i < amounts.length; i++){

                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(names[i], subes[i], amounts[i], "", types[i] );
                        childListItems.add(childListItem);
                    }

                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);

                    //Other odemeler
                    parserLocal = new JsonParserLocal(dailyPayments);
                    String[] giderNames = parserLocal.jsonParserJsonarrayToArray("gider");
                    // amounts now holds Verecek for the last group.
                    amounts = parserLocal.jsonParserToDoubleArray("Verecek");
                    types = parserLocal.jsonParserJsonarrayToArray("OdemeSekli");
                    subes = parserLocal.jsonParserJsonarrayToArray("SubeAd");

                    value = 0;

                    for (int i = 0; i < amounts.length; i++)
                        value += amounts[i];

                    // index is still 7 here, so index+1 writes this total into sums[8], the slot
                    // of the group whose item is fetched next.
                    sums[index+1] = value;

                    index = 8;
                    parentItem = listItems.get(index);
                    parentItem.setAmount(value);
                    childListItems = new ArrayList<>();

                    for(int i=0; i < amounts.length; i ++){
                        SubcategoryChildListItem childListItem = new SubcategoryChildListItem(giderNames[i], subes[i], amounts[i], "", types[i]);
                        childListItem.textColor = Color.RED;
                        childListItems.add(childListItem);
                    }

                    parentItem.setmChildListItemList(childListItems);
                    parentListItems.add(parentItem);

                    Log.d("DailyPayment", "Inside Adapter");
                    SubCategoryExpandableRecyclerAdapter recyclerAdapter = new SubCategoryExpandableRecyclerAdapter(getBaseContext(), parentListItems);
                    // Both callbacks are empty; expand and collapse behaviour lives in
                    // MyParentViewHolder instead.
                    recyclerAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                        @Override
                        public void onListItemExpanded(int position) {

                        }

                        @Override
                        public void onListItemCollapsed(int position) {

                        }
                    });
                    // Each successful load installs a new adapter and layout manager, replacing
                    // any previous ones.
                    rv.setAdapter(recyclerAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    Log.d("DailyPayment", "inside Try Block");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
            }

        }.execute(uri.toString());
    }


    /**
     * Maps the parsed items onto two row layouts: SubcategoryParentListItem for group headers and
     * SubcategoryChildListItem for entries. As an inner class, it uses the activity's resources,
     * context and previouslyExpanded directly.
     */
    class SubCategoryExpandableRecyclerAdapter extends ExpandableRecyclerAdapter<SubCategoryExpandableRecyclerAdapter.MyParentViewHolder, SubCategoryExpandableRecyclerAdapter.MyChildViewHolder>{

        public SubCategoryExpandableRecyclerAdapter(Context context, List<ParentListItem> parentItemList) {
            super(parentItemList);
        }

        @Override
        public MyParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {

            // Inflating with the parent but with attachToRoot false gives the row the parent's
            // layout params and leaves attaching it to RecyclerView.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.payment_parent_placeholder, parentViewGroup, false);

            return new MyParentViewHolder(view);
        }

        @Override
        public MyChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {

            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.daily_payment_placeholder, childViewGroup, false);

            return new MyChildViewHolder(view);
        }

        /**
         * Shows a group's title and total, and resets the arrow image to the collapsed drawable on
         * every bind.
         */
        @Override
        public void onBindParentViewHolder(MyParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {

            SubcategoryParentListItem parentItem = (SubcategoryParentListItem)parentListItem;
            parentViewHolder.header.setText(parentItem.mTitle);

            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
            // The .00 pattern always prints two decimals and no forced integer digit: 1234.5
            // becomes 1234.50, 0.5 becomes .50, and -250 becomes -250.00.
            parentViewHolder.amount.setText(new DecimalFormat(".00").format(parentItem.amount));
            parentViewHolder.flagImage.setImageDrawable(getResources().getDrawable(R.drawable.da));

        }

        @Override
        public void onBindChildViewHolder(MyChildViewHolder childViewHolder, int position, Object childListItem) {

            SubcategoryChildListItem listItem = (SubcategoryChildListItem)childListItem;
            childViewHolder.nameLabel.setText(listItem.name);
            String paymentType= "";
            // Only the five known codes map to a localised label; any other value leaves the label
            // empty. Switching on a String needs paymentType to be non-null.
            switch (listItem.paymentType){
                case "Nakit":
                    paymentType = getResources().getString(R.string.nakit);
                    break;
                case "Banka":
                    paymentType = getResources().getString(R.string.banka);
                    break;
                case "Cek":
                    paymentType = getResources().getString(R.string.cek);
                    break;
                case "Senet":
                    paymentType = getResources().getString(R.string.senet);
                    break;
                case "Visa":
                    paymentType = getResources().getString(R.string.visa);
            }
            childViewHolder.paymentTypeTV.setText(paymentType);
            childViewHolder.subeLabel.setText(listItem.sube);
            childViewHolder.descriptionLabel.setText(listItem.description);
            // The colour was chosen per group when the items were built, for example red for rows
            // with a positive Verilen.
            childViewHolder.amountLabel.setTextColor(listItem.textColor);

            // Zero or negative amounts show as an empty label rather than a number.
            if (listItem.amount > 0)
                childViewHolder.amountLabel.setText(new DecimalFormat(".00").format(listItem.amount));
            else
                childViewHolder.amountLabel.setText("");
        }

        /**
         * Header row holder. Its expand and collapse hooks swap the arrow image and keep only one
         * group open.
         */
        public class MyParentViewHolder extends ParentViewHolder{

            public TextView header;
            public TextView amount;
            public ImageView flagImage;

            public MyParentViewHolder(View itemView) {
                super(itemView);
                header = (TextView) itemView.findViewById(R.id.header);
                amount = (TextView) itemView.findViewById(R.id.amount);
                flagImage = (ImageView) itemView.findViewById(R.id.flagImage);
            }

            @Override
            protected void expandView() {
                super.expandView();

                int position = getAdapterPosition();

                // Only one parent stays expanded at a time
                if (previouslyExpanded != -1 && position != previouslyExpanded)
                    collapseParent(previouslyExpanded);


                // Stored after any collapse, so the next expansion of another group collapses this
                // one. collapseView does not reset it.
                previouslyExpanded = getAdapterPosition();

                // The arrow switches between the ua and da drawables to match the expanded state.
                flagImage.setImageDrawable(getResources().getDrawable(R.drawable.ua));

            }

            @Override
            protected void collapseView() {
                super.collapseView();

                flagImage.setImageDrawable(getResources().getDrawable(R.drawable.da));
            }


        }

        /**
         * Entry row holder; its package-private labels are filled by onBindChildViewHolder.
         */
        public class MyChildViewHolder extends ChildViewHolder{

            TextView subeLabel;
            TextView nameLabel;
            TextView amountLabel;
            TextView descriptionLabel;
            TextView paymentTypeTV;

            public MyChildViewHolder(View itemView) {
                super(itemView);
                subeLabel = (TextView) itemView.findViewById(R.id.sube);
                nameLabel = (TextView) itemView.findViewById(R.id.giderName);
                amountLabel = (TextView) itemView.findViewById(R.id.amountView);
                descriptionLabel = (TextView) itemView.findViewById(R.id.descriptText);
                paymentTypeTV = (TextView) itemView.findViewById(R.id.paymentTypeTV);
            }
        }
    }
}
