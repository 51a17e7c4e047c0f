/*
 * Checks what a user meets on start: an account added from the launcher, tabs that differ for
 * parents and staff, the prompts for a newer version and for surveys, and the + button that adds a
 * calendar event. Prompts are checked through the alert dialogs Robolectric records as shown. A
 * count of their titles tells how often a prompt came up across the launches of one test.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.vbs.ActiveUsersList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: adding an account from the launcher, the home screen's tabs, its prompts and the "+" FAB. */
public class HomeTest extends AppTestBase {

    /** The titles of the dialogs shown so far, oldest first. */
    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs have a title to read here. valueOf turns a missing title into the
            // text null.
            if (dialog instanceof AlertDialog) titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        return titles;
    }

    private static void launch() {
        // The activity is not kept; only the dialogs its launch shows count.
        Robolectric.buildActivity(CollapsingToolbarDemo.class).setup();
        idle();
    }

    @Test
    public void aParentAddedFromTheLauncherSeesCalendarAndMessages() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        // A parent's home has exactly two tabs.
        assertEquals(2, home.mViewPager.getAdapter().getCount());
        assertTrue(screenText(openMenu(home, R.string.ayarlar).getWindow().getDecorView()).contains("Elif"));
    }

    @Test
    public void anAccountTheServerNoLongerKnowsIsSentBackToTheAccountList() {
        login("1001", "Veli1001");
        // userKey 0 makes the stored account unknown to the server, so the next launch sends the
        // user to ActiveUsersList and finishes the launcher.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 1001");
        CollapsingToolbarDemo again = Robolectric.buildActivity(CollapsingToolbarDemo.class).setup().get();
        assertTrue(next(again) instanceof ActiveUsersList);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aStaffMemberSeesCalendarThenTheTabsTheServerLists() {
        CollapsingToolbarDemo home = login("ayse.yilmaz", "Ayse2026");
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter: the first must be the calendar and the seventh the
        // etud tab, both upper-cased as the pager shows them.
        for (int i = 0; i < home.mViewPager.getAdapter().getCount(); i++) titles.add(home.mViewPager.getAdapter().getPageTitle(i).toString());
        assertEquals(7, titles.size());
        assertEquals(home.getString(R.string.title_calendar).toUpperCase(), titles.get(0));
        assertEquals(home.getString(R.string.etud).toUpperCase(), titles.get(6));
    }

    @Test
    public void aNewerVersionOnTheServerIsPromptedOnceADay() {
        // Sets the server's published version; the test expects it to count as newer and to be
        // prompted once.
        server.execute("UPDATE ayar SET deger = '0.4.0.5.8' WHERE anahtar = 'surum'");
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        String update = home.getString(R.string.update_title);
        // One prompt at login. A second launch on the same day adds none.
        assertEquals(1, Collections.frequency(dialogTitles(), update));
        launch();
        assertEquals(1, Collections.frequency(dialogTitles(), update));
        // checkdate is set a week back, in the dd.MM.yy form, so the next launch prompts again.
        home.getSharedPreferences("com.tr.melvono.evakolej", Context.MODE_PRIVATE).edit().putString("checkdate",
                new SimpleDateFormat("dd.MM.yy").format(new Date(System.currentTimeMillis() - 7 * 86400000L))).commit();
        launch();
        assertEquals(2, Collections.frequency(dialogTitles(), update));
    }

    @Test
    public void noPublishedVersionPromptsNoUpdate() {
        // With no surum row there is no version to compare, and no update dialog appears.
        server.execute("DELETE FROM ayar WHERE anahtar = 'surum'");
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        assertEquals(0, Collections.frequency(dialogTitles(), home.getString(R.string.update_title)));
    }

    @Test
    public void aDeclinedSurveyIsRejectedAndNotOfferedAgain() {
        CollapsingToolbarDemo home = login("2001", "Ogrenci2001");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Öğrenci Etüt Anketi", shadowOf(prompt).getTitle());
        assertEquals(home.getString(R.string.dont_participate_questionnaire), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Declining shows the anket_rejected toast, and the survey is not offered again on the
        // next launch.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(home.getString(R.string.anket_rejected), ShadowToast.getTextOfLatestToast());
        launch();
        // Still one: the dialog from login, and none from the new launch.
        assertEquals(1, Collections.frequency(dialogTitles(), "Öğrenci Etüt Anketi"));
    }

    @Test
    public void anObligatorySurveyOffersRemindLaterAndOpensUnderItsName() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // For an obligatory survey the negative button only defers it. The positive button opens
        // the survey screen under the survey's own name.
        assertEquals(home.getString(R.string.remind_later), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Veli Memnuniyet Anketi", ((TextView) next(home).findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void anEventAddedWithThePlusFabAppearsInTheCalendar() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        // fabNewMessage is static and holds the FAB of the home created last.
        CollapsingToolbarDemo.fabNewMessage.performClick();
        Activity add = next(home);
        type(add, R.id.titleEditText, "Veli toplantısı");
        add.findViewById(R.id.saveButton).performClick();
        // Saving finishes the add screen at once.
        assertTrue(add.isFinishing());
        // Opened again from the drawer, the calendar tab shows the new event.
        CollapsingToolbarDemo again = openMenu(home, R.string.menu_viewpager_title);
        assertTrue(screenText(again.mViewPager).contains("Veli toplantısı"));
    }
}
