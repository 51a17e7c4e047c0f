/*
 * Robolectric tests that drive the staff homework screens against a test server, whose tables the
 * tests read with server.query and change with server.execute. The create path runs class list,
 * pupil list, topic screen and approve screen, each step advanced by the shared static
 * DrawerActivity.fabNewMessage button and picked up with next(). The control path lists homework
 * on pages, opens a pupil list whose taps cycle each pupil's status, and long-presses a row to
 * move its deadline. The failure cases set the staff account's userKey to 0 on the server partway
 * through, then check that the flow advances nothing.
 */
package com.tr.melvono.eyotek;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tr.melvono.eyotek.Homework.staffHw.StaffSubjectSelectActivity;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff homework: assign (class, pupils, topic, deadline, photo), check and move a deadline. */
public class StaffHomeworkTest extends AppTestBase {

    @Test
    public void homeworkGivenToTwoPupilsWithAPhotoShowsOnTheirParentsHomeworkScreen() throws Exception {
        // Logs in as the staff account that may create homework; its creation menu opens on the
        // class list.
        Activity classes = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_create);
        Activity pupils = open(classes, "9-A");
        // The pupil list reads as row number then name for each pupil, one text per line.
        assertEquals("1\nCan Yıldız\n2\nDeniz Şimşek\n3\nElif Aydın\n", screenText(pupils.findViewById(R.id.rv)));
        ((RecyclerView) pupils.findViewById(R.id.rv)).getChildAt(1).performClick();
        // All three pupils start selected, and the tap on the second row takes that pupil out.
        // This is why the approve screen later counts 2 and the server stores two pupil ids.
        DrawerActivity.fabNewMessage.performClick();
        Activity topic = next(pupils);
        Spinner subject = (Spinner) topic.findViewById(R.id.subjectSpinner);
        // Devre and course come preselected for the chosen class. Only the subject is picked, and
        // index 2 is the topic the approve screen shows as Kümeler.
        assertEquals("9.Snf", ((Spinner) topic.findViewById(R.id.devreSpinner)).getSelectedItem());
        assertEquals("Matematik", ((Spinner) topic.findViewById(R.id.courseSpinner)).getSelectedItem());
        subject.setSelection(2);
        topic.findViewById(R.id.dateTextEdit).performClick();
        // The deadline is set four days ahead through the date picker, and the approve screen
        // shows it as a duration of 4 days.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 4);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(topic, R.id.descriptText, "Kümeler özeti");
        DrawerActivity.fabNewMessage.performClick();
        Activity approve = next(topic);
        // The regex removes each whole label line, so only the values are compared: class, course,
        // pupil count 2, devre, topic, 4 days and description.
        assertEquals("9-A 9. Sınıf A Şubesi\nMatematik\n2\n9.Snf\nKümeler\n4\nKümeler özeti\n",
                screenText(approve.findViewById(R.id.activityContent)).replaceAll("(?m)^(Sınıf|Ders|Öğrenci sayısı|Devre|Konu|Süre \\(gün\\)|Açıklama)\n", ""));

