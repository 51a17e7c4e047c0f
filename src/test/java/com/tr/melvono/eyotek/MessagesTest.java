/*
 * Robolectric tests that drive the messaging screens and check what the rendered views and dialogs
 * show: the home screen's Messages tab, the compose screen, the notification list and the chat.
 * Each test logs in, opens a screen and acts on it by clicking views. The private helpers find the
 * tab's list, read a row's text, check the unread tint and press buttons on the most recently
 * shown dialog. Because a helper always reads the latest dialog, every press has to come after the
 * click that opens that dialog. Server rows are changed with server.execute before the screen that
 * reads them is opened, or before it is opened again.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.Chat.ChatActivity;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.push_notification.NotificationListActivity;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages tab, compose and reply, the notification list and the chat. */
public class MessagesTest extends AppTestBase {

    /** The home screen's Messages tab (the second); its list, laid out. */
    private static RecyclerView messagesTab(CollapsingToolbarDemo home) {
        // Page 1 is the second page of the pager. The loop below searches the attached fragments,
        // so the page change has to run first, which is why idle() comes before it.
        home.mViewPager.setCurrentItem(1);
        idle();
        // The first MessagesTabFragment found is used. If there is none, the AssertionError fails
        // the test with a clear message instead of a NullPointerException later.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesTabFragment) return laidOut((RecyclerView) f.getView().findViewById(R.id.rv));
        }
        throw new AssertionError("no Messages tab");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Unread rows are tinted. */
    private static boolean unread(View row) {
        // The cast assumes the row background is a plain ColorDrawable; any other background
        // throws ClassCastException. A row counts as unread only when its colour equals
        // theme_background exactly.
        return ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.theme_background);
    }

    private static AlertDialog dialog() {
        // This always returns the newest dialog, so a dialog shown earlier can no longer be
        // reached through this helper.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // idle() runs the work queued by the click, so the caller's next assertions see its
        // result.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void aParentReadsAnUnreadMessageAndItStaysRead() {
        // The seeded inbox has two messages, and the first one starts out tinted as unread.
        RecyclerView inbox = messagesTab(login("1001", "Veli1001"));
        assertEquals(2, inbox.getAdapter().getItemCount());
        assertEquals("Veli toplantısı", text(inbox.getChildAt(0), R.id.subjectTextView));
        assertTrue(unread(inbox.getChildAt(0)));
        inbox.getChildAt(0).performClick();
        idle();
        assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Sayın velimiz, cuma günü saat 17:00'de"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The list is laid out again so that its child views show the adapter's new data after the
        // dialog is closed.
        laidOut(inbox);
        // the list is fetched again from the store: the message is read there, and each row shows once
        assertEquals(2, inbox.getAdapter().getItemCount());
        assertFalse(unread(inbox.getChildAt(0)));
    }

    @Test
    public void aParentDeletesAnInboxMessage() {
        RecyclerView inbox = messagesTab(login("1001", "Veli1001"));
        // A long click asks for confirmation, and the positive button deletes the message. The
        // remaining message then moves up to row 0.
        inbox.getChildAt(0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        laidOut(inbox);
        assertEquals(1, inbox.getAdapter().getItemCount());
        assertEquals("Karne günü", text(inbox.getChildAt(0), R.id.subjectTextView));
    }

    @Test
    public void aParentWritesToATeacherWhoFindsItInTheInbox() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        messagesTab(home);
        home.findViewById(R.id.mailFab).performClick();
        ComposeActivity compose = next(home);
        // Item 0 of the recipient list is skipped; item 1 is picked and then confirmed with the
        // positive button.
        compose.findViewById(R.id.dropdownButton).performClick();
        shadowOf(dialog()).clickOnItem(1);   // after the institution owner: the first of the Targets, Ayşe Yılmaz
        press(DialogInterface.BUTTON_POSITIVE);
        type(compose, R.id.messageEditText, "Deneme sınavı ne zaman?");
        // This first send has no subject, so the negative reply message is expected.
        compose.findViewById(R.id.fabNewMessage).performClick();
        assertEquals(compose.getString(R.string.send_message_reply_negative), shadowOf(dialog()).getMessage());
        type(compose, R.id.subjectEditText, "Deneme");
        // For the second attempt both fields are filled before sending, which gives the positive
        // reply message.
        type(compose, R.id.messageEditText, "Deneme sınavı ne zaman?");
        compose.findViewById(R.id.fabNewMessage).performClick();
        assertEquals(compose.getString(R.string.send_message_reply_positive), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the positive button, the next screen gets "item" 1, which is the same page index
        // messagesTab selects.
        assertEquals(1, next(compose).getIntent().getIntExtra("item", 0));

        // The account list's add button leads to a sign-in screen, where a second account signs in
        // on the same device.
        Activity accounts = openMenu(home, R.string.users);
        accounts.findViewById(R.id.addUser).performClick();
        RecyclerView inbox = messagesTab(signIn(next(accounts), "ayse.yilmaz", "Ayse2026"));
        View row = inbox.getChildAt(0);
        assertEquals("Elif Aydın Velisi", text(row, R.id.fromTextView));
        assertEquals("Deneme", text(row, R.id.subjectTextView));
        assertTrue(unread(row));
        row.performClick();
        idle();
        // The first FAB reloads the inbox. The row is only checked after that, so the read state
        // comes from the refetched data.
        DrawerActivity.firstFab.performClick();   // the inbox, fetched again
        idle();
        assertFalse(unread(laidOut(inbox).getChildAt(0)));
    }

    @Test
    public void aParentRepliesToAReceivedMessage() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        // The negative button of the message dialog starts the reply, which opens ComposeActivity
        // with the sender already filled in.
        messagesTab(home).getChildAt(0).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        ComposeActivity reply = next(home);
        assertEquals("Ayşe Yılmaz", ((TextView) reply.findViewById(R.id.addressEditText)).getText().toString());
        // In a reply the recipient is fixed, so the dropdown is hidden.
        assertEquals(View.GONE, reply.findViewById(R.id.dropdownButton).getVisibility());
        type(reply, R.id.subjectEditText, "Toplantı");
        type(reply, R.id.messageEditText, "Katılacağım, teşekkürler.");
        reply.findViewById(R.id.fabNewMessage).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        CollapsingToolbarDemo back = next(reply);
        RecyclerView list = messagesTab(back);
        // The second FAB switches the list to sent messages. There the from field shows the
        // recipient, and the body is the one just sent.
        DrawerActivity.secondFab.performClick();   // the sent box
        View row = laidOut(list).getChildAt(0);
        assertEquals("Ayşe Yılmaz", text(row, R.id.fromTextView));
        assertEquals("Katılacağım, teşekkürler.", text(row, R.id.messageTextView));
    }

    @Test
    public void theNotificationListShowsTheAccountsNotifications() {
        // The expected date comes from the device clock in dd.MM.yyyy form, so the first
        // notification must carry today's date when the list is read.
        NotificationListActivity list = openMenu(login("1001", "Veli1001"), R.string.bildirimlerim);
        String shown = screenText(laidOut((RecyclerView) list.findViewById(R.id.rv)));
        assertTrue(shown, shown.startsWith("Yeni ödev\nMatematik: Denklemler konusundan ödev verildi.\n"
                + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " 09:00\n"));
        // The last check makes sure a title that is not this account's does not show up.
        assertTrue(shown.contains("Veli toplantısı") && shown.contains("Hoş geldiniz") && !shown.contains("Deneme sınavı"));
        // Once all notifications are deleted, opening the list again shows the no-data header
        // instead of rows.
        server.execute("DELETE FROM bildirim");
        NotificationListActivity empty = openMenu(list, R.string.bildirimlerim);
        assertEquals(list.getString(R.string.no_any_data), text(empty.getWindow().getDecorView(), R.id.headerText));
    }

    @Test
    public void aChatTextAndPictureGoThroughTheServerAndComeBack() throws Exception {
        // the principal's account is the chat's fixed partner (3267), so what it sends comes back to it
        CollapsingToolbarDemo home = login("selim.arslan", "Mudur2026");
        // A text and then a picture are sent. The broadcast then makes the screen fetch again, and
        // two earlier messages at rows 0 and 1 come before the new ones.
        ChatActivity chat = openMenu(home, R.string.chat);
        type(chat, R.id.textEdit, "Toplantı 15:00'te");
        chat.findViewById(R.id.sendButton).performClick();
        idle();
        pickPicture(chat);
        idle();
        chat.sendBroadcast(new Intent("chat"));   // what a push would send
        idle();
        RecyclerView rv = laidOut((RecyclerView) chat.findViewById(R.id.rv));
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Toplantı 15:00'te", text(rv.getChildAt(2), R.id.textview_message));
        // The picture comes back from the server as the text "photo".
        assertEquals("photo", text(rv.getChildAt(3), R.id.textview_message));
        // the history is kept on the device, with the picture sent
        chat.finish();
        ChatActivity again = openMenu(home, R.string.chat);
        // In the reopened chat the sent picture is at row 1, and it must show a drawable loaded
        // from the device.
        View sentPicture = laidOut((RecyclerView) again.findViewById(R.id.rv)).getChildAt(1);
        assertEquals(View.VISIBLE, sentPicture.findViewById(R.id.imageView).getVisibility());
        assertNotNull(((ImageView) sentPicture.findViewById(R.id.imageView)).getDrawable());
    }

    /** Picks a picture in the chat (the gallery's answer). */
    private static void pickPicture(ChatActivity chat) throws Exception {
        // The click starts an activity for a result. The result is delivered to that same intent
        // further down, so the click has to come first or getNextStartedActivityForResult has
        // nothing to return.
        chat.findViewById(R.id.imageButton).performClick();
        File png = new File(chat.getCacheDir(), "resim.png");
        // A 100×100 ARGB bitmap is written as a PNG into the cache directory, so the chat reads a
        // real image file through its file Uri.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void sendTappedWhileAPictureIsStillGoingOutShowsBoth() throws Exception {
        ChatActivity chat = openMenu(login("selim.arslan", "Mudur2026"), R.string.chat);
        // Calls are held back so the picture's request is still pending while Send is tapped.
        List<Runnable> pending = holdCalls();   // the picture's request still on its way
        pickPicture(chat);
        type(chat, R.id.textEdit, "Ekte");
        chat.findViewById(R.id.sendButton).performClick();
        // The AsyncTask executor runs tasks inline, so the picture row's decoding finishes before
        // the count is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the picture row's decoding waits for its task
        run(pending);
        // Two rows are expected: the text and the picture, with neither lost to the other.
        assertEquals(2, laidOut((RecyclerView) chat.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void aFetchedChatMessageKeepsItsServerTimeAndTheDraftStays() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        ChatActivity chat = openMenu(home, R.string.chat);
        // The time shown is the server's 17:30, not the time on the device.
        String time = text(laidOut((RecyclerView) chat.findViewById(R.id.rv)).getChildAt(0), R.id.textview_time);
        assertTrue(time, time.startsWith("17:30 "));
        type(chat, R.id.textEdit, "Teşekkürler");
        // A refetch caused by a push must not clear what has been typed in the field.
        chat.sendBroadcast(new Intent("chat"));   // what a push would send
        idle();
        assertEquals("Teşekkürler", ((TextView) chat.findViewById(R.id.textEdit)).getText().toString());
        chat.finish();
        ChatActivity again = openMenu(home, R.string.chat);
        // Reopening the chat shows the same time string, so the stored time is the server's.
        assertEquals(time, text(laidOut((RecyclerView) again.findViewById(R.id.rv)).getChildAt(0), R.id.textview_time));
    }
}
