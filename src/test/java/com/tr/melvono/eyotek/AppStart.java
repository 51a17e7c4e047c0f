/*
 * Builds the launcher under Robolectric, prints the texts of each screen it reaches and, when a
 * login is given, fills in the add-account screen and prints the screen the sign-in opens. It uses
 * AppTestBase's static helpers to move between screens but does not extend it, so it starts no
 * server of its own: one must already be listening at the -Dserver address.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.os.Looper;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.addUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start for a person (README): the launcher built in Robolectric, its host, against a running
 * stand-in server given by the setting -Dserver=host:port. With -Dlogin and -Dpassword the add-account
 * screen is filled in and sent. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // AsyncTask background work runs at once on the calling thread, so answers from the server
        // are in before the main looper is idled. Without this, requests would wait on
        // Robolectric's executor and the printed screens would lack their data.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity screen = Robolectric.buildActivity(CollapsingToolbarDemo.class).setup().get();
        show(screen);
        screen = AppTestBase.next(screen);
        show(screen);
        // The form is filled only when the launcher led to addUser and a login was given. A
        // missing password property is sent as an empty string.
        if (screen instanceof addUser && System.getProperty("login") != null) {
            AppTestBase.type(screen, R.id.serverText, System.getProperty("server"));
            AppTestBase.type(screen, R.id.userNameText, System.getProperty("login"));
            AppTestBase.type(screen, R.id.passwordText, System.getProperty("password", ""));
            screen.findViewById(R.id.loginButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            show(AppTestBase.next(screen));
        }
    }

    private static void show(Activity screen) {
        System.out.println("==== " + screen.getClass().getSimpleName());
        System.out.println(AppTestBase.screenText(screen.getWindow().getDecorView()));
    }
}
