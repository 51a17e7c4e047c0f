/*
 * Drives the driver's tour screens against the test server: it logs in as the driver, opens the
 * tour list from the drawer, opens a tour's pupil list, and then checks what reaches the server
 * tables (konum, yaklasma, sefer, tur_ogrenci) after taps, drags and simulated GPS fixes. The
 * start/finish button is reached through the static DrawerActivity.fabNewMessage, so each test
 * opens the screen it means to drive before pressing or checking it. The helpers moveBus, drag,
 * openTour and list feed input and read the pupil list, and idle() follows each action before
 * anything is asserted. Setting userKey to 0 for userNo 303 makes the driver's server calls fail,
 * and setting it back to 562718 lets them through again.
 */
package com.tr.melvono.eyotek;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.Service.driverService.StudentListinRouteActivity;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's bus tours: today's tours, the pick-up order, running a tour, and the pupils placed on the map. */
public class TransportTest extends AppTestBase {

    @Test
    public void driverSeesTodaysToursFromTheDrawer() {
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        assertEquals("07:00\n08:15\n16:30\n17:45\n", screenText(tours.findViewById(R.id.rv)));
    }

    @Test
    public void aDraggedPupilOrderIsSavedAndComesBack() {
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        DrawerActivity tour = openTour(tours, 1);
        assertEquals("Can Yıldız\nEce Kara\nElif Aydın\n", screenText(list(tour)));
        // Before an order is saved the start button is hidden; after saving, the reopened tour
        // shows it (checked below).
        assertEquals(View.GONE, DrawerActivity.fabNewMessage.getVisibility());
        // Dragging row 0 onto row 1 swaps the first two pupils; toolbarButton then sends the new
        // order to the server.
        drag(list(tour), 0, 1);
        tour.findViewById(R.id.toolbarButton).performClick();
        idle();
        assertEquals(tour.getString(R.string.update_order_successful), ShadowToast.getTextOfLatestToast());
        // Reopening reads the order back, so a change made only in the view would fail here.
        DrawerActivity again = openTour(tours, 1);
        assertEquals("Ece Kara\nCan Yıldız\nElif Aydın\n", screenText(list(again)));
        assertEquals(View.VISIBLE, DrawerActivity.fabNewMessage.getVisibility());
    }

