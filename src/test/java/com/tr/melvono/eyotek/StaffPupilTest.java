/*
 * Robolectric tests of the staff screens for looking at pupils. One path picks a class and a pupil
 * from the drawer and lands on that pupil's timetable, whose right-hand menu opens the pupil's
 * other screens. The other path fills the pupil search form through pick-list dialogs and checks
 * the result rows. Menus are compared as joined text, so both the order and the presence of
 * entries count, and which entries appear depends on what the server allows the logged-in account.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tr.melvono.eyotek.Exam.ExamMain;
import com.tr.melvono.eyotek.TimeTable.TimeTableMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff looking at pupils: one pupil's own screens from the right menu, and the pupil search. */
public class StaffPupilTest extends AppTestBase {

    /** From the drawer's pupil view: the class, then the pupil; returns the pupil's timetable. */
    private static TimeTableMain viewPupil(String userName, String password, String pupil) {
        // Rows are chosen by their shown text, first the class and then the pupil.
        Activity pupils = open(openMenu(login(userName, password), R.string.student_view), "9-A");
        // Picking a pupil opens a timetable screen, and the cast fails if any other screen opens.
        return (TimeTableMain) open(pupils, pupil);
    }

    @Test
    public void aTeacherOpensAPupilsTimetableHomeworkAndExamsFromTheRightMenu() {
        TimeTableMain timetable = viewPupil("ayse.yilmaz", "Ayse2026", "Elif Aydın");
        // The right drawer starts open, so the pupil's screens are offered at once.
        assertTrue(((DrawerLayout) timetable.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        assertEquals("Elif Aydın", ((TextView) timetable.findViewById(R.id.studentName)).getText().toString());
        // This is the full pupil menu for an account that the server allows the payment entry.
        assertEquals("Ders Programı\nÖdev\nYoklama\nEtüt\nSınav\nYazılı Notları\nFaaliyet\nÖdeme\n", rightMenu(timetable));
        // the pupil's own week: teacher and course, not the teacher's classes
        assertTrue(screenText(allRows(page(timetable, 0)).getChildAt(0)).startsWith("08:30\n09:10\nMatematik\nAyşe Yılmaz\n"));
        // Passing R.id.rightMenu picks the entry from the pupil menu instead of the main drawer.
        Activity homework = openMenu(timetable, R.string.odev, R.id.rightMenu);
        assertEquals(2, allRows(page(homework, 0)).getAdapter().getItemCount());
        assertTrue(screenText(page(homework, 0)).contains("Paragraf"));
        Activity exams = openMenu(homework, R.string.sinav, R.id.rightMenu);
        // The screening exam tab is found by its title in ExamMain.tabArray, so a change in tab
        // order does not break the test.
        int screening = Arrays.asList(ExamMain.tabArray).indexOf("Tarama Sınavı");
        assertTrue(screenText(allRows(page(exams, screening))).startsWith("Matematik Tarama 1\n"));
    }

    @Test
    public void thePaymentEntryIsLeftOutWhenTheServerRefusesIt() {
        TimeTableMain timetable = viewPupil("mehmet.kaya", "Mehmet2026", "Can Yıldız");
        // Same menu without Ödeme, because this account is refused it.
        assertEquals("Ders Programı\nÖdev\nYoklama\nEtüt\nSınav\nYazılı Notları\nFaaliyet\n", rightMenu(timetable));
    }

    @Test
    public void aTeacherSearchesPupilsByPickedClassDevreAndSezonAndATypedName() {
        Activity search = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.students);
        // The calendar button opens the search fields, which are hidden again once the results
        // arrive.
        search.findViewById(R.id.fabCalendar).performClick();
        pick(search, R.id.sinifText, "9-A");
        pick(search, R.id.devreText, "9.Snf");
        pick(search, R.id.sezonText, "2026");
        // Of the three 9-A pupils, the typed "e" keeps two, and one of those two has only a
        // capital E, so the match ignores case.
        type(search, R.id.nameText, "e");
        search.findViewById(R.id.searchButton).performClick();
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.table).getVisibility());
        assertEquals("Deniz Şimşek\n1\nMerkez Kampüs\nElif Aydın\n1\nMerkez Kampüs\n",
                screenText(allRows(search.findViewById(R.id.activityContent))));
    }

    private static String rightMenu(Activity screen) {
        return screenText(laidOut(screen.findViewById(R.id.rightMenu)));
    }

    /** Taps a pick-list field and chooses the entry with that text. */
    private static void pick(Activity screen, int field, String entry) {
        screen.findViewById(field).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Every item is checked. If the entry is missing, nothing is clicked and the assertion
        // below fails; a repeated entry would be clicked once per copy.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).equals(entry)) shadowOf(dialog).clickOnItem(i);
        }
        assertEquals(entry, ((TextView) screen.findViewById(field)).getText().toString());
    }
}
