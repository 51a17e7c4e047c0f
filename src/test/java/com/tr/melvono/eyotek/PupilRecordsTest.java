/*
 * Tests for a pupil's record screens: homework, etude, attendance, activities and payments, each
 * with tabs or a list, plus the pie chart that the screen's FAB opens. list() gets a tab's
 * RecyclerView with all rows. text() reads a field from a row, or from the first row of a list.
 * assertPie checks a chart by drawing it onto a recording Canvas instead of the screen, comparing
 * slice angles, slice and legend colours, and written text against the expected counts. Several
 * tests change server rows or hold back calls to drive empty, refused or interrupted loads.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pupil's records seen by the parent or the pupil: homework, etude, attendance, activities, fees and their charts. */
public class PupilRecordsTest extends AppTestBase {

    @Test
    public void homeworkTabsListTheirPeriodAndAFileOpensFromItsRow() {
        DrawerActivity screen = openMenu(login("1001", "Veli1001"), R.string.odev);
        // Tab 0 has two rows; only the first has a file, so only its download button is shown.
        RecyclerView today = list(screen, 0);
        assertEquals(2, today.getAdapter().getItemCount());
        View withFile = today.getChildAt(0);
        assertTrue(screenText(withFile).contains("Paragraf"));
        assertEquals(View.GONE, today.getChildAt(1).findViewById(R.id.downloadButton).getVisibility());
        withFile.findViewById(R.id.downloadButton).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download opens a view intent for the homework photo with id 5.
        assertTrue(open.getDataString().contains("/api/Files/HomeworkPhoto?id=5"));
        assertEquals(4, list(screen, 1).getAdapter().getItemCount());
        assertTrue(screenText(list(screen, 2)).contains("Eksik Yaptı"));
        assertEquals(5, list(screen, 3).getAdapter().getItemCount());
    }

    @Test
    public void etudeTabsListWaitingAttendedAndMissedLessons() {
        DrawerActivity screen = openMenu(login("2001", "Ogrenci2001"), R.string.etud);
        assertEquals("Fonksiyonlar", text(list(screen, 0), R.id.subjectTextView));
        assertEquals("Kontrol Edilmedi", text(list(screen, 0), R.id.drmTextView));
        assertEquals("Katıldı", text(list(screen, 1), R.id.drmTextView));
        assertEquals("Paragraf", text(list(screen, 2), R.id.subjectTextView));
        assertEquals("Gelmedi", text(list(screen, 2), R.id.drmTextView));
    }

    @Test
    public void attendanceTabsListEachKindOfRecord() {
        DrawerActivity screen = openMenu(login("1001", "Veli1001"), R.string.yoklama);
        assertEquals(4, list(screen, 0).getAdapter().getItemCount());
        String[] labels = {"Devamsız", "Geç Geldi", "İzinli", "Raporlu"};
        // Tabs 1 to 4 each hold a single kind of record. Each tab's first row must show its label
        // in the order of the labels array.
        for (int tab = 1; tab <= 4; tab++) assertEquals(labels[tab - 1], text(list(screen, tab), R.id.drmTextView));
        assertEquals(2, list(screen, 2).getAdapter().getItemCount());
    }

    @Test
    public void activityTabsListNotesByPeriodAndAnEmptyTabSaysSo() {
        // Deleting the chess notes empties tab 0, which then shows the no-data text while the
        // other tabs keep their notes.
        server.execute("DELETE FROM etkinlik WHERE nota LIKE 'Okul satranç%'");
        CollapsingToolbarDemo home = login("2001", "Ogrenci2001");
        // A student's side menu has no payment entry.
        assertFalse(screenText(home.findViewById(R.id.leftMenu)).contains(home.getString(R.string.odeme)));
        DrawerActivity screen = openMenu(home, R.string.faaliyet);
        assertEquals(0, list(screen, 0).getAdapter().getItemCount());
        assertTrue(screenText(page(screen, 0)).contains(screen.getString(R.string.no_any_data)));
        assertEquals("Bilim fuarında projesini sundu.", text(list(screen, 1), R.id.noteTextView));
        assertEquals(2, list(screen, 2).getAdapter().getItemCount());
    }

    @Test
    public void anActivityTabLeftBeforeItsNotesArriveLeavesTheScreenWorking() {
        // With no notes at all, the screen switches to tab 2 and straight back before anything
        // arrives. Tab 0 must still show the no-data text.
        server.execute("DELETE FROM etkinlik");
        DrawerActivity screen = openMenu(login("2001", "Ogrenci2001"), R.string.faaliyet);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        assertTrue(screenText(page(screen, 0)).contains(screen.getString(R.string.no_any_data)));
    }

