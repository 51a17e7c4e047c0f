/*
 * Drives the exam screens as a parent or pupil would: it opens an exam from the tab of its type in
 * the exam list, turns the detail tabs, picks a course with the FAB and reads the rows as text.
 * The first test sets a pupil's stored answers equal to the key, so nets and scores follow from
 * known numbers. The last test holds the tabs' requests and closes the exam before they finish.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tr.melvono.eyotek.Exam.ExamDetail.ExamAnalyse.ExamAnalyseMain;
import com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain;
import com.tr.melvono.eyotek.Exam.ExamMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams: the list by exam type, an exam's tabs, and the question and topic analysis of a course. */
public class ExamTest extends AppTestBase {

    /** From the drawer: the exam list's tab of that type, and the exam in its first row opened. */
    private static ExamDetailMain openExam(String userName, String password, String type) {
        ExamMain exams = openMenu(login(userName, password), R.string.sinav);
        // The tab index is the type's place in ExamMain.tabArray, so the test follows the app's
        // own tab order.
        View tab = page(exams, Arrays.asList(ExamMain.tabArray).indexOf(type));
        // Each type's tab must hold none of the other type's exams: the Tarama tab holds no Genel
        // Deneme, and any other tab holds no Tarama exam.
        assertFalse(screenText(tab).contains(type.equals("Tarama Sınavı") ? "Genel Deneme" : "Tarama"));
        // The first row is tapped; next then builds the detail screen from the intent the row
        // started.
        allRows(tab).getChildAt(0).performClick();
        return next(exams);
    }

    private static String shown(Activity screen, int tab) {
        return screenText(allRows(page(screen, tab)));
    }

    @Test
    public void examsAreGroupedByTypeAndAnExamShowsNetsRanksAndScoresFromTheStoredAnswers() {
        // Copies each key answer from sinav_soru into the pupil's answers for that exam, matched
        // by course and question number, so every answer of pupil 1001 is right.
        server.execute("UPDATE sinav_cevap c SET cevap = (SELECT q.cevap FROM sinav_soru q WHERE q.sinav = c.sinav"
                + " AND q.dersKodu = c.dersKodu AND q.soruNo = c.soruNo) WHERE c.sinav = ? AND c.ogrenci = ?", "TRM-01", 1001);
        ExamDetailMain exam = openExam("1001", "Veli1001", "Tarama Sınavı");
        assertEquals(2, ExamMain.tabArray.length);
        // 8 questions with 8 right, 0 wrong and 0 blank give a net of 8.00: with no wrong answers,
        // the net equals the count of right answers.
        assertTrue(shown(exam, 0).startsWith("Matematik\nSoru\nDoğru\nYanlış\nBoş\nNet\n8\n8\n0\n0\n8.00\n"));
        // the other two of the class have 10.00 nets together
        assertTrue(shown(exam, 1).contains("Sıra\n1\n1\n1\nOrtalama\n6.00\n6.00\n6.00\n"));
        assertTrue(shown(exam, 2).startsWith("MAT\nPuan\nYüzdelik\nSınıf\nKampüs\nGenel\n140.000\n33.33\n1\n1\n1\n"));
    }

    @Test
    public void thePickedCoursesQuestionsAndTopicsAndATappedCoursesAnalysis() {
        ExamDetailMain exam = openExam("2001", "Ogrenci2001", "Deneme Sınavı");
        // fabNewMessage is static and holds the FAB of the ExamDetailMain created last. It is
        // hidden on the first tab and shown once tab 3 is current.
        assertEquals(View.GONE, ExamDetailMain.fabNewMessage.getVisibility());
        page(exam, 3);
        assertEquals(View.VISIBLE, ExamDetailMain.fabNewMessage.getVisibility());
        ExamDetailMain.fabNewMessage.performClick();
        // The picker lists the exam's courses in order, so item 1 is Matematik.
        assertArrayEquals(new String[]{"Türkçe", "Matematik", "Fen Bilimleri"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(shown(exam, 3).startsWith("1\nAnahtar\nA\nCevap\nB\nSayılar\n2\nAnahtar\nD\nCevap\nD\nDenklemler\n"));
        // The first question, answered B against key A, gets the wrong-answer color. The second, D
        // against key D, is grey.
        assertEquals(Color.parseColor("#ff8b87"), answer(exam, 0).getCurrentTextColor());
        assertEquals(exam.getResources().getColor(R.color.grey), answer(exam, 1).getCurrentTextColor());

        // Tab 4 has its own course choice, so the FAB is tapped again and the same course is
        // picked.
        page(exam, 4);
        ExamDetailMain.fabNewMessage.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Worked: the Sayılar topic has 4 questions, of which 2 are right, 2 wrong and 0 blank.
        assertTrue(shown(exam, 4).startsWith("Sayılar\nSoru\nDoğru\nYanlış\nBoş\n4\n2\n2\n0\nDenklemler\n"));

        // Row 2 of the first tab is the third course; tapping it opens that course's analysis
        // screen.
        allRows(page(exam, 0)).getChildAt(2).performClick();
        ExamAnalyseMain analysis = next(exam);
        assertTrue(shown(analysis, 0).startsWith("1\nAnahtar\nB\nCevap\nB\nKuvvet ve Hareket\n"));
        assertTrue(shown(analysis, 1).startsWith("Kuvvet ve Hareket\nSoru\nDoğru\nYanlış\nBoş\n4\n1\n2\n1\n"));
    }

    @Test
    public void anExamLeftBeforeItsEmptyResultsArriveIsClosedQuietly() {
        ExamMain exams = openMenu(login("1001", "Veli1001"), R.string.sinav);
        View tab = page(exams, 0);
        // The answers are deleted after the list has loaded but before the exam opens, so the
        // exam's tabs get empty results.
        server.execute("DELETE FROM sinav_cevap WHERE ogrenci = (SELECT ogrenci FROM hesap WHERE userNo = ?)", 1001);
        List<Runnable> pending = holdCalls();   // the tabs' requests still on their way
        allRows(tab).getChildAt(0).performClick();
        // Built by hand instead of with next so that the controller is kept and the screen can be
        // taken through pause, stop and destroy.
        Intent intent = shadowOf(exams).getNextStartedActivity();
        ActivityController<ExamDetailMain> exam = Robolectric.buildActivity(ExamDetailMain.class, intent).setup();
        idle();
        page(exam.get(), 2);
        exam.pause().stop().destroy();
        // Three requests are held by now. Running them after destroy checks that answers reaching
        // a closed screen throw nothing.
        assertEquals(3, pending.size());
        run(pending);
    }

    private static TextView answer(Activity exam, int row) {
        // Each call turns to tab 3 and lays its list out again, so the row index counts from the
        // top of the question list.
        return (TextView) allRows(page(exam, 3)).getChildAt(row).findViewById(R.id.answerText);
    }
}
