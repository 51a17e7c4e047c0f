/*
 * Drives the account screens end to end under Robolectric, against a test server whose tables the
 * tests change with server.execute. Most tests log in as parent 1001 and then add a staff account
 * from the list, so the list holds the parent at position 0 and the staff member at 1. Screens are
 * followed through next, and dialogs and toasts are read from the Robolectric shadows.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.Settings.SettingsMain;
import com.tr.melvono.eyotek.vbs.ActiveUsersList;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.addUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account list: adding a second account, switching, re-login, removing; the add-account screen's errors. */
public class AccountsTest extends AppTestBase {

    /** Home as the staff member, added from the parent's account list with its "+" FAB. */
    private static CollapsingToolbarDemo addStaffAfterParent() {
        ActiveUsersList list = openMenu(login("1001", "Veli1001"), R.string.users);
        list.findViewById(R.id.addUser).performClick();
        return signIn(next(list), "ayse.yilmaz", "Ayse2026");
    }

    private static View row(ActiveUsersList list, int position) {
        // Positions count from the top of the account list; the assertions below show the first
        // account added at 0.
        return allRows(list.getWindow().getDecorView()).getChildAt(position);
    }

    @Test
    public void aSecondAccountIsAddedFromTheListAndTheFirstIsSwitchedBackTo() {
        CollapsingToolbarDemo home = addStaffAfterParent();
        assertEquals("Ayşe", DrawerActivity.user.getName());
        ActiveUsersList list = openMenu(home, R.string.users);
        String rows = screenText(list.findViewById(R.id.rv));
        assertTrue(rows, rows.contains("Elif Aydın (Veli)") && rows.contains("Ayşe Yılmaz") && rows.contains("Merkez Kampüs"));
        // The staff member, added last, is the row marked as selected.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.selectedSign).getVisibility());
        row(list, 0).performClick();
        CollapsingToolbarDemo parentHome = next(list);
        assertEquals("v", DrawerActivity.user.getUserType());
        // A parent's home shows 2 pages and the staff member's shows 7, so the page count shows
        // which account is active.
        assertEquals(2, parentHome.mViewPager.getAdapter().getCount());
        list = openMenu(parentHome, R.string.users);
        row(list, 1).performClick();
        assertEquals(7, ((CollapsingToolbarDemo) next(list)).mViewPager.getAdapter().getCount());
    }

    @Test
    public void aRejectedReLoginDeletesTheAccountAndOpensAddUser() {
        ActiveUsersList list = openMenu(addStaffAfterParent(), R.string.users);
        // Changing the password on the server makes the stored login of account 1001 fail when
        // that account is chosen again.
        server.execute("UPDATE hesap SET sifre = 'Yeni1001' WHERE userNo = 1001");
        row(list, 0).performClick();
        assertTrue(next(list) instanceof addUser);
        // A freshly built list reads the database again, so the rejected account must be gone from
        // storage and not only from the old list.
        String rows = screenText(((ActiveUsersList) Robolectric.buildActivity(ActiveUsersList.class).setup().get()).findViewById(R.id.rv));
        assertTrue(rows, !rows.contains("Elif") && rows.contains("Ayşe"));
    }

    @Test
    public void aLongPressedAccountIsRemovedAndWithNoneActiveTheLauncherOpensTheList() {
        ActiveUsersList list = openMenu(addStaffAfterParent(), R.string.users);
        row(list, 1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the account, so both rows remain.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount());
        row(list, 1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(list.getString(R.string.successful_unregister), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount());
        // The removed row was the active staff account, so with no active account left the home
        // screen moves straight on to the list.
        assertTrue(next(Robolectric.buildActivity(CollapsingToolbarDemo.class).setup().get()) instanceof ActiveUsersList);
    }

    @Test
    public void anAccountWithAnOldPasswordOpensTheSettingsOnce() {
        login("fatma.koc", "Fatma2026");
        ActiveUsersList list = Robolectric.buildActivity(ActiveUsersList.class).setup().get();
        // fatma.koc's login marks the password as old, so choosing the account opens settings.
        row(list, 0).performClick();
        assertTrue(next(list) instanceof SettingsMain);
        // Nothing is started after the settings screen, so the list opens it only once.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheAccountList() {
        ActiveUsersList list = openMenu(login("1001", "Veli1001"), R.string.users);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
    }

    @Test
    public void addUserTellsAnEmptyFieldARejectedLoginAndNoNetwork() {
        Activity add = next(Robolectric.buildActivity(CollapsingToolbarDemo.class).setup().get());
        type(add, R.id.serverText, address());
        type(add, R.id.userNameText, "1001");
        add.findViewById(R.id.loginButton).performClick();
        // With the password left empty the blank-field alert shows and no call is made.
        assertEquals(add.getString(R.string.blank_msg_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(add, R.id.passwordText, "yanlis");
        add.findViewById(R.id.loginButton).performClick();
        idle();
        // A wrong password brings the server's empty answer and the login-failed alert.
        assertEquals(add.getString(R.string.login_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Port 1 on localhost refuses the connection, so fetchDataFromUri returns "-100" and
        // checkForError shows the toast.
        type(add, R.id.serverText, "127.0.0.1:1");
        add.findViewById(R.id.loginButton).performClick();
        idle();
        assertEquals(add.getString(R.string.internet_problem_msg), ShadowToast.getTextOfLatestToast());
        // The newest dialog is still the progress dialog (a ProgressDialog is an AlertDialog),
        // which shows that no alert followed the toast.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // no wrong-login dialog after it
        // With no active network the task skips the call and returns "[-1]", which brings the
        // internet-problem alert instead of a toast.
        shadowOf((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add.findViewById(R.id.loginButton).performClick();
        idle();
        assertEquals(add.getString(R.string.internet_problem_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
