/*
 * Tests for the parent and student information pages, each reached from the side menu after
 * logging in. The checks compare the on-screen text of a row or a content view with seeded server
 * data. Dates are built from the device clock where the seed data is relative to it. Some tests
 * change a server row before opening the page so that a specific display case is exercised.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent and student pages: sleep report, school bus, bulletins, infirmary visits, counsellor remarks. */
public class PupilPagesTest extends AppTestBase {

    @Test
    public void theSleepReportListsEachNightsStateWithItsIcon() {
        Activity sleep = openMenu(login("1001", "Veli1001"), R.string.uyku);
        // The night shown is yesterday at 22:00, so the expected date is built as today minus one
        // day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        View night = row(sleep, 0);
        assertEquals("Uyumadı\n" + new SimpleDateFormat("dd.MM.yyyy").format(yesterday.getTime()) + " 22:00\n", screenText(night));
        ImageView icon = (ImageView) night.findViewById(R.id.statusImageView);
        // The status icon is checked by the drawable resource it was created from, not by its
        // pixels.
        assertEquals(R.drawable.not_slept, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theBusPageShowsFirmDriverAndPhonesDialsTheDriverAndHidesAShortNumbersButton() {
        // The hostess phone is set to an empty string before the page opens, so that phone's
        // button must be hidden.
        server.execute("UPDATE servis SET hostesTel = '' WHERE kimlik = 1");
        Activity bus = openMenu(login("1001", "Veli1001"), R.string.servis);
        assertEquals("Özgür Turizm\n34 ABC 123\nAli Şahin\n5321234567\nNermin Aksoy\nOğuz Özgür\n5301112233\n",
                screenText(bus.findViewById(R.id.activityContent)));
        assertEquals(View.GONE, bus.findViewById(R.id.phoneHostessImage).getVisibility());
        bus.findViewById(R.id.phoneImage).performClick();
        Intent dial = shadowOf(bus).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent puts a leading 0 before the stored number. For example, 5321234567
        // becomes tel:05321234567.
        assertEquals("tel:05321234567", dial.getDataString());
    }

    @Test
    public void aPupilWithoutABusSeesThatThereIsNone() {
        // Account 1003's pupil has no bus, so only the no_service_data text is shown.
        Activity bus = openMenu(login("1003", "Veli1003"), R.string.servis);
        assertEquals(bus.getString(R.string.no_service_data) + "\n", screenText(bus.findViewById(R.id.activityContent)));
    }

    @Test
    public void theBulletinsAreListedAndATapOpensTheBulletinsLink() {
        Activity bulletins = openMenu(login("1001", "Veli1001"), R.string.bultenler);
        assertEquals("9-A Dönem Gelişim Raporu\nGelişim Raporu\n1. Dönem\n", screenText(row(bulletins, 0)));
        row(bulletins, 0).performClick();
        idle();
        // The link is started from the application context, so the application's shadow has the
        // intent rather than the activity's.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The URL is made from the server address and the bulletin's id, which is 2 here.
        assertEquals("http://" + address() + "/api/Files/Bulletin?id=2", link.getDataString());
    }

    @Test
    public void theInfirmaryVisitsAreListed() {
        Activity infirmary = openMenu(login("1001", "Veli1001"), R.string.revir);
        String visit = screenText(row(infirmary, 0));
        // Only the end of the text is compared, because the date before 10:20 is not fixed.
        assertTrue(visit, visit.endsWith(" 10:20\nTaburcu\nBaş ağrısı\nİlaç verildi\nDinlendirildi, derse döndü.\n"));
        assertEquals(2, ((RecyclerView) infirmary.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void aStudentSeesTheCounsellorsRemarksButNotThoseForTheParent() {
        Activity remarks = openMenu(login("2001", "Ogrenci2001"), R.string.rehber_ogretmen_gorus);
        String shown = screenText(remarks.findViewById(R.id.rv));
        assertTrue(shown, shown.contains("11:30\nDerslere katılımı çok iyi, sınav kaygısı üzerine görüştük.\n"));
        // A remark meant only for the parent must not appear for the student.
        assertFalse(shown, shown.contains("meslek seçimi"));
    }

    /**
     * This reads laid-out children without laying the list out, so it is only used on lists that
     * already have their rows.
     */
    private static View row(Activity screen, int index) {
        return ((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(index);
    }
}
