/*
 * Robolectric tests of the staff home screen's tabs. Each tab is reached with tab(), which finds a
 * page by its upper-cased title and swipes into it from the page before, so the page's own loading
 * on arrival is what runs. Tests seed or change server rows (attendance, duty, homework links,
 * account key) before logging in, then check each tab's text, its row colours and the screens its
 * rows open. Attendance edits go through the pupil list and the shared floating button, and are
 * checked by opening the list again.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tr.melvono.eyotek.Attendance.AttendanceClassListActivity;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The staff home tabs: class attendance, registration report, late homework, duty and today's etude hours. */
public class StaffTabsTest extends AppTestBase {

    @Test
    public void takenAttendanceIsStoredAndTheClassThenShowsAsTaken() {
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        // Row 1 of the attendance tab is the hour-2 lesson of 10-B.
        View lesson = rows(tab(home, R.string.yoklama)).getChildAt(1);
        assertEquals("2\n10-B 10. Sınıf B Şubesi\nMatematik\n", screenText(lesson));
        lesson.performClick();
        Activity pupils = next(home);
        RecyclerView rows = rows(pupils.findViewById(R.id.rv));
        // One tap marks the first pupil Gelmedi; the pencil then opens the comment field, and
        // saveButton keeps the text.
        rows.getChildAt(0).performClick();
        comment(rows.getChildAt(0)).setText("Habersiz");
        rows.getChildAt(0).findViewById(R.id.saveButton).performClick();
        // States cycle from none to Gelmedi to Geç Geldi, so one tap on row 1 gives Gelmedi and
        // two on row 2 give Geç Geldi, as the reopened list shows.
        rows.getChildAt(1).performClick();
        rows.getChildAt(2).performClick();
        rows.getChildAt(2).performClick();
        confirm(DrawerActivity.fabNewMessage);
        assertEquals(pupils.getString(R.string.successful_attendance_set), ShadowToast.getTextOfLatestToast());
        home = next(pupils);
        lesson = rows(tab(home, R.string.yoklama)).getChildAt(1);
        // Once attendance is taken, the lesson's class text turns 0xffff8b87.
        assertEquals(0xffff8b87, ((TextView) lesson.findViewById(R.id.classText)).getCurrentTextColor());
        lesson.performClick();
        rows = rows(next(home).findViewById(R.id.rv));
        assertEquals("1\nBurak Öz\nGelmedi\n2\nEce Kara\nGelmedi\n3\nSelin Acar\nGeç Geldi\n", screenText(rows));
        // The comment typed before saving comes back with the stored record.
        assertEquals("Habersiz", comment(rows.getChildAt(0)).getText().toString());
    }

