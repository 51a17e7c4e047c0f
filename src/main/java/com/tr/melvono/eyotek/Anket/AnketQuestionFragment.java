/*
 * Shows one survey question as a page and keeps its answer in the static arrays of
 * AnketQuestionsMain, indexed by the page position. onCreateView picks a single free-text adapter
 * for "T" questions and an option-list adapter for the rest. It then calls getStates, which
 * restores earlier choices from selectedStates into isSelecteds. When the page is swiped away,
 * setUserVisibleHint calls getOptionValues, which writes the current answer back to
 * selectedStates[position]. Options allow a single choice unless the question type is "C".
 */
package com.tr.melvono.eyotek.Anket;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.Models.AnketOption;
import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.answerTypes;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.optionCodes;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.optionKimliks;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.optionTexts;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.selectedStates;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.soruKimliks;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.soruTexts;
import static com.tr.melvono.eyotek.Anket.AnketQuestionsMain.viewControls;

public class AnketQuestionFragment extends Fragment {

    private static final String POSITION = "position";

    /**
     * Index of this question in every static array imported from AnketQuestionsMain.
     */
    private int position;
    EditText textField;
    /**
     * Both arrays are indexed by option position. circleImages is filled during binding, so a slot
     * stays null until its row has been bound.
     */
    ImageView[] circleImages;
    public boolean[] isSelecteds;
    TextView headerText;
    ProgressBar progressBar;
    RecyclerView rv;
    private AnketQuestionTextRecyclerView anketQuestionTextRecyclerView;
    private AnketQuestionRecyclerView anketQuestionRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fragment shows question 0.
        if (getArguments() != null) {
            position = getArguments().getInt(POSITION, 0);
        }
        Log.d("method ", "onCreate");
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    /**
     * The position goes through the arguments bundle, so the fragment can be recreated from it.
     */
    public static AnketQuestionFragment newInstance(int position){
        AnketQuestionFragment anketQuestionFragment = new AnketQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        anketQuestionFragment.setArguments(args);
        return anketQuestionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.recycler_view, container, false);
        headerText = (TextView) v.findViewById(R.id.headerText);
        headerText.setText(soruTexts[position]);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        rv = (RecyclerView) v.findViewById(R.id.rv);

        // "T" marks a free-text question, anything else shows selectable options
        if(viewControls[position].equalsIgnoreCase("T")){
            anketQuestionTextRecyclerView = new AnketQuestionTextRecyclerView(getContext());
            rv.setAdapter(anketQuestionTextRecyclerView);
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            // Pan mode keeps the text field visible above the soft keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // A text question uses a single slot, and isSelecteds[0] being true means a saved
            // answer exists to refill the field.
            isSelecteds = new boolean[1];
        }else{
            anketQuestionRecyclerView = new AnketQuestionRecyclerView(getContext());
            rv.setAdapter(anketQuestionRecyclerView);
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            // Both arrays are sized to the option count, so the option index lines up with
            // optionCodes, optionTexts and the adapter position.
            if(optionKimliks[position]!=null){
                circleImages = new ImageView[optionKimliks[position].length];
                isSelecteds = new boolean[optionKimliks[position].length];}
        }

        progressBar.setVisibility(View.GONE);
        Log.d("method ", "onCreateView");

        // Runs after isSelecteds is allocated above, since it writes into it.
        getStates();