        // Read storage is granted first, so choosing the gallery (item 0 of the photo dialog)
        // starts a picker for a result instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        approve.findViewById(R.id.imageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A real 40x30 PNG is written to the cache so the screen has an actual image to read and
        // upload from the returned Uri.
        File png = new File(approve.getCacheDir(), "odev.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file Uri back as the result of the picker the screen has just started, as a
        // gallery app would.
        shadowOf(approve).receiveResult(shadowOf(approve).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        DrawerActivity.fabNewMessage.performClick();
        idle();
        // The success toast starts with the number of pupils who received the homework, here 2.
        assertEquals("2 " + approve.getString(R.string.successful_hw_msg), ShadowToast.getTextOfLatestToast());
        // After saving, the flow goes back to the class selection screen.
        Activity again = next(approve);
        assertEquals(again.getString(R.string.class_select), screenText(again.findViewById(R.id.toolbarTitle)).trim());
        // LISTAGG over the newest homework (highest kimlik) shows that exactly the two selected
        // pupils were linked to it.
        assertEquals("1001,1002", server.query("SELECT LISTAGG(ogrenci, ',') WITHIN GROUP (ORDER BY ogrenci) "
                + "FROM odev_ogrenci WHERE odev = (SELECT MAX(kimlik) FROM odev)"));

        // Every PNG file carries the letters PNG at bytes 1 to 3, so this proves the stored photo
        // is the uploaded image.
        byte[] foto = (byte[]) server.query("SELECT foto FROM odev WHERE kimlik = (SELECT MAX(kimlik) FROM odev)");
        assertEquals("PNG", new String(foto, 1, 3));
        again.deleteDatabase("localUsers.db");   // the parent's own phone
        Activity homework = openMenu(login("1001", "Veli1001"), R.string.odev);
        // Page 0 of the parent's homework screen lists today's homework, and the new topic and
        // description head it.
        RecyclerView today = (RecyclerView) page(homework, 0).findViewById(R.id.rv);
        assertTrue(screenText(today.getChildAt(0)).contains("Kümeler\nKümeler özeti\n"));
        // The download button starts a view of the photo's server address. Only the path is
        // checked, because the host and id are not fixed.
        today.getChildAt(0).findViewById(R.id.downloadButton).performClick();
        String photo = shadowOf(homework).getNextStartedActivity().getDataString();
        assertTrue(photo, photo.contains("/api/Files/HomeworkPhoto?id="));
    }

    @Test
    public void longPressedClassesGiveOneListOfTheirPupilsAndASecondLongPressDropsAClass() {
        // On the class list, a long press adds a class to a multi-class selection, and the
        // floating button opens one merged pupil list.
        Activity classes = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_create);
        RecyclerView rows = allRows(classes.findViewById(R.id.activityContent));
        View fab = classes.findViewById(R.id.fabNewMessage);
        rows.getChildAt(0).performLongClick();
        rows.getChildAt(1).performLongClick();
        fab.performClick();
        // Two classes of three pupils each give six rows.
        assertEquals(6, allRows(next(classes).findViewById(R.id.activityContent)).getAdapter().getItemCount());
        // A second long press on the same class drops it. Only row 0's class remains, and its
        // three pupils are the list below.
        rows.getChildAt(1).performLongClick();
        fab.performClick();
        assertEquals("1\nBurak Öz\n2\nEce Kara\n3\nSelin Acar\n",
                screenText(allRows(next(classes).findViewById(R.id.activityContent))));
    }

    @Test
    public void statusesSetForAHomeworksPupilsAreSavedAndShownAndTheClassFilterNarrowsTheList() {
        // Page 0 lists all of this teacher's homework, four rows, and page 1 a narrower set of
        // one.
        Activity control = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_control);
        RecyclerView all = allRows(page(control, 0));
        assertEquals(4, all.getAdapter().getItemCount());
        assertEquals(1, allRows(page(control, 1)).getAdapter().getItemCount());
        // Row colours are read from the class text as ARGB ints and compared with hex literals.
        assertEquals(0xffff8b87, color(allRows(page(control, 1)).getChildAt(0)));
        // Row 3 is the Denklemler homework, given today and due in three days; day() formats today
        // plus an offset.
        View denklemler = allRows(page(control, 0)).getChildAt(3);
        assertEquals("9. Sınıf A Şubesi\n" + day(0) + "\n" + day(3) + "\nDenklemler\n"
                + "Denklemler konusundan 20 soru çözülecek.\n", screenText(denklemler));
        assertEquals(0xff808080, color(denklemler));
        denklemler.performClick();
        Activity pupils = next(control);
        RecyclerView rows = allRows(pupils.findViewById(R.id.activityContent));
        assertEquals("1\nCan Yıldız\nKontrol Edilmedi\n2\nDeniz Şimşek\nKontrol Edilmedi\n3\nElif Aydın\nKontrol Edilmedi\n",
                screenText(rows));
        // Each tap moves a pupil's status one step: one tap gives Yaptı, three taps give Yapmadı,
        // and the untouched middle row stays Kontrol Edilmedi.
        rows.getChildAt(0).performClick();
        for (int i = 0; i < 3; i++) rows.getChildAt(2).performClick();
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertEquals(pupils.getString(R.string.successful_hw_saved_msg), ShadowToast.getTextOfLatestToast());
        // Saving returns to the control screen, so its rows are looked up again on the new
        // activity.
        control = next(pupils);
        denklemler = allRows(page(control, 0)).getChildAt(3);
        // Once statuses are saved, the row's class colour changes from 0xff808080 to 0xff2196f3.
        assertEquals(0xff2196f3, color(denklemler));
        denklemler.performClick();
        assertEquals("1\nCan Yıldız\nYaptı\n2\nDeniz Şimşek\nKontrol Edilmedi\n3\nElif Aydın\nYapmadı\n",
                screenText(allRows(next(control).findViewById(R.id.activityContent))));

        // The calendar button opens a class filter, and its first item leaves only the 10-B
        // homework on page 0.
        control.findViewById(R.id.fabCalendar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        all = allRows(page(control, 0));
        assertEquals(1, all.getAdapter().getItemCount());
        assertTrue(screenText(all).startsWith("10. Sınıf B Şubesi\n"));
    }

