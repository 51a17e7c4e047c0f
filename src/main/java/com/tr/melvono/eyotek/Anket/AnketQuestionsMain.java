/*
 * Loads one survey's questions and shows them as swipeable pages, then sends the user's answers
 * back to the server. fetchQuestions waits for the question list, sizes the static arrays and
 * starts fetchOptions. That task then starts fetchAnswers, which fills selectedStates and only
 * then attaches the pager. All the static arrays share one index, the question's position, and the
 * fragments and saveAnket read them from there. The tick button calls the visible fragment's
 * getOptionValues and then saveAnket, which checks that mandatory surveys are complete before
 * posting.
 */
package com.tr.melvono.eyotek.Anket;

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
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.Models.AnketOption;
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

/**
 * Activity for Questions of Anket
 *
 * Anket sorularını aldığımız activity
 * */

public class AnketQuestionsMain extends DrawerActivity
{
    /**
     * The default is replaced by the "name" extra in onCreate and then shown in the toolbar.
     */
    private String titleText = "Questions";
    private ViewPager viewPager;
    /**
     * True only when the "obligative" extra equals 1. saveAnket then refuses to submit if any
     * question has no answer.
     */
    public boolean isObligative;
    /**
     * Falls back to 0 when the extra is missing. It is sent with the question, answer and save
     * requests.
     */
    public int anketCode;

    public String from;

    /**
     * Stays visible from fetchQuestions until fetchAnswers has built the pager, and again while
     * saving.
     */
    private ProgressDialog dialog;

    /**
     * Created in onCreate but attached to the pager only after the answers arrive, because
     * getCount reads soruKimliks.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Static variable to transfer the selected Options and Answers from Adapter to Activity
     *
     * Adapterdan-Activity'ye hangi cevaplarin secildigini secili cevabın hangi seçenekte olduğunu aldigimiz variable
     * */

    static int[] soruKimliks;
    /**
     * Every array here is indexed by question position i, in the order of the questions response.
     * Entry i of each array describes the same question.
     */
    static int[] soruNos;
    static String[] viewControls;
    static int[] answerTypes;
    static String[] soruTexts;
    /**
     * Row i holds question i's options in response order. optionCodes, optionKimliks and
     * optionTexts line up by column, so optionCodes[i][p] and optionTexts[i][p] describe one
     * option.
     */
    static int[][] optionCodes;
    static int[][] optionKimliks;
    static  String[][] optionTexts;
    /**
     * selectedStates[i] has one slot per option of question i. A slot that is null or has
     * cevapKodu 0 counts as not selected when saveAnket builds the payload.
     */
    static AnketOption[][] selectedStates;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        checkFlag();

        /**
         * get titleToolbarText and anketcode from intent extras
         *
         * titleToolbarText ve anketcode'u intent aracılıgıyla aldığımız yer
         * */
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        anketCode = intent.getIntExtra("anketCode",0);
        titleText = intent.getStringExtra("name");

        int obligative = intent.getIntExtra("obligative",0);

        // For example, an extra of 1 gives true, while 0 or a missing extra gives false.
        isObligative = obligative == 1;

        toolbarTitle.setText(titleText);
        acBar.setVisibility(View.VISIBLE);

        setImage();// showHeader Image

        // Must run before fetchQuestions, because that method calls dialog.show() first.
        defineDialog();// initialize ProgressDialog

        /**
         * fetching data
         *
         * Anket Sorularını veri tabanından alan methodlar
         * */
        try
        {
            // Returns once the questions response is parsed. The options and answers requests then
            // go on in the background, and their results arrive on the main thread after onCreate
            // has finished.
            fetchQuestions();
        } catch (ExecutionException e)
        {
            // On a request or parse failure the spinner is hidden and a connection-problem alert
            // is shown. The pager is never attached in that case.
            e.printStackTrace();
            dialog.dismiss();
            ConstantValues.messageAlert(getString(R.string.internet_problem_title), getString(R.string.internet_problem_msg), this);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
            dialog.dismiss();
            ConstantValues.messageAlert(getString(R.string.internet_problem_title), getString(R.string.internet_problem_msg), this);
        }

