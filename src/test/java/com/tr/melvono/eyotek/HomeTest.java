package com.tr.melvono.eyotek;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: adding an account from the launcher and the home screen's tabs. */
public class HomeTest extends AppTestBase {

    @Test
    public void aParentAddedFromTheLauncherSeesCalendarAndMessages() {
        CollapsingToolbarDemo home = login("1001", "Veli1001");
        assertEquals(2, home.mViewPager.getAdapter().getCount());
        assertTrue(screenText(openMenu(home, R.string.ayarlar).getWindow().getDecorView()).contains("Elif"));
    }
}
