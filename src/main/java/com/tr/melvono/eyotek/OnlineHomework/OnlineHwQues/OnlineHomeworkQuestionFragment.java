/*
 * Displays one multiple-choice question of an online homework as a downloaded image with four
 * radio buttons. The chosen option is kept in the shared static array
 * OnlineHomeworkQuestionsMain.selecteds, at this fragment's position. newInstance packs the
 * position, id and book, page and question numbers into the arguments Bundle, and onCreate reads
 * them back, so a fragment recreated by the framework keeps its data. onCreateView wires the radio
 * group, starts the image download and restores any earlier choice from selecteds. Each later
 * change writes the new choice back there.
 */
package com.tr.melvono.eyotek.OnlineHomework.OnlineHwQues;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tr.melvono.eyotek.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class OnlineHomeworkQuestionFragment extends Fragment {
    /**
     * These argument keys are shared by newInstance and onCreate; renaming one on only one side
     * makes onCreate read default values.
     */
    private static final String POSITION = "position";
    private static final String ID = "id";
    private static final String KITAPNO = "kitapNo";
    private static final String SAYFANO = "sayfaNo";
    private static final String SORUNO = "soruNo";
    private static final String ANSWER = "answer";

    private static final String ARG_PARAM2 = "param2";

    private int fragmentIndex;
    private int id;
    private int kitapNo;
    private int sayfaNo;
    private int soruNo;
    private String previosAnswer;

    private ProgressBar progressBar;
    private ImageView imageView;
    private RadioGroup radioGroup;
    private RadioButton buttonA, buttonB, buttonC, buttonD;

    RadioButton[] buttons;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public static OnlineHomeworkQuestionFragment newInstance(int position, int id, int kitapNo, int sayfaNo, int soruNo, String answer) {
        OnlineHomeworkQuestionFragment fragment = new OnlineHomeworkQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putInt(ID, id);
        args.putInt(KITAPNO, kitapNo);
        args.putInt(SAYFANO, sayfaNo);
        args.putInt(SORUNO, soruNo);
        args.putString(ANSWER, answer);

        fragment.setArguments(args);
        return fragment;
    }
    public OnlineHomeworkQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so fragmentIndex is 0 and the fragment
        // reads and writes slot 0 of selecteds.
        if (getArguments() != null) {
            fragmentIndex = getArguments().getInt(POSITION);
            id = getArguments().getInt(ID);
            kitapNo = getArguments().getInt(KITAPNO);
            sayfaNo = getArguments().getInt(SAYFANO);
            soruNo = getArguments().getInt(SORUNO);
            previosAnswer = getArguments().getString(ANSWER);
            Log.d("Selected fragmentIndex ", "" + fragmentIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.online_homework_question, container, false);

        buttonA = (RadioButton)view.findViewById(R.id.buttonA);
        buttonB = (RadioButton)view.findViewById(R.id.buttonB);
        buttonC = (RadioButton)view.findViewById(R.id.buttonC);
        buttonD = (RadioButton)view.findViewById(R.id.buttonD);

        radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);

        // The button order here is the index stored in selecteds, A being 0 through D being 3,
        // matching radioButtonTapped.
        buttons= new RadioButton[]{buttonA,buttonB,buttonC,buttonD};

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);

        // The listener is registered before the saved choice is restored below, so that setChecked
        // call fires it and writes the same index back into selecteds.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioButtonTapped(checkedId);
            }
        });

        imageView=(ImageView)view.findViewById(R.id.imageView);
        try {
            fetchImage();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A value of -1 means no choice yet; any other stored value must be 0 to 3 to index
        // buttons.
        if(OnlineHomeworkQuestionsMain.selecteds[fragmentIndex]>-1){
            Log.d("selected Order ", "" + OnlineHomeworkQuestionsMain.selecteds[fragmentIndex]);
            Log.d("selected buttons ", "  buttons: " + buttons.length);
            buttons[OnlineHomeworkQuestionsMain.selecteds[fragmentIndex]].setChecked(true);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void fetchImage() throws ExecutionException, InterruptedException {
        // For example, kitapNo 12, sayfaNo 7 and soruNo 3 give a path ending in 12/12_007_3.jpg,
        // since 7 + 1000 = 1007 and dropping its first character leaves 007.
        StringBuilder url =new StringBuilder();
        // Page number is zero-padded to three digits
        url.append("https://soru.example/"+ kitapNo +"/" + kitapNo + "_" + Integer.toString(sayfaNo+1000).substring(1) + "_" + soruNo + ".jpg");

        new AsyncTask<String, Void, Drawable>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Drawable doInBackground(String... url) {
                Drawable drawable =null;
                // An IOException leaves drawable null, and onPostExecute then sets that null on
                // the image view, so no image is shown.
                try {
                    InputStream is = (InputStream) new URL(url[0].toString()).getContent();
                    drawable = Drawable.createFromStream(is, "");
                }catch (IOException e){

                }
                return drawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                // Runs on the UI thread, so it can hide the progress bar and set the image
                // directly.
                progressBar.setVisibility(View.GONE);
                imageView.setImageDrawable(drawable);
            }
        }.execute(url.toString());
    }

    public void radioButtonTapped(int checkedId){
        int checkedButton;
        switch (checkedId){
            case R.id.buttonA:
                checkedButton=0;
                break;
            case R.id.buttonB:
                checkedButton=1;
                break;
            case R.id.buttonC:
                checkedButton=2;
                break;
            case R.id.buttonD:
                checkedButton=3;
                break;
            // RadioGroup reports -1 when its check is cleared, which is stored as no choice.
            default:
                checkedButton=-1;
        }
        // fragmentIndex must lie within selecteds, a static array in OnlineHomeworkQuestionsMain
        // that every instance of this fragment writes to.
        OnlineHomeworkQuestionsMain.selecteds[fragmentIndex]=checkedButton;
        Log.d("Selected array ", Arrays.toString(OnlineHomeworkQuestionsMain.selecteds));
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
