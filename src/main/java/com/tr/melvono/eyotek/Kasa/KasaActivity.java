/*
 * Shows a report as an expandable list of three groups built from the JSON arrays nakitInKasa,
 * cekKasa and bankaKasa. onCreate sets up the layout and toolbar, then calls fetchKasaData.
 * fetchKasaData builds a GET URL from the logged-in user, downloads the response on a background
 * thread and, back on the UI thread, turns each array into a KasaParentListItem holding
 * KasaChildListItem rows. KasaExpandableRVAdapter then binds each group's title and total, and
 * each row's name, amount and optional visa amount. The names, amounts and subes fields are shared
 * scratch arrays that each section overwrites in turn.
 */
package com.tr.melvono.eyotek.Kasa;

import android.app.ProgressDialog;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KasaActivity extends DrawerActivity {

    String[] statusStrArray;
    List<HashMap<String, String>> aList;
    int id;
    JSONArray jsonArray;

    /**
     * Filled from the bankaKasa SubeAd values; its i-th entry becomes the subeAd label of the i-th
     * bank row.
     */
    public String[] bankaSubes;
    /**
     * Reassigned by the first two sections only, so after a load it holds the cekKasa Sube values.
     */
    public int[] subes;
    /**
     * Overwritten by each section in turn; after a load it holds the bankaKasa Visa values, and
     * names holds the Banka_Adi values.
     */
    public double[] amounts;
    public String[] names;
    private ProgressBar progressBar;
    private ProgressDialog dialog;
    private RecyclerView rv;
    private TextView headerText;
    private StringBuilder uri;
    public int previouslyExpanded = -1;
    int[] intColor;
    private static final String TAG = "KasaActivity";

    /**
     * setContentView must run before the findViewById calls. fetchKasaData runs last so that rv
     * and progressBar are assigned before the task's onPreExecute and onPostExecute use them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        getIntent();

        statusStrArray = getResources().getStringArray(R.array.status_array);
        intColor = getResources().getIntArray(R.array.colors_in_stud_list);
        // activityContent, toolbarTitle and collapsingToolbar come from DrawerActivity. The cast
        // requires activityContent's parent to be a CoordinatorLayout, and its margins are zeroed
        // so the content fills it.
        CoordinatorLayout.LayoutParams params3 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params3.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params3);
        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);
        toolbarTitle.setText(this.getString(R.string.kasa) + " ");
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Scroll plus exit-until-collapsed lets the toolbar scroll away with the list but stop at
        // its collapsed height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(this.getResources().getColor(R.color.theme_color));

        fetchKasaData();

    }

    /**
     * Each call starts a new AsyncTask and, on success, replaces the adapter with one built from
     * scratch, so it can also serve as a reload.
     */
    public void fetchKasaData() {
        Log.d(TAG, staffUser.toString());
        StringBuilder uri = new StringBuilder();
        Log.d(TAG, staffUser.getSubeler());
        // The query carries userNo, userKey, sube, yetki and subeler taken from user and
        // staffUser. The finished string is passed as the task's only argument, which
        // doInBackground reads as uri[0].
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetKasaService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&sube=")
                .append(user.getSube())
                .append("&yetki=")
                .append(staffUser.getYetkiSk())
                .append("&subeler=")
                .append(staffUser.getSubeler());
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the download starts. The bar is hidden again at the
                // end of onPostExecute, whether or not parsing succeeded.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                // This is the only step that runs off the UI thread; the returned string is handed
                // to onPostExecute on the UI thread.
                String str = ConstantValues.fetchDataFromUri(uri[0]);
                return str;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                JSONArray jsonArray1 = null;
                try {
                    // Expects a top-level array whose first object holds all three arrays. A
                    // missing key or malformed text throws JSONException, which skips the rest of
                    // this block.
                    jsonArray1 = new JSONArray(s);
                    JSONObject finalJsonObject = jsonArray1.getJSONObject(0);
                    JSONArray nakitKasa = finalJsonObject.getJSONArray("nakitInKasa");
                    JSONArray cekKasa = finalJsonObject.getJSONArray("cekKasa");
                    JSONArray bankaKasa = finalJsonObject.getJSONArray("bankaKasa");
                    // Headers are used by position and must number at least three: index 0 titles
                    // nakitInKasa, index 1 cekKasa and index 2 bankaKasa. Any extra headers get a
                    // parent object but are never added to the list.
                    String[] headerArray = getResources().getStringArray(R.array.kasa_report_headers);
                    int[] colorArray = new int[headerArray.length];
                    List<KasaParentListItem> kasaParentList = new ArrayList<>();
                    for (String parentName : headerArray) {
                        KasaParentListItem kasaParentListItem = new KasaParentListItem(parentName);
                        kasaParentList.add(kasaParentListItem);
                    }

                    // The three lists are concatenated later in section order, and that order is
                    // the order the groups appear on screen.
                    List<ParentListItem> parenItemList1 = new ArrayList<>();
                    List<ParentListItem> parenItemList2 = new ArrayList<>();
                    List<ParentListItem> parenItemList3 = new ArrayList<>();
                    List<ParentListItem> parentItemList = new ArrayList<>();
                    JsonParserLocal parser = new JsonParserLocal(nakitKasa);
                    subes = parser.jsonParserToIntArray("Sube");
                    names = parser.jsonParserJsonarrayToArray("SubeAd");
                    amounts = parser.jsonParserToDoubleArray("Nakit");

                    KasaParentListItem parent1 = kasaParentList.get(0);
                    List<KasaChildListItem> childItem1 = new ArrayList<>();

                    // The group total is the plain sum of the row amounts; for example, rows of
                    // 100.0 and 250.5 give a header of 350.50. The loop runs to names.length, so
                    // the Nakit array must be at least as long as SubeAd.
                    double totalReceivedPayment = 0;
                    for (int i = 0; i < names.length; i++) {
                        totalReceivedPayment += amounts[i];
                        // The empty first argument leaves the row's subeAd label blank. visa stays
                        // 0, so the visa column is hidden for these rows.
                        KasaChildListItem child1 = new KasaChildListItem("",
                                names[i], amounts[i]);
                        childItem1.add(child1);
                    }
                    parent1.amount = totalReceivedPayment;
                    parent1.setChildListItems(childItem1);
                    parenItemList1.add(parent1);

                    parser = new JsonParserLocal(cekKasa);
                    subes = parser.jsonParserToIntArray("Sube");
                    names = parser.jsonParserJsonarrayToArray("SubeAd");
                    amounts = parser.jsonParserToDoubleArray("Cek");

                    KasaParentListItem parent2 = kasaParentList.get(1);
                    List<KasaChildListItem> childItem2 = new ArrayList<>();

                    // Same scheme as the first group, but using the Cek values.
                    double totalReceivedCheques = 0;
                    for (int i = 0; i < names.length; i++) {
                        totalReceivedCheques += amounts[i];
                        KasaChildListItem child2 = new KasaChildListItem("",
                                names[i], amounts[i]);
                        childItem2.add(child2);
                    }
                    parent2.amount = totalReceivedCheques;
                    parent2.setChildListItems(childItem2);
                    parenItemList2.add(parent2);

                    // Bank rows: cash amount per bank, with the card (visa) amount shown beside it
                    parser = new JsonParserLocal(bankaKasa);
                    double[] cashes = parser.jsonParserToDoubleArray("Nakit");
                    names = parser.jsonParserJsonarrayToArray("Banka_Adi");
                    amounts = parser.jsonParserToDoubleArray("Visa");
                    bankaSubes = parser.jsonParserJsonarrayToArray("SubeAd");
                    KasaParentListItem parent3 = kasaParentList.get(2);
                    List<KasaChildListItem> childItem3 = new ArrayList<>();

                    double totalReceivedAmount = 0;
                    // Only the Nakit values go into the group total; Visa amounts are shown per
                    // row but never summed. For example, rows with Nakit 100 and 50 and Visa 30
                    // give a header of 150.00. cashes, amounts and bankaSubes must each be at
                    // least as long as Banka_Adi.
                    for (int i = 0; i < names.length; i++) {
                        totalReceivedAmount += cashes[i];
                        KasaChildListItem child3 = new KasaChildListItem(bankaSubes[i],
                                names[i], cashes[i]);
                        child3.visa = amounts[i];

                        childItem3.add(child3);
                    }
                    parent3.amount = totalReceivedAmount;
                    parent3.setChildListItems(childItem3);
                    parenItemList3.add(parent3);

                    parentItemList.addAll(parenItemList1);
                    parentItemList.addAll(parenItemList2);
                    parentItemList.addAll(parenItemList3);

                    KasaExpandableRVAdapter adapter = new KasaExpandableRVAdapter(parentItemList);
                    rv.setAdapter(adapter);
                    // Lists the groups vertically, with each expanded group followed by its rows.
                    // A new manager is set on every successful load.
                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                } catch (JSONException e) {
                    // On failure only the stack trace is printed. No message is shown, and the
                    // list keeps whatever adapter it had before, or none.
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uri.toString());
    }

    /**
     * An inner class, so it can reach the activity's context and resources. The library calls
     * onCreate*ViewHolder when it needs a new view, and onBind* to fill one from a
     * KasaParentListItem or a KasaChildListItem.
     */
    class KasaExpandableRVAdapter extends ExpandableRecyclerAdapter<KasaExpandableRVAdapter.KasaParentHolder, KasaExpandableRVAdapter.KasaChildHolder> {
        public KasaExpandableRVAdapter(List<ParentListItem> parentItemList) {
            super(parentItemList);
        }


        @Override
        public KasaExpandableRVAdapter.KasaParentHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View parentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.payment_parent_placeholder, parentViewGroup, false);
            KasaExpandableRVAdapter.KasaParentHolder holder = new KasaExpandableRVAdapter.KasaParentHolder(parentView);
            return holder;
        }

        @Override
        public KasaExpandableRVAdapter.KasaChildHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View childView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.kasa_item_placeholder, childViewGroup, false);
            return new KasaExpandableRVAdapter.KasaChildHolder(childView);
        }

        @Override
        public void onBindParentViewHolder(KasaExpandableRVAdapter.KasaParentHolder parentViewHolder, int i, ParentListItem parentList) {
            KasaParentListItem kasaParentListItem = (KasaParentListItem) parentList;
            parentViewHolder.header.setText(kasaParentListItem.name);
            // The pattern .00 always prints two decimals and no leading zero below one, so 350.5
            // becomes 350.50 and 0.5 becomes .50. The decimal separator follows the default
            // locale.
            parentViewHolder.amount.setText(new DecimalFormat(".00").format(kasaParentListItem.amount));
            // Every bind resets the flag to the da drawable; expandView and collapseView then
            // switch it as the user toggles the group.
            parentViewHolder.flagImage.setImageDrawable(getResources().getDrawable(R.drawable.da));
        }

        @Override
        public void onBindChildViewHolder(KasaExpandableRVAdapter.KasaChildHolder childHolder, int position, Object childObjectItem) {
            KasaChildListItem kasaChildListItem = (KasaChildListItem) childObjectItem;
            childHolder.nameLabel.setText(kasaChildListItem.name);
            childHolder.amountLabel.setText(new DecimalFormat(".00").format(kasaChildListItem.nakit));
            childHolder.subeLabel.setText(kasaChildListItem.subeAd);
            // Only a strictly positive visa shows the amount and the card icon. The else branch
            // clears both, because a recycled holder may still show a previous row's values.
            if (kasaChildListItem.visa > 0) {
                childHolder.bankSube.setText(new DecimalFormat(".00").format(kasaChildListItem.visa));
                childHolder.visaImageView.setImageDrawable(getResources().getDrawable(R.drawable.credit_card));
            } else {
                childHolder.bankSube.setText("");
                childHolder.visaImageView.setImageResource(android.R.color.transparent);
            }
            // Every row gets the same payment icon, whatever group it belongs to.
            childHolder.paymentTypeView.setImageDrawable(getResources().getDrawable(R.drawable.money));
        }

        /**
         * Holds the header views of one group. The library calls expandView and collapseView when
         * the group opens or closes, and each swaps the flag drawable after the superclass runs.
         */
        public class KasaParentHolder extends ParentViewHolder {
            public ImageView flagImage;
            public TextView header;
            public TextView amount;


            public KasaParentHolder(View itemView) {
                super(itemView);
                header = (TextView) itemView.findViewById(R.id.header);
                amount = (TextView) itemView.findViewById(R.id.amount);
                flagImage = (ImageView) itemView.findViewById(R.id.flagImage);

            }

            @Override
            protected void expandView() {
                super.expandView();
                flagImage.setImageDrawable(getResources().getDrawable(R.drawable.ua));

            }

            @Override
            protected void collapseView() {
                super.collapseView();
                flagImage.setImageDrawable(getResources().getDrawable(R.drawable.da));
            }
        }

        /**
         * Caches the row views. The ids must exist in kasa_item_placeholder, or findViewById
         * returns null and the next setText in onBindChildViewHolder throws.
         */
        public class KasaChildHolder extends ChildViewHolder {
            public TextView subeLabel;
            public TextView nameLabel;
            public TextView amountLabel;
            public ImageView paymentTypeView;
            public TextView bankSube;
            public ImageView visaImageView;

            public KasaChildHolder(View itemView) {
                super(itemView);
                subeLabel = (TextView) itemView.findViewById(R.id.sube);
                nameLabel = (TextView) itemView.findViewById(R.id.subeName);
                amountLabel = (TextView) itemView.findViewById(R.id.amountView);
                paymentTypeView = (ImageView) itemView.findViewById(R.id.paymentType);
                // Despite its name, this view shows the row's visa amount, not a branch value.
                bankSube = (TextView) itemView.findViewById(R.id.visaTextView);
                visaImageView = (ImageView) itemView.findViewById(R.id.visaImage);
            }
        }

    }


}
