/*
 * Shared base for the screen tests. It keeps one school server for the whole JVM, and before each
 * test it resets the server's data and the drawer's static state. Tests move between screens with
 * next, which takes the intent a screen started and builds that activity; login, signIn, openMenu
 * and open are built on it. AsyncTask work runs at once, or after holdCalls waits in a list until
 * run, so a test can close a screen before its answer arrives. screenText reads only visible
 * texts, and laidOut gives views a large fixed size so that every list row is created.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.server.DirectionsServer;
import stubs.server.SchoolServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in school server, started in the test JVM on a free port
 * and reloaded from its seed before each test, and against the directions stand-in. AsyncTasks run their
 * background work in place, so it has ended before the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so it outlives each test instance: it is started on the first test and then reused.
     * Port 0 lets the system pick a free port, which port() reads back.
     */
    protected static SchoolServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = SchoolServer.start(0);
            DirectionsServer.start();
        }
        // Reset every time, so each test starts from the seed whatever an earlier test changed
        // through execute.
        server.reset();
        // Set before every test so that AsyncTask work runs in place unless the test calls
        // holdCalls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // DrawerActivity's static flag and student would otherwise keep a pupil that an earlier
        // test picked, as GradesTest does.
        DrawerActivity.flag = 0;
        DrawerActivity.student = null;
    }

    protected static String address() {
        // The server listens on the loopback address. signIn types this host:port string into the
        // add-account form's server field.
        return "127.0.0.1:" + server.port();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From now on the AsyncTasks started wait in the list returned, as calls still on their way. */
    protected static List<Runnable> holdCalls() {
        // Each started task's Runnable is added to the list instead of being run. The same list
        // object is returned, so later tasks keep appending to it until the executor is set again.
        List<Runnable> calls = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        return calls;
    }

    /** Runs the calls held so far, and hands their answers to the screens. */
    protected static void run(List<Runnable> calls) {
        // The list is copied and cleared first. Tasks started by the running calls are then held
        // for a later run instead of changing the list being iterated.
        List<Runnable> held = new ArrayList<>(calls);
        calls.clear();
        for (Runnable call : held) call.run();
        // Idling then hands the results that the tasks posted to the main thread to their screens.
        idle();
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // Idles first so that clicks and answers which start an activity through the main looper
        // have done so.
        idle();
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing and fails the assert.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            // The class is loaded by the name in the intent's component, so only explicit intents
            // work here. The unchecked cast takes the caller's T on trust.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed on so the new activity sees its extras; setup takes it through
            // create, start and resume.
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idles again so that requests the new screen sent when it was created have delivered
            // their answers before it is returned.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher with no account: the add-account screen, filled in and sent; returns the screen it opens (home). */
    protected static <T extends Activity> T login(String userName, String password) {
        CollapsingToolbarDemo launcher = Robolectric.buildActivity(CollapsingToolbarDemo.class).setup().get();
        return signIn(next(launcher), userName, password);
    }

    /** Fills the add-account screen in with the stand-in server's address and sends it; returns the screen it opens. */
    protected static <T extends Activity> T signIn(Activity add, String userName, String password) {
        type(add, R.id.serverText, address());
        type(add, R.id.userNameText, userName);
        type(add, R.id.passwordText, password);
        add.findViewById(R.id.loginButton).performClick();
        return next(add);
    }

    /** Taps the left drawer's entry with that title; returns the screen it opens. */
    protected static <T extends Activity> T openMenu(Activity from, int title) {
        return openMenu(from, title, R.id.leftMenu);
    }

    /** The same in the drawer menu given: leftMenu, or rightMenu (the screens of the pupil a staff member views). */
    protected static <T extends Activity> T openMenu(Activity from, int title, int menuId) {
        // Laid out first because the drawer is closed, and its RecyclerView would otherwise have
        // no child rows to search.
        RecyclerView menu = laidOut((RecyclerView) from.findViewById(menuId));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // A row is matched when its R.id.txt text equals the resolved title string. The first
            // equal row is clicked.
            if (((TextView) row.findViewById(R.id.txt)).getText().toString().equals(from.getString(title))) {
                row.performClick();
                return next(from);
            }
        }
        // The message lists what the menu does show, so a missing entry can be told apart from a
        // wrong title.
        throw new AssertionError("no drawer entry " + from.getString(title) + " in " + screenText(menu));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts the screen shows, one a line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view skips its whole subtree, so GONE or INVISIBLE parts add nothing. Empty
        // texts are skipped too, so the output has no blank lines.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so texts come depth-first in layout order: a row with
            // a title and a value gives the title line, then the value line.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Taps the list row showing that text; returns the screen it opened, or null. */
    protected static Activity open(Activity list, String text) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first row whose text contains the given text wins, so a text that is part of
            // several rows picks the topmost.
            if (screenText(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                idle();
                // A tap may open a dialog, or nothing, instead of a screen. Peeking leaves the
                // intent in place for next to take.
                return shadowOf(list).peekNextStartedActivity() == null ? null : next(list);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the button (when given) and then OK in the dialog it opens. */
    protected static void confirm(View button) {
        if (button != null) button.performClick();
        // The positive button of whichever alert dialog was shown last is pressed, so the button
        // must open one or one must already be showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Turns a tabbed screen to that page; returns the page shown. */
    protected static View page(Activity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Set without a smooth scroll so the page becomes current at once; the idle that follows
        // lets its content be created.
        pager.setCurrentItem(index, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge sits at the pager's scroll position, so
            // other pages that are kept alive are skipped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + index);
    }

    /** A page's list (rv), laid out in full so that all its rows show. */
    protected static RecyclerView allRows(View page) {
        return laidOut((RecyclerView) page.findViewById(R.id.rv));
    }

    /** A view laid out in full, so that all the rows of its lists exist (also in a closed drawer). */
    protected static <V extends View> V laidOut(V view) {
        // Both sizes are EXACTLY, 600 wide and 8000 high. RecyclerView creates rows only for the
        // height it has, so the large height lets long lists bind many rows; a longer list would
        // still be cut off.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure for the children to be placed and, in a RecyclerView,
        // created.
        view.layout(0, 0, 600, 8000);
        return view;
    }
}
