/*
 * Tests for the settings screen: the information tab that shows the pupil's data, and the password
 * tab. A voluntary change is reached from the side menu, while a staff account with an old
 * password is sent straight to that tab and cannot leave it. save() types the three fields and
 * presses the tab's static FAB. alertMessage() reads the newest dialog, so each check follows its
 * own save. After a change, the account list's row is opened to confirm that the account still
 * reaches the home screen.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.Settings.SettingsMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the pupil's information tab and the voluntary and forced password change. */
public class SettingsTest extends AppTestBase {

    @Test
    public void theInformationTabShowsThePupilsClassTeachersAndPhonesWithNullBlank() {
        // A null phone number in the database must be shown as an empty field, not as the text
        // "null".
        server.execute("UPDATE ogrenci SET babaTel = NULL WHERE kimlik = 1001");
        SettingsMain settings = openMenu(login("1001", "Veli1001"), R.string.ayarlar);
        String shown = screenText(settings.findViewById(R.id.pager));
        assertTrue(shown, shown.contains("9-A\n") && shown.contains("Zeynep Demir") && shown.contains("5441001001"));
        assertEquals("", ((TextView) settings.findViewById(R.id.fatherTelText)).getText().toString());
    }

    @Test
    public void aParentsNewPasswordIsNotTakenWhenItsFieldsDifferTheOldOneIsWrongOrTheCallFails() {
        SettingsMain settings = passwordTab(login("1001", "Veli1001"));
        // When the two new entries differ, the conflict alert is shown and the new password field
        // is cleared.
        save(settings, "Veli1001", "Yeni12345", "Yeni54321");
        assertEquals(settings.getString(R.string.pass_change_newpass_blanks_conflict), alertMessage());
        assertEquals("", ((TextView) settings.findViewById(R.id.newEditPass)).getText().toString());
        save(settings, "Yanlis1", "Yeni12345", "Yeni12345");
        assertEquals(settings.getString(R.string.pass_change_negative_msg), alertMessage());
        // The account's key is saved, then zeroed so the save call fails, then put back with a
        // bound parameter. The later login from the account list depends on the key being
        // restored.
        Object key = server.query("SELECT userKey FROM hesap WHERE userNo = 1001");
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 1001");
        save(settings, "Veli1001", "Yeni12345", "Yeni12345");
        server.execute("UPDATE hesap SET userKey = ? WHERE userNo = 1001", key);
        assertTrue(open(openMenu(settings, R.string.users), "Elif") instanceof CollapsingToolbarDemo);
    }

    @Test
    public void aParentsChangedPasswordIsTheOneTheNextLoginChecks() {
        SettingsMain settings = passwordTab(login("1001", "Veli1001"));
        // The new password contains & and +. The account must still open from the account list
        // after the change.
        save(settings, "Veli1001", "Bars&Yeni+77", "Bars&Yeni+77");
        assertEquals(settings.getString(R.string.pass_change_positive_msg), alertMessage());
        assertTrue(open(openMenu(settings, R.string.users), "Elif") instanceof CollapsingToolbarDemo);
        pressBack(settings);
        // On a voluntary change, Back leaves the screen normally.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aStaffMemberWithAnOldPasswordMustChangeItAndThenLogsInWithTheNewOne() {
        SettingsMain settings = login("fatma.koc", "Fatma2026");
        // A forced change opens settings directly on the password tab with the side drawer locked
        // closed, and Back does not finish the screen.
        assertEquals(1, settings.mViewPager.getCurrentItem());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) settings.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.LEFT));
        pressBack(settings);
        assertFalse(settings.isFinishing());
        save(settings, "Fatma2026", "Fatma&2027+", "Fatma&2027+");
        // Confirming the forced change moves on to the account list. Opening the account there
        // must reach the home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(open(next(settings), "Fatma") instanceof CollapsingToolbarDemo);
    }

    private static SettingsMain passwordTab(Activity home) {
        SettingsMain settings = openMenu(home, R.string.ayarlar);
        settings.mViewPager.setCurrentItem(1);
        idle();
        // The save FAB is a static field, and it must be visible once the password tab is
        // selected.
        assertEquals(View.VISIBLE, SettingsMain.fabNewMessage.getVisibility());
        return settings;
    }

    private static void save(Activity settings, String old, String password, String again) {
        type(settings, R.id.oldEditPass, old);
        type(settings, R.id.newEditPass, password);
        type(settings, R.id.newEditConf, again);
        SettingsMain.fabNewMessage.performClick();
        idle();
    }

    private static void pressBack(Activity settings) {
        // Both the down and up events are sent, so a Back handler that responds to either of them
        // runs.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
