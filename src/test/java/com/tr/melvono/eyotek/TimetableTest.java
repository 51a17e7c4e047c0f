/*
 * Logs in as a pupil and as a teacher, opens the timetable or duty menu from the home screen, and
 * reads a day page's rows as text: start time, end time, subject or place, then the person, one
 * per line.
 */
package com.tr.melvono.eyotek;

import android.support.v7.widget.RecyclerView;

import com.tr.melvono.eyotek.TimeTable.TimeTableMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The weekly timetable (tabs Monday to Sunday) and the staff duty schedule. */
public class TimetableTest extends AppTestBase {

    @Test
    public void aPupilsMondayShowsTheWeekdayHoursAndSaturdayTheWeekendHours() {
        TimeTableMain timetable = openMenu(login("1001", "Veli1001"), R.string.ders_programi);
        assertEquals(7, timetable.mViewPager.getAdapter().getCount());
        assertTrue(firstRow(timetable, 0).startsWith("08:30\n09:10\nMatematik\nAyşe Yılmaz\n"));
        // Index 5 is Saturday, whose first hour starts at 09:30, where Monday's (index 0) starts
        // at 08:30.
        assertTrue(firstRow(timetable, 5).startsWith("09:30\n10:10\n"));
    }

    @Test
    public void aTeachersDutyScheduleShowsTheDutiesAndAFreeDayItsOwnText() {
        // Deletes one of this teacher's duties (ikNo 11, gun 2) before the screen opens, so a day
        // has none; page 1 is then expected to hold only the free-day text.
        server.execute("DELETE FROM nobet WHERE ikNo = 11 AND gun = 2");
        TimeTableMain duties = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.nobetler);
        assertTrue(screenText(duties.findViewById(R.id.toolbarTitle)).startsWith(duties.getString(R.string.nobetler)));
        assertEquals("09:20\n10:00\nBahçe\nAyşe Yılmaz\n", firstRow(duties, 0));
        assertEquals(duties.getString(R.string.no_nobet) + "\n", screenText(page(duties, 1)));
    }

    /**
     * getChildAt(0) gives the top row the RecyclerView has laid out, so the page's list must
     * already be laid out when this is called.
     */
    private static String firstRow(TimeTableMain timetable, int day) {
        return screenText(((RecyclerView) page(timetable, day).findViewById(R.id.rv)).getChildAt(0));
    }
}
