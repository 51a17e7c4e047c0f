/*
 * Robolectric tests in which a staff account records something for pupils (one night's sleep
 * state, how much of each dish at a meal was eaten, etude attendance), and the same device then
 * adds a parent account to see the result. Each flow goes from a sitting or class list to a pupil
 * list, where taps cycle a state per row, and then to saving with the shared floating button.
 * Server rows are seeded or changed with server.execute to set up each case, and paged screens are
 * read through their activities' static ViewPagers.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tr.melvono.eyotek.Etude.EtudeMain;
import com.tr.melvono.eyotek.Etude.EtudeStaff.EtudeAbsentActivity;
import com.tr.melvono.eyotek.Etude.EtudeStaff.EtudeStaffAbsentMain;
import com.tr.melvono.eyotek.Homework.staffHw.StaffHomeworkApproveActivity;
import com.tr.melvono.eyotek.Meals.MealsMainActivity;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** What staff record for the pupils (dormitory sleep, meals, etude attendance) and what the parents then see. */
public class StaffRecordsTest extends AppTestBase {

    @Test
    public void tonightsSleepStateRecordedByStaffHeadsTheParentsSleepReport() {
        // A sleep state already stored today for pupil 1002 shows on the list as Uyumadı before
        // any tap.
        server.execute("INSERT INTO uyku VALUES (1002, CURRENT_DATE, 3)");
        Activity classes = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.sleep_absenteesm);
        RecyclerView rows = rows(classes);
        assertEquals("10-B 10. Sınıf B Şubesi\n9-A 9. Sınıf A Şubesi\n", screenText(rows));
        // Long press on a class row is not handled here; performLongClick returns false.
        assertFalse(rows.getChildAt(1).performLongClick());
        Activity pupils = open(classes, "9-A");
        assertEquals("1\nCan Yıldız\nUyumadı\n2\nElif Aydın\nGirilmedi\n", screenText(rows(pupils)));
        // Taps move each row's state on: one tap takes row 0 from Uyumadı to Bugün Yok, and two
        // taps take row 1 from Girilmedi to Az Uyudu.
        for (int tap : new int[]{0, 1, 1}) rows(pupils).getChildAt(tap).performClick();
        assertEquals("1\nCan Yıldız\nBugün Yok\n2\nElif Aydın\nAz Uyudu\n", screenText(rows(pupils)));
        confirm(DrawerActivity.fabNewMessage);
        assertEquals(pupils.getString(R.string.successful_attendance_set), ShadowToast.getTextOfLatestToast());
        // Pupil 1001 is row 1, so that parent's sleep report starts with tonight's Az Uyudu entry.
        Activity sleep = openMenu(asParent(next(pupils), "1001"), R.string.uyku);
        View tonight = rows(sleep).getChildAt(0);
        assertEquals("Az Uyudu\n" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " 22:00\n", screenText(tonight));
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.sleep_less, shadowOf(((ImageView) tonight.findViewById(R.id.statusImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTeacherWithoutTheDormitoryPermissionGetsNoClasses() {
        Activity classes = openMenu(login("mehmet.kaya", "Mehmet2026"), R.string.sleep_absenteesm);
        // With no classes, the list shows only the no-data text.
        assertEquals(classes.getString(R.string.no_any_data) + "\n", screenText(classes.findViewById(R.id.activityContent)));
    }

    @Test
    public void whatAPupilAteAtBreakfastShowsOnTheParentsMealPage() {
        Activity sittings = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.ogun_select);
        assertEquals("Kahvaltı\nÖğle Yemeği\nAkşam Yemeği\n", screenText(rows(sittings)));
        Activity classes = open(sittings, "Kahvaltı");
        assertFalse(rows(classes).getChildAt(1).performLongClick());
        Activity pupils = open(classes, "9-A");
        assertEquals("1\nCan Yıldız\n2\nDeniz Şimşek\n3\nElif Aydın\n", screenText(rows(pupils)));
        // nothing recorded yet for Deniz: every dish starts as eaten
        Activity dishes = open(pupils, "Deniz");
        assertEquals("1\nBeyaz Peynir\nHepsini Yedi\n2\nZeytin\nHepsini Yedi\n3\nHaşlanmış Yumurta\nHepsini Yedi\n",
                screenText(rows(dishes)));
        // One tap on dish 1 and two on dish 2 move them off the eaten default, while dish 0 is
        // left as it is.
        rows(dishes).getChildAt(1).performClick();
        rows(dishes).getChildAt(2).performClick();
        rows(dishes).getChildAt(2).performClick();
        confirm(DrawerActivity.fabNewMessage);
        next(dishes);
        // The pupil tapped in the list is 1003, and the parent's meal page marks the three dishes
        // by icon, in the same order.
        MealsMainActivity meals = openMenu(asParent(pupils, "1003"), R.string.yemek);
        RecyclerView menu = allRows(shown(MealsMainActivity.mViewPager));
        int[] apples = {R.drawable.apple_eaten, R.drawable.apple_whole, R.drawable.circle};
        for (int i = 0; i < 3; i++) {
            ImageView apple = (ImageView) menu.getChildAt(i).findViewById(R.id.drumImage);
            assertEquals(apples[i], shadowOf(apple.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void etudeHoursAreBrowsedByArrowAndDatePickerAndAnEmptyDaySaysSo() {
        EtudeStaffAbsentMain etude = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.etud);
        assertEquals(etude.getString(R.string.etud) + " ", ((TextView) etude.findViewById(R.id.toolbarTitle)).getText());
        // Today has two etude hours; the left arrow steps back one day, which has one hour.
        assertEquals("1\n15:30-16:10\nKümeler\nD-101\n2\n40\n2\n16:20-16:40\nSayılar\nD-102\n2\n20\n", screenText(allRows(day(etude))));
        day(etude).findViewById(R.id.leftButton).performClick();
        assertEquals("1\n15:30-16:10\nDenklemler\nD-101\n3\n40\n", screenText(allRows(day(etude))));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The date picker jumps straight to tomorrow, and the page header shows the date as
        // MMM-dd.
        DrawerActivity.fabCalendar.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("MMM-dd").format(tomorrow.getTime()) + "\n1\n15:30-16:10\nFonksiyonlar\nD-101\n1\n40\n",
                screenText(day(etude)));
        // Stepping right from tomorrow reaches a day with no hours, whose header shows the no-data
        // text.
        day(etude).findViewById(R.id.rightButton).performClick();
        assertEquals(etude.getString(R.string.no_any_data), ((TextView) day(etude).findViewById(R.id.headerText)).getText());
    }

    @Test
    public void etudeAttendanceReachesTheParentAndTheAbsenteesGoOnToHomeworkInTheirOwnClass() {
        server.execute("INSERT INTO etut_ogrenci(etut, ogrenci) VALUES (3, 1001)");
        // left by an earlier homework run for a class of one pupil
        StaffHomeworkApproveActivity.isUnCheckeds = new boolean[1];
        EtudeStaffAbsentMain etude = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.etud);
        allRows(day(etude)).getChildAt(1).performClick();
        Activity pupils = next(etude);
        RecyclerView rows = rows(pupils);
        assertEquals("1\nBurak Öz\n10-B\n16:20-16:40\nKontrol Edilmedi\n2\nCan Yıldız\n9-A\n16:20-16:40\nKontrol Edilmedi\n"
                + "3\nElif Aydın\n9-A\n16:20-16:40\nKontrol Edilmedi\n", screenText(rows));
        // Row 0 is tapped once and rows 1 and 2 twice each. The two 9-A rows end up as the
        // absentees who go on to homework, which the stored ids 1001,1002 confirm.
        for (int tap : new int[]{0, 1, 1, 2, 2}) rows.getChildAt(tap).performClick();
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(pupils.getString(R.string.successful_etud_update_msg), ShadowToast.getTextOfLatestToast());
        // After the save, answering the dialog leads to the homework topic screen for the
        // absentees.
        confirm(null);
        Activity subject = next(pupils);
        // Devre follows the absentees' own class, 9-A, not the etude's class mix.
        assertEquals("9.Snf", ((Spinner) subject.findViewById(R.id.devreSpinner)).getSelectedItem());
        DrawerActivity.fabNewMessage.performClick();
        Activity approve = next(subject);
        // The count is 2 although isUnCheckeds was left with one entry, so the stale static array
        // is replaced for this selection.
        assertEquals("2", ((TextView) approve.findViewById(R.id.studentText)).getText());
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals("1001,1002", server.query("SELECT LISTAGG(ogrenci, ',') WITHIN GROUP (ORDER BY ogrenci) "
                + "FROM odev_ogrenci WHERE odev = (SELECT MAX(kimlik) FROM odev)"));
        EtudeMain missed = openMenu(asParent(pupils, "1002"), R.string.etud);
        // Page 2 of the parent's etude screen lists missed hours, and the Sayılar hour heads it.
        assertEquals("Sayılar", ((TextView) allRows(page(missed, 2)).getChildAt(0).findViewById(R.id.subjectTextView)).getText());
    }

    @Test
    public void anEtudeListConfirmedBeforeItComesSendsNothing() {
        EtudeStaffAbsentMain etude = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.etud);
        allRows(day(etude)).getChildAt(1).performClick();
        // Calls are held, the pupil screen is built by hand and its button pressed before any
        // answer arrives. Running the calls afterwards must show neither the error toast nor the
        // success toast.
        List<Runnable> calls = holdCalls();
        Robolectric.buildActivity(EtudeAbsentActivity.class, shadowOf(etude).getNextStartedActivity()).setup();
        DrawerActivity.fabNewMessage.performClick();
        run(calls);
        for (int answer : new int[] {R.string.internet_problem_msg, R.string.successful_etud_update_msg}) {
            assertFalse(ShadowToast.showedToast(etude.getString(answer)));
        }
    }

    /** The etude screen's day page now shown. */
    private static View day(EtudeStaffAbsentMain etude) {
        idle();
        // The pager is a static field, so this reads whichever etude screen last set it.
        return shown(EtudeStaffAbsentMain.mViewPager);
    }

    /** The page a day pager shows. */
    private static View shown(ViewPager pager) {
        // For fragment pager adapters, instantiateItem returns the page's existing fragment, so
        // this is the view on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static RecyclerView rows(Activity screen) {
        return allRows(screen.findViewById(R.id.activityContent));
    }

    /** The parent's account added from the account list (drawer, "+"), as a staff member's phone would; its home. */
    private static Activity asParent(Activity from, String userNo) {
        // The account list's add button opens the sign-in screen, which is given the parent's
        // number and its seeded credentials.
        Activity list = openMenu(from, R.string.users);
        list.findViewById(R.id.addUser).performClick();
        return signIn(next(list), userNo, "Veli" + userNo);
    }
}