    @Test
    public void aTeacherWithPermissionDeletesOneRecordAndCorrectsAnother() {
        // Seeds today's attendance for class 2 at hour 2, with pupils 1004 and 1005 marked absent.
        takenToday(2, 2, 1004, 1005);
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        rows(tab(home, R.string.yoklama)).getChildAt(1).performClick();
        Activity taken = next(home);
        // After confirmation, the long press deletes the first record and leaves one pupil.
        rows(taken.findViewById(R.id.rv)).getChildAt(0).performLongClick();
        confirm(null);
        assertEquals(taken.getString(R.string.successful_attendance_delete), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = rows(taken.findViewById(R.id.rv));
        assertEquals("1\nEce Kara\nGelmedi\n", screenText(rows));
        // One tap moves the remaining record from Gelmedi to Geç Geldi, and the reopened list
        // shows the change was stored.
        rows.getChildAt(0).performClick();
        confirm(DrawerActivity.fabNewMessage);
        home = next(taken);
        rows(tab(home, R.string.yoklama)).getChildAt(1).performClick();
        assertEquals("1\nEce Kara\nGeç Geldi\n", screenText(next(home).findViewById(R.id.rv)));
    }

    @Test
    public void aTeacherWithoutPermissionsSeesTakenAttendanceReadOnlyAndNoRegistrationReport() {
        // Class 1 at hour 2, with pupil 1001 marked absent.
        takenToday(1, 2, 1001);
        CollapsingToolbarDemo home = login("mehmet.kaya", "Mehmet2026");
        rows(tab(home, R.string.yoklama)).getChildAt(1).performClick();
        Activity taken = next(home);
        View row = rows(taken.findViewById(R.id.rv)).getChildAt(0);
        // This account lacks the permissions, so the tap leaves the status unchanged and the long
        // press is not handled.
        row.performClick();
        assertEquals("1\nElif Aydın\nGelmedi\n", screenText(row));
        assertFalse(row.performLongClick());
        assertEquals(View.GONE, DrawerActivity.fabNewMessage.getVisibility());
        View report = tab(home, R.string.kayit_rapor);
        // The server gives this account no report rows, so the tab shows the no-data text.
        assertEquals(home.getString(R.string.no_any_data) + "\n", screenText(report));
    }

    @Test
    public void aTakenListTappedBeforeItComesOrWhosePermissionCallFailsStaysReadOnly() {
        takenToday(1, 2, 1001);
        CollapsingToolbarDemo home = login("mehmet.kaya", "Mehmet2026");
        rows(tab(home, R.string.yoklama)).getChildAt(1).performClick();
        // Calls are held before the list screen is built, so the button is pressed before the list
        // and its permission answers arrive.
        List<Runnable> calls = holdCalls();
        Robolectric.buildActivity(AttendanceClassListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        DrawerActivity.fabNewMessage.performClick();
        run(calls);   // the list comes, and asks for the permissions
        // The key is broken before the held permission call runs, so that call fails, the
        // network-problem toast shows and the save button stays hidden.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 302");
        run(calls);
        assertEquals(home.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, DrawerActivity.fabNewMessage.getVisibility());
    }

    @Test
    public void theRegistrationReportShowsTotalsAndBranchesAndTogglesToLastSeason() {
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        View report = tab(home, R.string.kayit_rapor);
        // Totals come first, then one block per campus, and the campus figures add up to the
        // totals: 7 + 2 registrations make 9, and 232000 + 86000 make 318000.
        assertEquals("Günlük\nToplam Kayıt\nGünlük Kayıt\nToplam Ciro\nGünlük Ciro\nNet Kayıt\n9\n2\n318000.00\n86000.00\n8\n"
                + "Merkez Kampüs\nToplam Kayıt\n7\nGünlük Kayıt\n0\nToplam Ciro\n232000.00\nGünlük Ciro\n.00\nNet Kayıt\n6\n"
                + "Kuzey Kampüs\nToplam Kayıt\n2\nGünlük Kayıt\n2\nToplam Ciro\n86000.00\nGünlük Ciro\n86000.00\nNet Kayıt\n2\n",
                screenText(report));
        // The floating button switches the report to last season's comparison.
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals("Geçen Sezon\nGeçen Yıl Kayıt\nBu Yıl Kayıt\nBu Yıl Ciro\nGeçen Yıl Ciro\n4\n9\n318000.0\n131000.00\n"
                + "Merkez Kampüs\nGeçen Yıl Kayıt\n3\nBu Yıl Kayıt\n7\nBu Yıl Ciro\n232000.0\nGeçen Yıl Ciro\n96000.00\n"
                + "Kuzey Kampüs\nGeçen Yıl Kayıt\n1\nBu Yıl Kayıt\n2\nBu Yıl Ciro\n86000.0\nGeçen Yıl Ciro\n35000.00\n",
                screenText(report));
        // A second press switches back to the daily view.
        DrawerActivity.fabNewMessage.performClick();
        assertEquals("Günlük", ((TextView) report.findViewById(R.id.headerText)).getText());
    }

    @Test
    public void lateHomeworkShowsGivenDateAndDeadlineAndOpensTheClassList() {
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        // Row 0 is the Sayılar homework, given three days ago and due yesterday, so its duration
        // text is 0xffff8b87.
        View homework = rows(tab(home, R.string.homework_control)).getChildAt(0);
        assertEquals("9. Sınıf A Şubesi\n" + day(-3) + "\n" + day(-1) + "\nSayılar\nSayılar testi, sayfa 40-42.\n",
                screenText(homework));
        assertEquals(0xffff8b87, ((TextView) homework.findViewById(R.id.durationTextView)).getCurrentTextColor());
        homework.performClick();
        assertEquals("1\nCan Yıldız\nKontrol Edilmedi\n2\nDeniz Şimşek\nKontrol Edilmedi\n3\nElif Aydın\nKontrol Edilmedi\n",
                screenText(next(home).findViewById(R.id.rv)));
    }

    @Test
    public void todaysDutyShowsTheSeededPlaceAndTime() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so weekday goes from 0 (Sunday) to 6 (Saturday)
        // and indexes places.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String[] places = {"Kütüphane", "Bahçe", "Kantin", "Koridor 1", "Bahçe", "Giriş Kapısı", "Yemekhane"};
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        // In that range only 0 and 6 divide by 6, so on Sunday and Saturday the 10:20 slot is
        // expected.
        assertEquals((weekday % 6 == 0 ? "10:20-11:00" : "09:20-10:00") + "\n" + places[weekday] + "\n",
                screenText(rows(tab(home, R.string.nobetler))));
    }

    @Test
    public void todaysEtudeHoursOpenTheHoursPupils() {
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        RecyclerView hours = rows(tab(home, R.string.etud));
        assertEquals("1\n15:30-16:10\nKümeler\nD-101\n2\n40\n2\n16:20-16:40\nSayılar\nD-102\n2\n20\n", screenText(hours));
        // Row 0 opens the 15:30 hour's two pupils.
        hours.getChildAt(0).performClick();
        assertEquals("1\nDeniz Şimşek\n9-A\n15:30-16:10\nKontrol Edilmedi\n2\nElif Aydın\n9-A\n15:30-16:10\nKontrol Edilmedi\n",
                screenText(next(home).findViewById(R.id.rv)));
    }

    @Test
    public void tabsTurnedAwayFromBeforeTheirAnswersArriveLeaveTheHomeScreenRunning() {
        // With duty and homework links emptied, those tabs have no rows.
        server.execute("DELETE FROM nobet");
        server.execute("DELETE FROM odev_ogrenci");
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        // Jumping to page 4 and straight back leaves tabs whose requests are still under way.
        // idle() then delivers their answers after the pages were left, and the home screen must
        // still show the duty tab.
        CollapsingToolbarDemo.mViewPager.setCurrentItem(4, false);
        CollapsingToolbarDemo.mViewPager.setCurrentItem(0, false);
        idle();
        assertEquals(home.getString(R.string.no_any_data) + "\n", screenText(tab(home, R.string.nobetler)));
    }

    /** The page of the home tab with that title, reached by a swipe from the tab before it, as a user does. */
    private static View tab(CollapsingToolbarDemo home, int title) {
        ViewPager pager = CollapsingToolbarDemo.mViewPager;
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
        // Titles are compared upper-cased, the way the tab strip holds them.
        int i = 0;
        while (!tabs.getPageTitle(i).equals(home.getString(title).toUpperCase())) i++;
        // Starting one page before the target means it is reached by a drag, so the page loads the
        // way it does for a user.
        pager.setCurrentItem(i - 1, false);
        idle();
        pager.beginFakeDrag();
        // A 300-pixel leftward fake drag heads for the next page, and endFakeDrag lets the pager
        // settle onto it.
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        // Fifty 20 ms looper steps, about one second, each followed by computeScroll, play the
        // settle scroll to its end, because Robolectric draws no frames.
        for (int frame = 0; frame < 50; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        idle();
        return tabs.getItem(i).getView();
    }

    /** A pupil row's comment field, opened with its pencil. */
    private static EditText comment(View row) {
        row.findViewById(R.id.detailButton).performClick();
        return (EditText) row.findViewById(R.id.editText);
    }

    private static RecyclerView rows(View page) {
        return (RecyclerView) page.findViewById(R.id.rv);
    }

    /** Attendance taken today in the lesson of class sinif at hour saat, with the pupils given absent. */
    private static void takenToday(int sinif, int saat, int... pupils) {
        // Shared clause for the lesson of that class and hour on today's weekday. MOD(ISO day, 7)
        // turns ISO Sunday 7 into 0, so gun runs from 0 for Sunday to 6 for Saturday.
        String lesson = " FROM ders_prog WHERE sinif = ? AND saatNo = ? AND gun = MOD(ISO_DAY_OF_WEEK(CURRENT_DATE), 7)";
        for (int pupil : pupils) {
            // One absence row of tur 1 per pupil, linked to the lesson's kimlik and stamped now.
            server.execute("INSERT INTO yoklama(ogrenci, dersProg, tarih, tur, sezon) SELECT ?, kimlik, LOCALTIMESTAMP, 1, 2026"
                    + lesson, pupil, sinif, saat);
        }
        // Records the lesson itself as taken today.
        server.execute("INSERT INTO yoklama_ders SELECT kimlik, CURRENT_DATE" + lesson, sinif, saat);
    }

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        // Negative offsets give past dates, for example day(-3) for a homework given three days
        // ago.
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
    }
}