    @Test
    public void paymentListsInstalmentsWithPaidAndOverdueAmounts() {
        DrawerActivity screen = openMenu(login("1001", "Veli1001"), R.string.odeme);
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv);
        laidOut(rv);
        // The list has nine instalments. Row 0 is paid: it shows 4500.00 collected, and its debt
        // is in black.
        assertEquals(9, rv.getAdapter().getItemCount());
        TextView paidDebt = (TextView) rv.getChildAt(0).findViewById(R.id.debtTextView);
        assertEquals("4500.00", text(rv.getChildAt(0), R.id.gotsumTextView));
        assertEquals(Color.BLACK, paidDebt.getCurrentTextColor());
        TextView overdue = (TextView) rv.getChildAt(3).findViewById(R.id.debtTextView);
        assertEquals("4500.00", overdue.getText().toString());
        // Row 3 is overdue: nothing has been collected, shown as ".00", and its 4500.00 debt is in
        // red.
        assertEquals(".00", text(rv.getChildAt(3), R.id.gotsumTextView));
        assertEquals(Color.RED, overdue.getCurrentTextColor());
    }

    @Test
    public void eachChartFabDrawsTheAccountsCounts() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        // Each screen's chart is checked against that account's seeded counts. For example,
        // homework 4 and 1 gives sweeps of 288 and 72 degrees.
        assertPie(openMenu(home, R.string.odev), R.string.homework_chart, new String[] {"Kontrol Edilmedi", "Eksik Yaptı"}, 4, 1);
        assertPie(openMenu(home, R.string.etud), R.string.etude_chart, new String[] {"Bekleyen", "Katıldı", "Katılmadı"}, 2, 1, 1);
        assertPie(openMenu(home, R.string.yoklama), R.string.attendance_chart,
                new String[] {"Devamsız", "Geç Geldi", "İzinli", "Raporlu"}, 1, 2, 1, 1);
        // The payment slices are the shares of 38500 + 13500 = 52000, which gives sweeps of about
        // 266.54 and 93.46 degrees.
        assertPie(openMenu(home, R.string.odeme), R.string.payment_chart, new String[] {"Toplam", "Ödenen"}, 38500, 13500);
    }

    @Test
    public void aRefusedCallToastsAndLeavesTheTabsEmpty() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        // The key is zeroed after login, so the etude screen's calls are refused: it shows a
        // toast, an empty tab and a chart with no slices.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 1001");
        DrawerActivity screen = openMenu(home, R.string.etud);
        assertEquals(screen.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(page(screen, 0)).contains(screen.getString(R.string.no_any_data)));
        assertPie(screen, R.string.etude_chart, new String[0]);
    }

    @Test
    public void homeworkAttendanceAndEtudeScreensLeftBeforeTheirListsComeStayQuiet() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        for (int title : new int[] {R.string.odev, R.string.yoklama, R.string.etud}) {
            Activity screen = openMenu(home, title);
            List<Runnable> calls = holdCalls();
            // A second copy of the screen is taken from setup to destroy while its calls are held
            // back. The calls are released only afterwards, so answers arrive for a screen that is
            // gone, and the test passes if nothing throws.
            Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().pause().stop().destroy();
            run(calls);
        }
    }

    /**
     * The chart FAB opens the pie titled title, whose slices have the shares of counts with each count written on
     * it, and whose legend writes each label beside a square in its slice's colour.
     */
    private static void assertPie(Activity screen, int title, String[] labels, float... counts) {
        // The FAB is read from a static field, so this clicks the button of the screen opened just
        // before assertPie is called.
        DrawerActivity.fabNewMessage.performClick();
        AppCompatActivity pie = next(screen);
        assertEquals(pie.getString(title), pie.getSupportActionBar().getTitle());
        final List<Float> sweeps = new ArrayList<>();
        final List<Integer> arcColours = new ArrayList<>(), squareColours = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        ((ViewGroup) pie.findViewById(android.R.id.content)).getChildAt(0).draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                sweeps.add(sweep);
                arcColours.add(paint.getColor());
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                squareColours.add(paint.getColor());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertEquals(counts.length, sweeps.size());
        // The legend squares must have the same colours, in the same order, as the slices.
        assertEquals(arcColours, squareColours);
        float total = 0;
        for (float n : counts) total += n;
        // The recorded text must be the labels in order, followed by each count as a whole number.
        // For example, {"Bekleyen","Katıldı","Katılmadı"} then "2","1","1". With no counts the
        // total stays 0, the loop never runs, and neither slices nor text are expected.
        List<String> written = new ArrayList<>(Arrays.asList(labels));
        for (int i = 0; i < counts.length; i++) {
            // Each sweep is 360 × count / total, allowing 0.01 degrees of rounding.
            assertEquals(360 * counts[i] / total, sweeps.get(i), 0.01);
            written.add(String.valueOf((int) counts[i]));
        }
        assertEquals(written, texts);
    }

    private static RecyclerView list(DrawerActivity screen, int tab) {
        return allRows(page(screen, tab));
    }

    /** The text of the view id in the first row of the list, or in the row given. */
    private static String text(View rowOrList, int id) {
        // When a RecyclerView is passed, its first laid-out child is used, so that list must
        // already have rows.
        View row = rowOrList instanceof RecyclerView ? ((RecyclerView) rowOrList).getChildAt(0) : rowOrList;
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
