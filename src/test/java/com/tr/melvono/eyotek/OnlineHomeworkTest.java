package com.tr.melvono.eyotek;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Online homework: the list, and a student's answers scored on the device and saved. */
public class OnlineHomeworkTest extends AppTestBase {

    @Test
    public void aStudentAnswersTheQuestionsAndSeesTheCountsAndHisAnswersOnReopening() {
        Activity list = openMenu(login("2001", "Ogrenci2001"), R.string.online_odev);
        assertNull(open(list, "Enerji Okuma Ödevi"));
        Activity questions = open(list, "Denklemler Testi");
        View first = page(questions, 0);
        assertNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());
        first.findViewById(R.id.buttonA).performClick();
        page(questions, 1).findViewById(R.id.buttonB).performClick();
        questions.findViewById(R.id.fabCalendar).performClick();
        idle();
        assertEquals("Ödeviniz kaydedildi.\nDoğru: 1\nYanlış: 3", ShadowToast.getTextOfLatestToast());

        Activity again = open(next(questions), "Denklemler Testi");
        assertTrue(((RadioButton) page(again, 1).findViewById(R.id.buttonB)).isChecked());
    }

    @Test
    public void aParentSeesTheListButHisTapOpensNothing() {
        assertNull(open(openMenu(login("1001", "Veli1001"), R.string.online_odev), "Denklemler Testi"));
    }
}
