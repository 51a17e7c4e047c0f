/*
 * Loads one online homework's questions from the server while the screen is being created, shows
 * one swipeable page per question, and submits the student's choices when the tick button is
 * pressed. fetchData fills parallel arrays indexed by question position: ids, kitapNos, sayfaNos,
 * soruNos and answers. It also writes any earlier answers into the static selecteds array. The
 * submit handler turns each selected index back into a letter, counts matches against answers, and
 * posts everything as a URL-encoded JSON array. selecteds must be sized and reset before fetchData
 * runs, because fetchData writes restored answers into it.
 */
package com.tr.melvono.eyotek.OnlineHomework.OnlineHwQues;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.OnlineHomework.OnlineHomeworkBranchesList;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHomeworkQuestionsMain extends DrawerActivity {

    /**
     * Keys of the intent extras read in onCreate.
     */
    public static final String QUESTIONNUMBER = "questions";
    public static final String ODEVID = "odevId";
    public static final String BRANCHNAME = "branchName";

    private ViewPager mViewPager;

    String[] previosAnswers;
    String[] answers;
    int[] answeredIds;

    int[] ids;
    int[] kitapNos;
    int[] sayfaNos;
    int[] soruNos;
    int homeworkId;
    int questionNumber;
    String branchName="";

    /**
     * Holds one entry per question position: 0 to 3 for choices A to D, or -1 for unanswered. It
     * is public static, so it is reachable from other classes, and each new activity replaces it.
     */
    public static int[] selecteds;

    /**
     * Both counters are reset and recounted on every tick press, so repeated presses never add up.
     */
    int correctNumber=0;
    int incorrectNumber =0;

    private TabPagerAdapter tabPagerAdapter;

    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);
        Intent intent=getIntent();

        homeworkId=intent.getIntExtra(ODEVID,0);
        questionNumber=intent.getIntExtra(QUESTIONNUMBER,0);
        branchName=intent.getStringExtra(BRANCHNAME);

        // The size comes from the intent extra, not from the server data. A missing extra gives 0
        // and an empty array.
        selecteds=new int[questionNumber];

        // -1 marks every question unanswered until fetchData restores previous answers.
        for (int i=0;i<selecteds.length;i++) selecteds[i]=-1;

        toolbarTitle.setText(branchName+" ");

        acBar.setVisibility(View.VISIBLE);

        setImage();

        dialog=new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        // fetchData blocks this thread until the HTTP task returns. Only a JSON failure zeroes
        // questionNumber, which leaves the pager empty. If fetching fails before parsing, ids
        // stays null.
        try {
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            questionNumber = 0;
        }

        mViewPager = (ViewPager)findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));

        mViewPager.setAdapter(tabPagerAdapter);

        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);

        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabCalendar.getLayoutParams();
        p.setAnchorId(R.id.backdrop);
        fabCalendar.setLayoutParams(p);
        fabCalendar.setImageResource(R.drawable.tick_ico);
        fabCalendar.setVisibility(View.VISIBLE);

        fabCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ids is still null when fetchData failed before parsing, so there is nothing to
                // submit.
                if (ids == null) return;
                correctNumber=0;
                incorrectNumber=0;
                JSONArray jsonArray = new JSONArray();
                // The loop runs over selecteds, so ids and answers must have at least
                // questionNumber entries.
                for (int i=0;i<selecteds.length;i++){
                    JSONObject jsonObject=new JSONObject();
                    try {
                        // A selection of 2 becomes "C". An unanswered -1 becomes " ", which is
                        // counted as incorrect against any lettered answer.
                        String  newAnswer  = ""+convertOrderToAnswer(selecteds[i]);
                        jsonObject.put("Soru_Id",ids[i]);
                        jsonObject.put("Ogrenci_Cevap",newAnswer);
                        jsonObject.put("Soru_Cevap",answers[i]);
                        jsonArray.put(jsonObject);

                        // The comparison ignores case, so a stored "c" still matches a chosen "C".
                        if (newAnswer.equalsIgnoreCase(answers[i])) correctNumber++;
                        else incorrectNumber++;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                StringBuilder uri = new StringBuilder();
                try {
                    // The request uses the same credentials and season as the fetch. The JSON
                    // array is URL-encoded so that its quotes, braces and commas survive inside
                    // the query string.
                    uri.append("http://").append(user.getServer()).append("/api/Parent/SaveOnlineHomeworkService?")
                            .append("userNo=").append(user.getUserNo())
                            .append("&userKey=").append(user.getPassword())
                            .append("&homeworkId=").append(homeworkId)
                            .append("&jsonString=").append(URLEncoder.encode(jsonArray.toString(),"UTF-8"))
                            .append("&corrects=").append(correctNumber)
                            .append("&incorrects=").append(incorrectNumber)
                            .append("&sezon=").append(user.getSezon());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The save request runs off the main thread. The dialog built in onCreate covers
                // the screen until the response arrives.
                new AsyncTask<String, String, String>(){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        dialog.show();
                    }

                    @Override
                    protected String doInBackground(String... url) {
                        return ConstantValues.fetchDataFromUri(url[0]);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        dialog.dismiss();
                        // Only "-100" and "-101" are treated as errors and passed to
                        // checkForError. Any other response is taken as a successful save.
                        if (s.equalsIgnoreCase("-100") || s.equalsIgnoreCase("-101")) ConstantValues.checkForError(s,getApplicationContext());
                        else {
                            StringBuilder message = new StringBuilder();
                            message.append(getString(R.string.online_hw_saved)).append("\n").append(getString(R.string.correct))
                                    .append(correctNumber).append("\n").append(getString(R.string.incorrect)).append(incorrectNumber);
                            Toast.makeText(getApplicationContext(), message.toString(), Toast.LENGTH_LONG).show();
                            // After a successful save the branch list is opened. This activity is
                            // not finished, so it stays on the back stack.
                            Intent mainIntent = new Intent(OnlineHomeworkQuestionsMain.this,OnlineHomeworkBranchesList.class);
                            startActivity(mainIntent);
                            overridePendingTransition(com.tr.melvono.eyotek.R.anim.slide_in_left, com.tr.melvono.eyotek.R.anim.slide_out_right);
                        }
                    }
                }.execute(uri.toString());
            }
        });
    }

    /**
     * Supplies one fragment per question. FragmentStatePagerAdapter drops the state of off-screen
     * pages and rebuilds those pages through getItem.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter{

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Every array is read at the same position, which relies on fetchData having filled
            // them in the same order.
            return OnlineHomeworkQuestionFragment.newInstance(position, ids[position], kitapNos[position],sayfaNos[position],soruNos[position],answers[position]);
        }

        @Override
        public int getCount() {
            // The page count comes from questionNumber, not from the array lengths, so the two
            // must agree.
            return questionNumber;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Tab titles are 1-based: position 0 shows "1".
            return position+1+"";
        }
    }

    /**
     * Builds the GET URL for this homework and waits for the response through get(), so callers
     * block until the network call ends. A response that is not a JSON array throws JSONException
     * to the caller.
     */
    public void fetchData() throws ExecutionException, InterruptedException, JSONException {
        StringBuilder uri = new StringBuilder();
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.VISIBLE);

        uri.append("http://").append(user.getServer()).append("/api/Parent/GetOnlineHomeworkService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&sezon=").append(user.getSezon())
                .append("&odevId=").append(homeworkId);

        HttpRequestTask task = new HttpRequestTask();
        String response = ConstantValues.checkForError(task.execute(uri.toString()).get(), getApplicationContext());
        Log.d("response ", response);
        JSONArray tempArray  = new JSONArray(response);

        // The first element's "onlineHomeworkSoru" list holds the questions. Each field is pulled
        // into its own array in list order.
        JSONArray jsonArray1 = tempArray.getJSONObject(0).getJSONArray("onlineHomeworkSoru");
        JsonParserLocal jsonParserLocal= new JsonParserLocal(jsonArray1);
        ids=jsonParserLocal.jsonParserToIntArray("id");
        kitapNos=jsonParserLocal.jsonParserToIntArray("kitapNo");
        sayfaNos=jsonParserLocal.jsonParserToIntArray("sayfaNo");
        soruNos=jsonParserLocal.jsonParserToIntArray("soruNo");
        answers=jsonParserLocal.jsonParserJsonarrayToArray("cevap");


        // Earlier answers are matched to questions by soruId rather than by position. Only the
        // first character of each answer is used. For example, answeredIds [7], ids [5,7,9] and
        // studentAnswer "B" set selecteds[1] to 1. An empty answer sets -1.
        jsonArray1 = tempArray.getJSONObject(0).getJSONArray("onlineHomeworkAnswer");
        if (jsonArray1.length()>0){
            JsonParserLocal jsonParserLocal1= new JsonParserLocal(jsonArray1);
            answeredIds=jsonParserLocal1.jsonParserToIntArray("soruId");
            previosAnswers=jsonParserLocal1.jsonParserJsonarrayToArray("studentAnswer");
            for(int i=0; i<answeredIds.length;i++){
                for (int j=0; j<ids.length;j++){
                    if (answeredIds[i]==ids[j]) {
                        Log.d("Previous Answer ",previosAnswers[i].length()+"");
                        selecteds[j]=previosAnswers[i].length()==0?-1:convertAnswerToOrder(previosAnswers[i].charAt(0));
                        break;
                    }
                }
            }
        }

        Log.d("selecteds ",Arrays.toString(selecteds));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * This is the inverse of convertOrderToAnswer for A to D only. Lowercase letters and any other
     * character map to -1, the unanswered marker.
     */
    public int convertAnswerToOrder(char answer){
        switch (answer){
            case 'A':return 0;
            case 'B':return 1;
            case 'C':return 2;
            case 'D':return 3;
            default: return -1;
        }
    }

    /**
     * Any value outside 0 to 3, including -1, maps to a space character.
     */
    public char convertOrderToAnswer(int order){
        switch (order){
            case 0:return 'A';
            case 1:return 'B';
            case 2:return 'C';
            case 3:return 'D';
            default: return ' ';
        }
    }

    /**
     * Loads the two theme images into the header and tab background views, which come from
     * DrawerActivity.
     */
    private void setImage(){
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