        // Lets the toolbar scroll away and come back as soon as the user scrolls up, with the
        // scrim colour set to R.color.noColor.
        AppBarLayout.LayoutParams paramforToolbar = (AppBarLayout.LayoutParams)collapsingToolbar.getLayoutParams();
        paramforToolbar.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));

        // It is safe to look up the pager and create the adapter after fetching, because the pager
        // is only filled in fetchAnswers' onPostExecute, which runs later on the main thread.
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

    }


    /**
     * Builds a spinner that the user cannot dismiss by touching outside it.
     */
    private void defineDialog()
    {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Loads the two header images into the imageView and tabBg views that the parent activity
     * provides.
     */
    private void setImage()
    {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    /**
     * Requests the question list for anketCode. Each field becomes one array, and every
     * per-question row is reset before the option and answer requests start.
     */
    private void fetchQuestions() throws ExecutionException, InterruptedException, JSONException {
        dialog.show();

        StringBuilder uri = new StringBuilder();

        uri.append("http://").append(user.getServer()).append("/api/Parent/getAnketSorusService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&anketCode=").append(anketCode)
                .append("&sezon=").append(user.getSezon());

        HttpRequestTask httpRequestTask = new HttpRequestTask();
        // get() waits for HttpRequestTask to finish and returns its string. The result goes
        // through ConstantValues.checkForError before it is parsed as a JSON array.
        String sResponseMulReq = ConstantValues.checkForError(httpRequestTask.execute(uri.toString()).get(), getApplicationContext());
        Log.d("multiResponseString: ",sResponseMulReq);

        JSONArray jArrayResponse = new JSONArray(sResponseMulReq);

        JsonParserLocal jsonObjDatatable = new JsonParserLocal(jArrayResponse);

        // Each call reads one field from every row of the same array, so all five arrays have the
        // row count as length and share their index.
        soruKimliks = jsonObjDatatable.jsonParserToIntArray("soruKimlik");
        answerTypes = jsonObjDatatable.jsonParserToIntArray("answerType");
        Log.d("answerTypes ",Arrays.toString(answerTypes));
        viewControls = jsonObjDatatable.jsonParserJsonarrayToArray("viewControl");
        soruTexts = jsonObjDatatable.jsonParserJsonarrayToArray("soruText");
        soruNos = jsonObjDatatable.jsonParserToIntArray("soruNo");

        // Rows start with length zero. If an option response fails to parse, its row stays empty
        // and fetchAnswers gives that question a zero-length selection array.
        optionCodes = new int[soruKimliks.length][0];
        optionKimliks = new int[soruKimliks.length][0];
        optionTexts = new String[soruKimliks.length][0];
        selectedStates = new AnketOption[soruKimliks.length][0];

        // Must follow the parsing above, because the option and answer URLs use answerTypes,
        // soruKimliks and viewControls.
        fetchOptions();
    }

    private void fetchOptions() throws ExecutionException, InterruptedException {

        String[] uriOptionsArray = new String[soruKimliks.length];
        String[] uriAnswerArray = new String[soruKimliks.length];

        for (int i=0; i<soruKimliks.length;i++)
        {
            StringBuilder uriOptions = new StringBuilder();
            StringBuilder uriAnwers = new StringBuilder();

            // The options URL depends only on answerTypes[i], sent as cevapGrubuKodu, so questions
            // with the same type request the same option list.
            uriOptions.append("http://").append(user.getServer()).append("/api/Parent/GetAnketQuestionOptionsService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&cevapGrubuKodu=").append(answerTypes[i])
                    .append("&sezon=").append(user.getSezon());

            uriOptionsArray[i] = uriOptions.toString();

            // The answers URL is specific to the question: soruKimliks[i] is sent as soruId and
            // viewControls[i] as soruType.
            uriAnwers.append("http://").append(user.getServer()).append("/api/Parent/GetAnketSoruAnswerService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&anketCode=").append(anketCode)
                    .append("&userType=").append(user.getUserType())
                    .append("&soruId=").append(soruKimliks[i])
                    .append("&soruType=").append(viewControls[i])
                    .append("&sezon=").append(user.getSezon());

            uriAnswerArray[i] = uriAnwers.toString();
        }

        // Only the options requests run here. The answer URLs are handed to fetchAnswers after
        // parsing, because matching saved answers needs optionCodes to be filled.
        new AsyncTask<String,String,String[]>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String[] doInBackground(String... params)
            {
                // One background thread runs the requests one after another, so sResponse[i]
                // always belongs to question i.
                String[] sResponse = new String[params.length];
                for (int i=0; i<params.length; i++)
                {
                    sResponse[i] = ConstantValues.fetchDataFromUri(params[i]);
                }
                return sResponse;
            }

            @Override
            protected void onPostExecute(String[] strings)
            {
                super.onPostExecute(strings);
                Log.d("multiResponse: ", Arrays.toString(strings));
                for(int i=0; i<strings.length; i++)
                {
                // Parsing runs on the main thread. A JSONException for one question is only
                // logged; that question's rows stay empty and the loop moves on to the next.
                String sResponseforOptions = ConstantValues.checkForError(strings[i], getApplicationContext());
                    try
                    {
                        JSONArray jArrayResponse = new JSONArray(sResponseforOptions);
                        JsonParserLocal jsonParserLocal = new JsonParserLocal(jArrayResponse);

                        // kimlik, cevapKod and cevapText are read from the same rows, so position
                        // p refers to the same option in all three arrays.
                        optionKimliks[i] = jsonParserLocal.jsonParserToIntArray("kimlik");

                        Log.d("OptionKimliksDuringPa: ", optionKimliks[i].length+"");

                        optionCodes[i] = jsonParserLocal.jsonParserToIntArray("cevapKod");

                        optionTexts[i] = jsonParserLocal.jsonParserJsonarrayToArray("cevapText");

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                try
                {
                    // Starts the second stage only after every option row has been set.
                    fetchAnswers(uriAnswerArray);
                } catch (ExecutionException e)
                {
                    e.printStackTrace();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }.execute(uriOptionsArray);
    }

    /**
     * Fetches each question's saved answers and turns them into selectedStates. It then builds the
     * pager and wires the tick button.
     */
    private void fetchAnswers(String[] uriAnswers) throws ExecutionException, InterruptedException {

        new AsyncTask<String,String,String[]>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            @Override
            protected String[] doInBackground(String... params)
            {
                String[] sResponse = new String[params.length];
                for (int i=0; i<params.length; i++)
                {
                    sResponse[i] = ConstantValues.fetchDataFromUri(params[i]);
                }
                return sResponse;
            }

            @Override
            protected void onPostExecute(String[] strings)
            {
                super.onPostExecute(strings);

                for(int i=0; i<strings.length; i++)
                {
                    // One slot per option. The length comes from optionKimliks[i], which
                    // fetchOptions must already have filled.
                    AnketOption[] selectedOptions = new AnketOption[optionKimliks[i].length];
                    Log.d("OptionKimliks length ",optionKimliks[i].length+"");
                    String sResponseforOptions = ConstantValues.checkForError(strings[i], getApplicationContext());
                    try
                    {
                        JSONArray jArrayResponse = new JSONArray(sResponseforOptions);
                        JsonParserLocal jsonParserLocal = new JsonParserLocal(jArrayResponse);

                        int[] cevapKods = jsonParserLocal.jsonParserToIntArray("cevapKod");

                        String[] cevapTexts = jsonParserLocal.jsonParserJsonarrayToArray("cevapText");
                        Log.d("CevapKod: ", Arrays.toString(cevapKods));
                        Log.d("cevapText",Arrays.toString(cevapTexts));

                        // For a "T" question (case-insensitive), the first returned cevapText goes
                        // into slot 0 with cevapKodu 1. saveAnket sends answers with code 1 in the
                        // text table.
                        if (viewControls[i].equalsIgnoreCase("T") && cevapKods.length > 0)
                        {
                            Log.d("viewControl T ",cevapTexts[0] + " soruKimliks");
                            AnketOption selectedOption = new AnketOption(soruKimliks[i], 1, cevapTexts[0],answerTypes[i]);
                            selectedOptions[0] = selectedOption;
                        }
                        else if (cevapKods.length > 0)
                        {
                            // Each option position is checked against the saved codes. For
                            // example, with optionCodes[i] = {5,7,9} and cevapKods = {7}, slot 1
                            // gets AnketOption(soruKimliks[i], 7, its text, answerTypes[i]) and
                            // slots 0 and 2 get empty placeholders.
                            for(int position=0;position<optionKimliks[i].length;position++)
                            {
                                boolean isSelected = false;
                                for(int j=0;j<cevapKods.length;j++)
                                {
                                    if (cevapKods[j] == optionCodes[i][position])
                                    {
                                        AnketOption selectedOption = new AnketOption(soruKimliks[i],cevapKods[j], cevapTexts[j],answerTypes[i]);
                                        selectedOptions[position] = selectedOption;
                                        isSelected = true;
                                        break;
                                    }
                                }
                                if (!isSelected)
                                {
                                    // A placeholder with cevapKodu 0 is skipped by saveAnket, just
                                    // like a null slot. When no answers came back at all, every
                                    // slot stays null.
                                    selectedOptions[position] = new AnketOption(0,0,"",0);
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Assigned even after a parse failure, so every question has an array,
                    // possibly with null slots.
                    selectedStates[i] = selectedOptions;
                }

                Log.d("Selected States ",Arrays.toString(selectedStates));

                // The pager and tabs are built only here, once every static array holds data.
                dialog.dismiss();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                mTabLayout.setTabsFromPagerAdapter(pagerAdapter);
                mTabLayout.setupWithViewPager(viewPager);

                // The floating button becomes the submit button: it is anchored to the backdrop
                // and shows a tick icon.
                CoordinatorLayout.LayoutParams paramFab = (CoordinatorLayout.LayoutParams) fabCalendar.getLayoutParams();
                paramFab.setAnchorId(R.id.backdrop);
                fabCalendar.setLayoutParams(paramFab);
                fabCalendar.setImageResource(R.drawable.tick_ico);
                fabCalendar.setVisibility(View.VISIBLE);

                // The click listener is set only when there is at least one question. With zero
                // questions the button is visible but does nothing.
                if (soruKimliks.length != 0)
                {
                    fabCalendar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ((AnketQuestionFragment)pagerAdapter.currentFragment).getOptionValues();
                            // The visible page's fragment is asked for its option values before
                            // saveAnket reads selectedStates.
                            try
                            {
                                saveAnket();
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }.execute(uriAnswers);
    }


    /**
     * Turns selectedStates into two JSON tables and posts them when the completeness rule allows.
     */
    public void saveAnket() throws JSONException, UnsupportedEncodingException
    {
        StringBuilder uri = new StringBuilder();
        JSONArray jsonArrayForOtherTypes = new JSONArray();
        JSONArray jsonArrayForTextType = new JSONArray();
        boolean isCompleteAll = true;
        for(int i=0;i<selectedStates.length;i++)
        {
            boolean isCompleteCurrent = false;
            for(int j=0;j<selectedStates[i].length;j++)
            {
                // A slot counts as an answer only when it is non-null and its cevapKodu is
                // non-zero. Every such slot becomes one row.
                if (selectedStates[i][j] != null && selectedStates[i][j].cevapKodu != 0)
                {
                    isCompleteCurrent = true;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("SoruId", selectedStates[i][j].soruId);
                    jsonObject.put("CevapKodu", selectedStates[i][j].cevapKodu);
                    jsonObject.put("CevapText", selectedStates[i][j].cevapText);
                    jsonObject.put("CevapTuruKodu", selectedStates[i][j].cevapTuruKodu);

                    // Routing depends only on cevapKodu, so any answer whose code is 1 goes to the
                    // text table.
                    if (selectedStates[i][j].cevapKodu == 1)
                        jsonArrayForTextType.put(jsonObject);
                    else
                        jsonArrayForOtherTypes.put(jsonObject);
                }
            }
            // For a mandatory survey, the first question with no answer stops the scan and marks
            // the survey incomplete.
            if (isObligative && !isCompleteCurrent)
            {
                isCompleteAll = isCompleteCurrent;
                break;
            }
        }

        // For a survey that is not mandatory, unanswered questions are simply left out of the
        // payload.
        if (isObligative && !isCompleteAll)
        {
            ConstantValues.messageAlert(getString(R.string.anket_not_saved),getString(R.string.be_sure_to_answer_all_questions),this);
        }
        else
        {
            // A user type of "p" (case-insensitive) maps to 1 and any other type to 2. The answers
            // request sends the raw user type instead.
            int userTypeCode = user.getUserType().equalsIgnoreCase("p") ? 1:2;
            // Both JSON arrays are URL-encoded as UTF-8 so they can be passed as query values.
            uri.append("http://").append(user.getServer()).append("/api/Parent/SaveAnketService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&userType=").append(userTypeCode)
                    .append("&jsonDataTableCevapType=").append(URLEncoder.encode(jsonArrayForOtherTypes.toString(),"UTF-8"))
                    .append("&jsonDataTableCevapTypeText=").append(URLEncoder.encode(jsonArrayForTextType.toString(),"UTF-8"))
                    .append("&anketCode=").append(anketCode)
                    .append("&sezon=").append(user.getSezon());

            new AsyncTask<String,String,String>()
            {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected String doInBackground(String... params) {

                    return ConstantValues.fetchDataFromUri(params[0]);
                }

                @Override
                protected void onPostExecute(String s)
                {
                    super.onPostExecute(s);
                    dialog.dismiss();

                    // A response of "-100" is handed to checkForError. Any other response is
                    // treated as a successful save.
                    if (s.equalsIgnoreCase("-100"))
                    {
                        ConstantValues.checkForError(s,getApplicationContext());
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),getString(R.string.anket_saved),Toast.LENGTH_LONG).show();

                        // Opens the survey list with a slide animation. This activity is not
                        // finished here.
                        Intent intent = new Intent(AnketQuestionsMain.this, AnketListActivity.class);
                        startActivity(intent);

                        /**
                         *  Transition for going Next Intent
                         *
                         *  Bir sonraki sayfagecisini duzleyen animasyon
                         *  */
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            }.execute(uri.toString());
        }
    }

    public void showAlertDialog()
    {

    }

    /**
     * Creates one page per question and remembers the page currently shown, so the tick button can
     * reach its fragment.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter
    {
        public Fragment currentFragment;

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets only its position, which it uses as the index into the static
            // arrays.
            return AnketQuestionFragment.newInstance(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // The pager calls setPrimaryItem when the visible page changes, so currentFragment
            // always points to the page the tick button reads.
            if(currentFragment != object)
            {
                currentFragment = ((Fragment)object);
            }

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Reads soruKimliks, so the adapter can be attached only after fetchQuestions has
            // filled it.
            return soruKimliks.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles count from 1, so position 0 is shown as "1".
            return position+1 + "";
        }
    }

}
