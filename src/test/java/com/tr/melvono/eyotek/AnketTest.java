/*
 * Exercises the survey screens through their pages of options, where each page's RecyclerView
 * holds one row per option. selected turns the rows' circle backgrounds into a string of 0s and
 * 1s, so the chosen options can be compared as text. The tests save with the calendar FAB, wait
 * with idle, and read the outcome from toasts, alerts and started activities.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Surveys: the list, answering and saving, the obligatory check, a refused save. */
public class AnketTest extends AppTestBase {

    @Test
    public void choicesAndTextSavedFromTheListAreShownWhenTheSurveyIsReopened() {
        Activity survey = open(openMenu(login("1001", "Veli1001"), R.string.anket), "Veli Memnuniyet Anketi");
        // The first page gets its second option; the second page takes two options, so it allows
        // more than one answer.
        options(page(survey, 0)).getChildAt(1).performClick();
        options(page(survey, 1)).getChildAt(0).performClick();
        options(page(survey, 1)).getChildAt(2).performClick();
        ((EditText) page(survey, 2).findViewById(R.id.editText)).setText("Daha çok gezi");
        // The calendar FAB saves the answers.
        survey.findViewById(R.id.fabCalendar).performClick();
        idle();
        assertEquals(survey.getString(R.string.anket_saved), ShadowToast.getTextOfLatestToast());

        Activity again = open(next(survey), "Veli Memnuniyet Anketi");
        // One digit per option: "0100" is the second of four chosen, and "1010" the first and
        // third.
        assertEquals("0100", selected(page(again, 0)));
        assertEquals("1010", selected(page(again, 1)));
        assertEquals("Daha çok gezi", ((EditText) page(again, 2).findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void anObligatorySurveyWithAnUnansweredQuestionIsRefused() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        // After this login an alert offers the obligatory survey, and its positive button opens
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity survey = next(home);
        // Only the first page is answered, so the save must be refused with the all-questions
        // alert and nothing may be started.
        options(page(survey, 0)).getChildAt(0).performClick();
        survey.findViewById(R.id.fabCalendar).performClick();
        idle();
        assertEquals(survey.getString(R.string.be_sure_to_answer_all_questions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void aSaveTheServerRefusesIsReportedAndTheSurveyStaysOpen() {
        Activity survey = open(openMenu(login("2001", "Ogrenci2001"), R.string.anket), "Öğrenci Etüt Anketi");
        // Setting userKey to 0 on the server makes it refuse the save, and the screen reports this
        // with the internet-problem toast.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 2001");
        survey.findViewById(R.id.fabCalendar).performClick();
        idle();
        assertEquals(survey.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void aSingleChoiceWithMoreOptionsThanFitKeepsTheLastTapped() {
        // Twelve extra rows, k from 44 to 55, make the option list longer than the screen.
        for (int k = 44; k < 56; k++) server.execute("INSERT INTO anket_secenek VALUES (?, 4, ?, ?)", k, k, "Seçenek " + k);
        Activity survey = open(openMenu(login("2001", "Ogrenci2001"), R.string.anket), "Öğrenci Etüt Anketi");
        RecyclerView options = options(page(survey, 0));
        // Fewer than 15 rows are laid out, so only the visible options are children of the
        // RecyclerView.
        assertTrue(options.getChildCount() < 15);
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        // Tapping the second option after the first leaves only the second chosen, so the string
        // begins "010".
        assertTrue(selected(page(survey, 0)).startsWith("010"));
    }

    private static RecyclerView options(View page) {
        return (RecyclerView) page.findViewById(R.id.rv);
    }

    /** One digit an option: 1 when its circle shows it chosen. */
    private static String selected(View page) {
        StringBuilder chosen = new StringBuilder();
        RecyclerView options = options(page);
        for (int i = 0; i < options.getChildCount(); i++) {
            View circle = options.getChildAt(i).findViewById(R.id.circle);
            // A circle counts as chosen when its background was made from circle_selected.
            chosen.append(shadowOf(circle.getBackground()).getCreatedFromResId() == R.drawable.circle_selected ? 1 : 0);
        }
        return chosen.toString();
    }
}
