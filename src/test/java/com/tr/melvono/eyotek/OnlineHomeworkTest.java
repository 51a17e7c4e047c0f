/*
 * Tests for online homework: the list reached from the menu, answering questions that are scored
 * on the device, and the failure paths. The open(list, title) helper yields null when tapping the
 * row starts nothing, and the tests use that to check which rows a given account can open. Answers
 * are given on the pager's pages, and the calendar FAB saves them; reopening the same homework
 * must show the saved choices again.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online homework: the list, and a student's answers scored on the device and saved. */
public class OnlineHomeworkTest extends AppTestBase {

    @Test
    public void aStudentAnswersTheQuestionsAndSeesTheCountsAndHisAnswersOnReopening() {
        Activity list = openMenu(login("2001", "Ogrenci2001"), R.string.online_odev);
        // This homework's row opens nothing for the student, while the test's own homework does
        // open.
        assertNull(open(list, "Enerji Okuma Ödevi"));
        Activity questions = open(list, "Denklemler Testi");
        View first = page(questions, 0);
        // The first question has no picture, and its progress bar is hidden.
        assertNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());
        // Only two answers are given, A on page 0 and B on page 1, and the toast reports the
        // correct and wrong counts that come out of saving.
        first.findViewById(R.id.buttonA).performClick();
        page(questions, 1).findViewById(R.id.buttonB).performClick();
        questions.findViewById(R.id.fabCalendar).performClick();
        idle();
        assertEquals("Ödeviniz kaydedildi.\nDoğru: 1\nYanlış: 3", ShadowToast.getTextOfLatestToast());

        // Saving leads back to the list. Opening the homework again must show the earlier choice B
        // still checked.
        Activity again = open(next(questions), "Denklemler Testi");
        assertTrue(((RadioButton) page(again, 1).findViewById(R.id.buttonB)).isChecked());
    }

    @Test
    public void questionsThatFailToComeShowNoPagesAndSaveNothing() {
        Activity list = openMenu(login("2001", "Ogrenci2001"), R.string.online_odev);
        // The key is zeroed after the list has loaded, so only the questions request is refused.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 2001");
        Activity questions = open(list, "Denklemler Testi");
        assertEquals(questions.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        // After a failed fetch the pager has no pages, and the save FAB starts no activity.
        assertEquals(0, ((ViewPager) questions.findViewById(R.id.pager)).getAdapter().getCount());
        questions.findViewById(R.id.fabCalendar).performClick();
        idle();
        assertNull(shadowOf(questions).getNextStartedActivity());
    }

    @Test
    public void aParentSeesTheListButHisTapOpensNothing() {
        assertNull(open(openMenu(login("1001", "Veli1001"), R.string.online_odev), "Denklemler Testi"));
    }
}