    @Test
    public void aTourRunsWithItsPositionsAndBusAttendanceUntilItIsFinished() {
        // Location is granted before the tour opens, so the started tour can take fixes at once;
        // the later test grants it only after the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        DrawerActivity tour = openTour(tours, 0);
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(tour.getString(R.string.route_started), ShadowToast.getTextOfLatestToast());
        // A first fix away from the pupils is stored in konum but records no approach in yaklasma.
        moveBus(tour, 41.03, 29.05);
        assertEquals(41.03, server.query("SELECT enlem FROM konum"));
        assertEquals(0L, server.query("SELECT COUNT(*) FROM yaklasma"));
        // This fix is near pupil 1001: the server records mesafe 33 for that pupil, and the first
        // row turns blue.
        moveBus(tour, 41.0155, 29.0561);
        assertEquals(33, server.query("SELECT mesafe FROM yaklasma WHERE ogrenci = 1001"));
        assertEquals(Color.BLUE, ((ColorDrawable) laidOut(list(tour)).getChildAt(0).getBackground()).getColor());

        // Long-pressing the second pupil and confirming the dialog saves that pupil's attendance;
        // after the tour the reopened row shows yellow.
        list(tour).getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(tour.getString(R.string.service_successful_saved)));
        // A second press on a running tour finishes it: the screen closes and the sefer row gets
        // its end time (bitis).
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(tour.getString(R.string.route_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(tour.isFinishing());
        assertNotNull(server.query("SELECT bitis FROM sefer"));

        View absent = list(openTour(tours, 0)).getChildAt(1);
        assertEquals("Can Yıldız\n", screenText(absent));
        assertEquals(Color.YELLOW, ((ColorDrawable) absent.getBackground()).getColor());
    }

    @Test
    public void aRefusedStartOrOrderSaveIsToldAndCanBeTriedAgain() {
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        DrawerActivity unordered = openTour(tours, 1);
        // With the key at 0 the order save must fail with the internet-problem toast and leave
        // every sira of tur 2 empty.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 303");
        drag(list(unordered), 0, 1);
        unordered.findViewById(R.id.toolbarButton).performClick();
        idle();
        assertEquals(unordered.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.query("SELECT sira FROM tur_ogrenci WHERE tur = 2 AND sira IS NOT NULL"));
        server.execute("UPDATE hesap SET userKey = 562718 WHERE userNo = 303");
        // The key is restored only so that tour 0 can open, then removed again so that the start
        // itself is refused; the press after restoring shows that the start can be retried.
        DrawerActivity tour = openTour(tours, 0);
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 303");
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(tour.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        server.execute("UPDATE hesap SET userKey = 562718 WHERE userNo = 303");
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(tour.getString(R.string.route_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTourStartedBeforeLocationIsAllowedSendsPositionsOnceAllowedAndFinishes() {
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        DrawerActivity tour = openTour(tours, 0);
        DrawerActivity.fabNewMessage.performClick();
        idle();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Delivers the grant to the tour as its permission callback with request code 1; the fix
        // that follows must then reach konum.
        tour.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        moveBus(tour, 41.03, 29.05);
        assertEquals(41.03, server.query("SELECT enlem FROM konum"));
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(tour.getString(R.string.route_finished), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.query("SELECT bitis FROM sefer"));
    }

    @Test
    public void aTourLeftWithBackSendsNoMorePositions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        list(tours).getChildAt(0).performClick();
        idle();
        // Built by hand instead of with openTour, so the controller can pause, stop and destroy
        // the activity after back is pressed.
        ActivityController<StudentListinRouteActivity> controller = Robolectric.buildActivity(StudentListinRouteActivity.class,
                shadowOf(tours).getNextStartedActivity());
        DrawerActivity tour = controller.setup().get();
        idle();
        DrawerActivity.fabNewMessage.performClick();
        idle();
        moveBus(tour, 41.03, 29.05);
        tour.onBackPressed();
        controller.pause().stop().destroy();
        // A fix after back and teardown must not be sent: konum keeps only the row from the first
        // fix.
        moveBus(tour, 41.02, 29.06);
        assertEquals(1L, server.query("SELECT COUNT(*) FROM konum"));
    }

    @Test
    public void startTappedBeforeThePupilsAreLoadedStartsNoTour() {
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        list(tours).getChildAt(0).performClick();
        idle();
        // Only create() runs, not setup(), so the pupils are not loaded when the button is
        // pressed, and no sefer row may be made.
        Robolectric.buildActivity(StudentListinRouteActivity.class, shadowOf(tours).getNextStartedActivity()).create();
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(null, server.query("SELECT kimlik FROM sefer"));
    }

    @Test
    public void aTourWhosePupilsCannotBeFetchedShowsTheFailureAndNoRows() {
        DrawerActivity tours = openMenu(login("ali.sahin", "Sofor2026"), R.string.servis);
        // With calls refused before the tour opens, its pupil list stays empty and the failure
        // toast is shown.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 303");
        DrawerActivity tour = openTour(tours, 0);
        assertEquals(tour.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, laidOut(list(tour)).getChildCount());
    }

    @Test
    public void placingListsThePupilsAndOpensTheirMaps() {
        DrawerActivity placing = openMenu(login("ali.sahin", "Sofor2026"), R.string.student_select);
        assertEquals("Elif Aydın\nCan Yıldız\nEce Kara\n", screenText(list(placing)));
        // The button opens a map with every pupil as a marker; a row opens a map with only that
        // pupil. Both are read as the map's marker texts.
        DrawerActivity.fabNewMessage.performClick();
        DrawerActivity all = next(placing);
        assertEquals("Elif Aydın\nCan Yıldız\nEce Kara\n", screenText(all.findViewById(R.id.map)));
        list(placing).getChildAt(2).performClick();
        DrawerActivity one = next(placing);
        assertEquals("Ece Kara\n", screenText(one.findViewById(R.id.map)));
    }

    @Test
    public void staffWithoutToursSeeNoTourAndThePlacingListCloses() {
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        DrawerActivity tours = openMenu(home, R.string.servis);
        assertEquals(0, list(tours).getAdapter().getItemCount());
        assertTrue(screenText(tours.findViewById(R.id.headerText)).contains(tours.getString(R.string.no_any_data)));
        // Staff with no tours get a placing list that closes itself at once.
        assertTrue(openMenu(home, R.string.student_select).isFinishing());
    }

    /** The bus's next GPS position, some seconds after the last one (the tour asks for one each 5 s at most). */
    private static void moveBus(DrawerActivity tour, double latitude, double longitude) {
        Location bus = new Location(LocationManager.GPS_PROVIDER);
        bus.setLatitude(latitude);
        bus.setLongitude(longitude);
        // Advancing the clock 10 s, which is past the tour's 5 s interval, makes each call a fix
        // the tour accepts; the timestamp is taken after the advance, so the fix is current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        bus.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered on this context's
        // LocationManager.
        shadowOf((LocationManager) tour.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(bus);
        idle();
    }

    private static DrawerActivity openTour(DrawerActivity tours, int row) {
        list(tours).getChildAt(row).performClick();
        // next(tours) is expected to give the activity that the row click started.
        return next(tours);
    }

    private static RecyclerView list(DrawerActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.rv);
    }

    /** Long-presses a row and drags it onto another, as the driver reorders the pupils. */
    private static void drag(RecyclerView rv, int from, int to) {
        // The touch starts 5 px below the source row's top and ends 5 px above the target row's
        // bottom. With rows at 0–100 and 100–200, y = 5 and target = 195, so the dragged row
        // passes almost the whole target.
        float y = rv.getChildAt(from).getY() + 5, target = rv.getChildAt(to).getBottom() - 5;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Holding for 1 s, longer than Android's long-press timeout, before moving lets the long
        // press start the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves in 10 px steps (5, 15, …, 195 in the example). The last step reaches the target
        // only when the distance is a multiple of 10, so ACTION_UP is sent at the target itself.
        for (float step = y; step <= target; step += 10) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 20, step, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, target, 0));
        idle();
    }
}