        return v;
    }

    /**
     * Each saved entry that is not null marks its slot as selected when its cevapTuruKodu is
     * non-zero. Null entries, or a state array of length 0, leave the slots false.
     */
    public void getStates(){
        Log.d("method ", "getStates");
        if(selectedStates[position].length > 0) {
            for (int i = 0; i < selectedStates[position].length; i++) {
                if (selectedStates[position][i] != null) {
                    Log.d("selected Object ", selectedStates[position][i].toString() +
                            " length: "+selectedStates[position].length + "  "+position);
                    isSelecteds[i] = (selectedStates[position][i].cevapTuruKodu != 0);
                }
            }
        }
        // Asks for a redraw. The adapters read isSelecteds when they bind rows, so they show the
        // restored choices.
        rv.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("method ", "setUserVisibleHint");
        // Save the answers when the page is swiped away
        if(isVisible() && !isVisibleToUser){
            Log.d("setUserVisibleHint ", isVisibleToUser+""+position);
            getOptionValues();
        }

    }

    /**
     * The answer array always has one entry per option, so the entry index matches the option
     * index when it is read back.
     */
    public void getOptionValues(){

        AnketOption[] selecteds;
        if(viewControls[position].equalsIgnoreCase("T")){

            // A text answer is stored with option code 1 and the text from textField, which the
            // text view holder set when it was created.
            AnketOption selectedOption = new AnketOption(soruKimliks[position], 1,
                    textField.getText().toString(), answerTypes[position]);
            selecteds = new AnketOption[]{selectedOption};

        }else{

            if(isSelecteds.length > 0){

                // Example: with three options and isSelecteds [false, true, false], the result is
                // [placeholder, option built from optionCodes[position][1] and
                // optionTexts[position][1], placeholder].
                selecteds = new AnketOption[isSelecteds.length];
                for(int i=0; i<isSelecteds.length; i++){
                    selecteds[i] = isSelecteds[i] ?
                            new AnketOption(soruKimliks[position], optionCodes[position][i], optionTexts[position][i], answerTypes[position])
                            : new AnketOption(0, 0, "", 0);
                }

            }else{
                // A question with no options still stores one placeholder, so
                // selectedStates[position] is never left empty by this method.
                selecteds = new AnketOption[]{new AnketOption(0, 0, "", 0)};
            }
        }

        // This replaces the whole entry, so any earlier answer for the question is discarded.
        selectedStates[position] = selecteds;
    }

    public class AnketQuestionTextRecyclerView extends ViewHolderAnimator<AnketQuestionTextRecyclerView.OptionTextViewHolder>{

        public AnketQuestionTextRecyclerView(Context context) {
            super(context);
        }

        @Override
        public OptionTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionTextViewHolder(LayoutInflater.from(context).inflate(R.layout.option_text,parent,false));
        }

        @Override
        public void onBindViewHolder(final OptionTextViewHolder holder, int pos) {
            // The field is refilled only when getStates found a saved answer in slot 0.
            if(isSelecteds[0]) {
                holder.editText.setText(selectedStates[position][0].cevapText);
            }

            holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Returning true for the Done action marks it as consumed, so the TextView's
                    // default Done handling is skipped.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.d("Action ", "DONE");
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A free-text question always shows exactly one input row.
            return 1;
        }

        class OptionTextViewHolder extends RecyclerView.ViewHolder{

            EditText editText;

            public OptionTextViewHolder(View itemView) {
                super(itemView);
                editText = (EditText) itemView.findViewById(R.id.editText);
                editText.setFocusable(true);
                editText.setSingleLine();
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Kept so that getOptionValues can read the typed text after the row is bound.
                textField = editText;
            }
        }
    }

    public class AnketQuestionRecyclerView extends ViewHolderAnimator<AnketQuestionRecyclerView.OptionButtonViewHolder>{

        List<ImageView> circles;

        public AnketQuestionRecyclerView(Context context) {
            super(context);
            circles = new ArrayList<>();
        }

        @Override
        public OptionButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.option_button, parent, false));
        }

        @Override
        public void onBindViewHolder(final OptionButtonViewHolder holder, final int pos) {

            holder.optionText.setText(optionTexts[position][pos]);

            Log.d("circleImage size: ", circleImages.length+" position: "+pos);
            // Each row stores its circle here so a click on another row can reset it.
            if(circleImages.length > 0)
                circleImages[pos] = holder.circleImage;

            defineColorIfSelected(pos);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("isSelectedsPosition ", pos+"");
                    // A tap toggles this option. For single-choice questions the loop below then
                    // clears all the others.
                    isSelecteds[pos] = !isSelecteds[pos];
                    Log.d("isSelectedsThis: ", Arrays.toString(isSelecteds));

                    defineColorIfSelected(pos);

                    // Unless multiple choice ("C"), clear every other selection
                    if(!viewControls[position].equalsIgnoreCase("C"))
                    {
                        for(int i=0; i<circleImages.length; i++){
                            if(i != pos) {
                                // Recycled holders can leave this row's ImageView stored under
                                // another index as well, so that image is skipped to keep the
                                // circle just tapped from being reset.
                                if(circleImages[i] != null && circleImages[i] != holder.circleImage)
                                    circleImages[i].setBackground(getResources().getDrawable(R.drawable.circle));
                                isSelecteds[i] = false;
                            }
                        }}
                    Log.d("isSelecteds: ", Arrays.toString(isSelecteds));
                }
            });
        }

        /**
         * Sets the circle at index to the selected or the plain drawable based on isSelecteds. The
         * row must already be bound, so that circleImages[index] is set.
         */
        public void defineColorIfSelected(int index){
            if (isSelecteds[index]){
                circleImages[index].setBackground(getResources().getDrawable(R.drawable.circle_selected));
            }else circleImages[index].setBackground(getResources().getDrawable(R.drawable.circle));
        }

        @Override
        public int getItemCount() {
            // The row count is the number of options for this question.
            return optionKimliks[position].length;
        }

        class OptionButtonViewHolder extends RecyclerView.ViewHolder{

            TextView optionText;
            ImageView circleImage;

            public OptionButtonViewHolder(View itemView) {
                super(itemView);
                circleImage = (ImageView) itemView.findViewById(R.id.circle);
                optionText = (TextView) itemView.findViewById(R.id.optionText);
            }
        }
    }

}