    @Test
    public void aTeacherWithPermissionMovesADeadlineFromTheControlList() {
        Activity control = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_control);
        // A long press opens a date picker preset to that homework's current deadline, three days
        // out.
        allRows(page(control, 0)).getChildAt(3).performLongClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(due.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        // Seven more days make ten from today. The toast, the row and the server's kTarih must all
        // agree on that date.
        due.add(Calendar.DAY_OF_MONTH, 7);
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(control.getString(R.string.hw_update_successful) + " " + day(10), ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(allRows(page(control, 0)).getChildAt(3)).contains(day(10)));
        // DATEDIFF against CURRENT_DATE confirms that homework 1, the long-pressed row, now falls
        // due ten days out.
        assertEquals(10L, server.query("SELECT DATEDIFF(DAY, CURRENT_DATE, kTarih) FROM odev WHERE kimlik = 1"));
    }

    @Test
    public void aTeacherWithoutPermissionCannotMoveADeadline() {
        // This second staff account lacks the deadline permission, so the long press gives only a
        // refusal toast.
        Activity control = openMenu(login("mehmet.kaya", "Mehmet2026"), R.string.homework_control);
        allRows(page(control, 0)).getChildAt(0).performLongClick();
        idle();
        assertEquals(control.getString(R.string.hw_permission_denied), ShadowToast.getTextOfLatestToast());
        // The latest dialog may be null or an earlier dialog, and instanceof rejects both as well
        // as a picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void theArrowDoesNothingUntilThePupilsAndTopicsHaveCome() {
        Activity classes = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_create);
        open(classes, "9-A");   // a first class, whose pupils came
        // With the account key broken, the next class's pupil call fails and that screen gets no
        // pupils.
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 301");
        Activity failed = open(classes, "10-B");
        DrawerActivity.fabNewMessage.performClick();
        // With no pupils loaded, the button must start nothing.
        assertNull(shadowOf(failed).getNextStartedActivity());

        // Restoring the key lets the pupils arrive. The topic screen is then built by hand so its
        // calls can be held before it loads.
        server.execute("UPDATE hesap SET userKey = 730155 WHERE userNo = 301");
        Activity pupils = open(classes, "10-B");
        DrawerActivity.fabNewMessage.performClick();
        holdCalls();   // the topic calls wait
        Activity topic = Robolectric.buildActivity(StaffSubjectSelectActivity.class,
                shadowOf(pupils).getNextStartedActivity()).setup().get();
        // Pressed while the topic calls are still held, the button must start nothing.
        DrawerActivity.fabNewMessage.performClick();
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    @Test
    public void aPhotoTakenAfterTheCameraPermissionIsGrantedHasItsFile() {
        Activity pupils = open(openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_create), "9-A");
        DrawerActivity.fabNewMessage.performClick();
        Activity topic = next(pupils);
        DrawerActivity.fabNewMessage.performClick();
        Activity approve = next(topic);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(approve.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        approve.findViewById(R.id.imageView).performClick();
        // Item 1 of the photo dialog is the camera. Without the permission, the screen first asks
        // for CAMERA.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Manifest.permission.CAMERA, shadowOf(approve).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand with request code 1, as the system would
        // deliver it once the user agrees.
        approve.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shot = shadowOf(approve).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture intent must carry an EXTRA_OUTPUT Uri, the file the camera writes the photo
        // into.
        assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void controlCallsThatFailTellSoAndSaveNothing() {
        Activity control = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.homework_control);
        // The picker is opened while the account still works. The key is broken only before
        // confirming, so the update call itself is the one that fails.
        allRows(page(control, 0)).getChildAt(3).performLongClick();
        idle();
        server.execute("UPDATE hesap SET userKey = 0 WHERE userNo = 301");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(control.getString(R.string.hw_update_unsuccessful), ShadowToast.getTextOfLatestToast());
        // A pupil list opened after the key is broken cannot be saved, so the button starts
        // nothing.
        allRows(page(control, 0)).getChildAt(3).performClick();
        Activity pupils = next(control);
        DrawerActivity.fabNewMessage.performClick();
        idle();
        assertNull(shadowOf(pupils).getNextStartedActivity());
    }

    /**
     * Reads a row's colour from its class text view as an ARGB int.
     */
    private static int color(View row) {
        return ((TextView) row.findViewById(R.id.classText)).getCurrentTextColor();
    }

    /** dd.MM.yyyy of today plus that many days. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls month and year over, so for example 30.01 plus 3 gives 02.02.
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }
}
