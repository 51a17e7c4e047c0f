/*
 * Checks the grade screens for pupils at different class levels by changing the class's devre in
 * the server data. It covers the written exam schedule, the report-card tabs whose titles and
 * columns depend on the level, and the grades by course. Two tests close or turn away from screens
 * before their answers arrive, to see that the app then fails on nothing. The staff view of a
 * pupil is set up through DrawerActivity's static student and flag, which AppTestBase clears
 * before each test.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;

import com.tr.melvono.eyotek.WrittenNotes.WrittenNotesMain;
import com.tr.melvono.eyotek.WrittenNotes.WritnNosOwn.WrittenNotesOwnMain;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.userClasses.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Written exams to come, report-card grades by category, and grades by course. */
public class GradesTest extends AppTestBase {

    private static String shown(Activity screen, int tab) {
        return screenText(allRows(page(screen, tab)));
    }

    @Test
    public void theWrittenExamScheduleListsTheClassesComingExamsWithTimesAndTopics() {
        Activity schedule = openMenu(login("2001", "Ogrenci2001"), R.string.yazili_konulari);
        String shown = screenText(schedule.findViewById(R.id.rv));
        // The date is computed from today, in the list's dd.MM.yyyy form, so the check holds on
        // any day the test runs.
        String inThreeDays = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertTrue(shown.startsWith("Matematik\n" + inThreeDays + "\n10:10\nDenklemler, Kümeler\nTürkçe\n"));
        // The Tenses topic in the data must stay out of this pupil's schedule.
        assertFalse(shown.contains("Tenses"));
    }

    @Test
    public void reportCardGradesOfAHighSchoolClassShowByCategory() {
        WrittenNotesMain grades = openMenu(login("1001", "Veli1001"), R.string.yazili_notlari);
        // The third tab's title follows the class level; the seeded high-school class gets
        // ETKINLIK VE PROJE.
        assertEquals("ETKINLIK VE PROJE", grades.mViewPager.getAdapter().getPageTitle(2).toString());
        assertTrue(shown(grades, 0).contains("1.Dönem\nMatematik\n1.Yazılı 65\n2.Yazılı 68\n"));
        assertTrue(shown(grades, 0).contains("2.Dönem\nTürkçe\n1.Yazılı"));
        // the project grade is the fourth of the tab
        assertTrue(shown(grades, 2).contains("Matematik\n4.Etkinlik 71\n"));
        // Worked: the math grades 65, 68, 65 and 71 average (65 + 68 + 65 + 71) / 4 = 67.25.
        assertTrue(shown(grades, 3).contains("Matematik\n67.25\n"));
    }

    @Test
    public void aMiddleSchoolClassReadsItsOwnColumns() {
        // Moving class 1 to 7.Snf switches the grade columns. The added E4 grade of 90 then shows
        // as the fourth activity.
        server.execute("UPDATE sinif SET devre = ? WHERE kimlik = ?", "7.Snf", 1);
        server.execute("INSERT INTO notlar(ogrenci, ders, donem, tur, notu, ikNo, sezon) VALUES (1001, 1, 1, 'E4', 90, 11, 2026)");
        WrittenNotesMain grades = openMenu(login("1001", "Veli1001"), R.string.yazili_notlari);
        assertEquals("ETKINLIK", grades.mViewPager.getAdapter().getPageTitle(2).toString());
        assertTrue(shown(grades, 2).contains("Matematik\n4.Etkinlik 90\n"));
    }

    @Test
    public void theFirstThreeGradesShowOneResultACourse() {
        // At 2.Snf the pager has a single tab, and each course shows a word result instead of
        // numbers.
        server.execute("UPDATE sinif SET devre = ? WHERE kimlik = ?", "2.Snf", 1);
        WrittenNotesMain grades = openMenu(login("1001", "Veli1001"), R.string.yazili_notlari);
        assertEquals(1, grades.mViewPager.getAdapter().getCount());
        assertTrue(shown(grades, 0).startsWith("1.Dönem\nFen Bilimleri\nÇok İyi\n1.Dönem\nMatematik\nOrta\n"));
    }

    @Test
    public void aStaffMemberViewingAPupilGetsThePupilsClassColumns() {
        login("ayse.yilmaz", "Ayse2026");
        // A pupil viewed by a staff member: with flag 1 and student set, the screen takes the
        // pupil's level, 9.Snf, and so shows the high-school columns.
        DrawerActivity.student = new User("ayse.yilmaz", "Elif", 481516, "Aydın", 1001, "v", 1, 2026, address(), "9.Snf");
        DrawerActivity.flag = 1;
        WrittenNotesMain grades = Robolectric.buildActivity(WrittenNotesMain.class).setup().get();
        assertTrue(shown(grades, 2).contains("Matematik\n4.Etkinlik 71\n"));
    }

    @Test
    public void gradesByCourseExpandBySemester() {
        WrittenNotesOwnMain grades = openMenu(login("1001", "Veli1001"), R.string.yazili_notlari_ders);
        assertEquals(3, grades.mViewPager.getAdapter().getCount());
        // courseNames is static and filled by the screen, so it is read after the screen has
        // opened; Matematik's place in it is the tab index.
        int math = Arrays.asList(WrittenNotesOwnMain.courseNames).indexOf("Matematik");
        assertEquals("1. Dönem\n2. Dönem\n", shown(grades, math));
        // Tapping the first semester row expands its grades below it while 2. Dönem stays closed.
        allRows(page(grades, math)).getChildAt(0).performClick();
        assertEquals("1. Dönem\n1. Yazılı\n65\n2. Yazılı\n68\n1. Performans\n65\nProje\n71\n2. Dönem\n", shown(grades, math));
    }

    @Test
    public void gradesLeftBeforeTheirAnswerArrivesAreClosedQuietly() {
        server.execute("UPDATE sinif SET devre = ? WHERE kimlik = ?", "2.Snf", 1);
        // With no grades and no class columns, the screen's answer is empty.
        server.execute("DELETE FROM notlar");
        WrittenNotesMain grades = openMenu(login("1001", "Veli1001"), R.string.yazili_notlari);
        // From here requests are held, so the screen built next sends one and gets no answer until
        // run.
        List<Runnable> answers = holdCalls();
        // opened once more from the drawer and left before its answer arrives
        Robolectric.buildActivity(WrittenNotesMain.class, grades.getIntent()).setup().pause().stop().destroy();
        // Delivers the held answer to the destroyed screen; the test passes if nothing throws.
        run(answers);
    }

    @Test
    public void gradeTabsTurnedAwayFromBeforeTheirListsAreReadAreClosedQuietly() {
        server.execute("DELETE FROM notlar");
        WrittenNotesMain grades = openMenu(login("1001", "Veli1001"), R.string.yazili_notlari);
        // Turns to tab 3 and back before idling, so lists are requested for pages that are no
        // longer shown when the answers come.
        grades.mViewPager.setCurrentItem(3, false);
        grades.mViewPager.setCurrentItem(0, false);
        idle();
        // With no grades, the first tab shows only the no_any_data text.
        assertEquals(grades.getString(R.string.no_any_data) + "\n", screenText(page(grades, 0)));
    }
}
