/*
 * Shows one course tab's written-exam grades, split into two collapsible semester sections.
 * newInstance stores the tab index, onCreate reads it back, and onCreateView finds the views and
 * calls parseData synchronously. parseData reads the static parallel arrays filled by
 * WrittenNotesOwnMain and keeps only the rows whose course matches courseNames[position]. It sorts
 * them into two WrittenNotesParentClass items and attaches the inner expandable adapter. Those
 * static arrays must already be filled when the view is created; the activity ensures this by
 * attaching its pager adapter only after the download has been parsed.
 */
package com.tr.melvono.eyotek.WrittenNotes.WritnNosOwn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.tr.melvono.eyotek.Adapters.CustomHomeworkRViewAdapter;
import com.tr.melvono.eyotek.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WrittenNotesOwnFragment extends Fragment {
    /**
     * The argument key carries the tab index, not a date or item position.
     */
    private static final String ARG_PARAM1 = "position";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Index into WrittenNotesOwnMain.courseNames that selects this tab's course; it stays 0 when
     * no arguments were supplied.
     */
    private int position;
    private String mParam2;

    CustomHomeworkRViewAdapter customHomeworkRViewAdapter;
    private RecyclerView rv;
    final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd");

    private TextView headerText;

    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public WrittenNotesOwnFragment() {
        // Required empty public constructor
    }

    /**
     * Called by TabPagerAdapter.getItem with the page index; keeping it in the arguments Bundle
     * lets a fragment recreated by the system read the same index in onCreate.
     */
    public static WrittenNotesOwnFragment newInstance(int pos) {
        WrittenNotesOwnFragment fragment = new WrittenNotesOwnFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
        }
        String[] testArr = new String[]{"ProgrammingJava 10.09.2015", "Chemistry 10.09.2015"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared recycler_view layout holds the list, the progress bar and a header text.
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        // parseData touches rv and progressBar, so it must run after the findViewById calls above.
        parseData();
        return view;
    }

    /**
     * Example: courses {"Math","Chem","Math"}, donems {1,2,2}, courseNames[position] "math": rows
     * 0 and 2 match ignoring case, so row 0 goes to the first section and row 2 to the second.
     */
    public void parseData() {
        List<ParentListItem> parentList = new ArrayList<>();
        // The constructor argument is the semester number shown in each section header.
        WrittenNotesParentClass writtenNotesParentClass1 = new WrittenNotesParentClass(1);
        WrittenNotesParentClass writtenNotesParentClass2 = new WrittenNotesParentClass(2);

        List<WrittenNotesChildClass> childListOfFirst = new ArrayList<>();
        List<WrittenNotesChildClass> childListOfSecond = new ArrayList<>();

        WrittenNotesChildClass childItem;

        for (int i = 0; i < WrittenNotesOwnMain.courses.length; i++) {
            if (WrittenNotesOwnMain.courseNames[position].equalsIgnoreCase(WrittenNotesOwnMain.courses[i])) {
                childItem = new WrittenNotesChildClass(WrittenNotesOwnMain.types[i], WrittenNotesOwnMain.grades[i],
                        WrittenNotesOwnMain.teachers[i], WrittenNotesOwnMain.strYaziliKods[i]);
                // Only donem 1 goes to the first section; every other value, including 0, goes to
                // the second.
                if (WrittenNotesOwnMain.donems[i] == 1)
                    childListOfFirst.add(childItem);
                else childListOfSecond.add(childItem);
            }
        }

        // Both sections are always added, even when a child list is empty.
        writtenNotesParentClass1.setChildListItems(childListOfFirst);
        writtenNotesParentClass2.setChildListItems(childListOfSecond);

        parentList.add(writtenNotesParentClass1);
        parentList.add(writtenNotesParentClass2);

        WrittenNotesOwnExpandableRVAdapter adapter = new WrittenNotesOwnExpandableRVAdapter(parentList);

        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // The progress bar is hidden once the list is built; headerText is left unchanged.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * This is a non-static inner class so it can call the fragment's getContext, getString and
     * getResources.
     */
    class WrittenNotesOwnExpandableRVAdapter
            extends ExpandableRecyclerAdapter<WrittenNotesOwnExpandableRVAdapter.WrittenNotesOwnParentHolder,
            WrittenNotesOwnExpandableRVAdapter.WrittenNotesOwnChildHolder> {

        public WrittenNotesOwnExpandableRVAdapter(List<ParentListItem> parentItemList) {
            super(parentItemList);
        }

        @Override
        public WrittenNotesOwnParentHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.written_notes_own_parent_placeholder, parentViewGroup, false);
            return new WrittenNotesOwnParentHolder(view);
        }

        @Override
        public WrittenNotesOwnChildHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.written_notes_own_child_placeholder, childViewGroup, false);
            return new WrittenNotesOwnChildHolder(view);
        }

        @Override
        public void onBindParentViewHolder(WrittenNotesOwnParentHolder parentViewHolder, int position, ParentListItem parentListItem) {
            // The cast holds because parseData puts only WrittenNotesParentClass items in the
            // parent list.
            WrittenNotesParentClass parentItem = (WrittenNotesParentClass) parentListItem;
            // Semester 2 gives a title of "2. " followed by the donem string resource.
            parentViewHolder.donemTitle.setText(parentItem.donem + ". " + getString(R.string.donem));
            // Every bind sets the collapsed arrow; expandView and collapseView then swap it as the
            // user toggles.
            parentViewHolder.flagImage.setImageDrawable(getResources().getDrawable(R.drawable.da));
        }

        @Override
        public void onBindChildViewHolder(WrittenNotesOwnChildHolder childViewHolder, int position, Object childListItem) {
            WrittenNotesChildClass childItem = (WrittenNotesChildClass) childListItem;
            childViewHolder.typeLabel.setText(childItem.type);
            // Linear search for the row's code in uniqueYaziliKods; colors shares its index, so
            // the matching colour is applied. If no code matches, the text colour is left
            // unchanged.
            for (int i = 0; i < WrittenNotesOwnMain.uniqueYaziliKods.length; i++)
                if (childItem.typeKod.equalsIgnoreCase(WrittenNotesOwnMain.uniqueYaziliKods[i])) {
                    childViewHolder.typeLabel.setTextColor(WrittenNotesOwnMain.colors[i]);
                    break;
                }
            // Appending "" turns the int into text, because TextView.setText(int) would treat the
            // number as a resource id.
            childViewHolder.gradeLabel.setText(childItem.grade + "");
        }

        public class WrittenNotesOwnParentHolder extends ParentViewHolder {
            public TextView donemTitle;
            public ImageView flagImage;

            public WrittenNotesOwnParentHolder(View itemView) {
                super(itemView);
                donemTitle = (TextView) itemView.findViewById(R.id.donemLabel);
                flagImage = (ImageView) itemView.findViewById(R.id.flagImage);
            }

            @Override
            protected void expandView() {
                super.expandView();
                // Runs after the library's expand handling and shows the "expanded" arrow.
                flagImage.setImageDrawable(getResources().getDrawable(R.drawable.ua));
            }

            @Override
            protected void collapseView() {
                super.collapseView();
                // Restores the arrow drawable used on bind.
                flagImage.setImageDrawable(getResources().getDrawable(R.drawable.da));
            }
        }

        public class WrittenNotesOwnChildHolder extends ChildViewHolder {
            public TextView typeLabel;
            public TextView gradeLabel;
            public TextView hocaLabel;


            public WrittenNotesOwnChildHolder(View itemView) {
                super(itemView);
                typeLabel = (TextView) itemView.findViewById(R.id.nameText);
                gradeLabel = (TextView) itemView.findViewById(R.id.gradeLabel);
                hocaLabel = (TextView) itemView.findViewById(R.id.hocaLabel);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }

}
