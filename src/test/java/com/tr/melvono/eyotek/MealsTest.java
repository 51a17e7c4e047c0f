/*
 * Checks the meal screen: today's page with its dishes and eaten mark, the arrows moving a day
 * forward and back, and days swiped past while their menus are still loading. Pages are reached
 * through the pager's adapter. The server's menu rows are deleted to make days without data.
 */
package com.tr.melvono.eyotek;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.tr.melvono.eyotek.Meals.MealsMainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily meal menu: one page a day from today, moved by the arrows (a swipe sets the same page). */
public class MealsTest extends AppTestBase {

    @Test
    public void todaysPageShowsTheDishesAndWhatWasEatenAndTheArrowsMoveToAnEmptyDayAndBack() {
        // Tomorrow's menu is removed so that the right arrow leads to a day with no data.
        server.execute("DELETE FROM menu WHERE tarih = CURRENT_DATE + 1");
        MealsMainActivity meals = openMenu(login("1001", "Veli1001"), R.string.yemek);
        Calendar day = Calendar.getInstance();
        String today = screenText(page().getView());
        // Each page starts with its date in MMM-dd form in the default locale, followed by the
        // dishes.
        assertTrue(today, today.startsWith(new SimpleDateFormat("MMM-dd").format(day.getTime()) + "\nBeyaz Peynir\nKahvaltı\n"));
        // the pupil's breakfast cheese today is recorded as eaten (drum 2)
        ImageView eaten = (ImageView) ((RecyclerView) page().getView().findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.drumImage);
        // getCreatedFromResId tells which drawable the row set, here apple_eaten.
        assertEquals(R.drawable.apple_eaten, shadowOf(eaten.getDrawable()).getCreatedFromResId());

        // The arrows sit on the page's own view, so page() is read again after each move to reach
        // the new day.
        page().getView().findViewById(R.id.rightButton).performClick();
        idle();
        day.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("MMM-dd").format(day.getTime()) + "\n" + meals.getString(R.string.no_any_data) + "\n",
                screenText(page().getView()));
        page().getView().findViewById(R.id.leftButton).performClick();
        idle();
        // Back on today, the page must read exactly as it did before the move.
        assertEquals(today, screenText(page().getView()));
    }

    @Test
    public void daysSwipedPastBeforeTheirMenuArrivesLeaveTheScreenWorking() {
        server.execute("DELETE FROM menu");
        MealsMainActivity meals = openMenu(login("1001", "Veli1001"), R.string.yemek);
        ViewPager pager = MealsMainActivity.mViewPager;
        int today = pager.getCurrentItem();
        // Two jumps without idling leave the requests for the skipped days to answer pages that
        // are no longer current.
        pager.setCurrentItem(today + 2, false);
        pager.setCurrentItem(today + 6, false);
        idle();
        // With every menu deleted, the page six days on ends with the no_any_data text.
        assertTrue(screenText(page().getView()).endsWith(meals.getString(R.string.no_any_data) + "\n"));
    }

    private static Fragment page() {
        ViewPager pager = MealsMainActivity.mViewPager;
        // instantiateItem is asked for the current position; the tests read the fragment it gives
        // as the page shown, with its view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }
}
