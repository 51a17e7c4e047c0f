/*
 * Checks the staff finance screens against the seeded cash data. It covers the cash desk's totals
 * per kind and branch, the daily cash-book's group totals with only one group open at a time, a
 * salary total with a fractional deduction, and that figures appear only with the permission and
 * only for the staff member's branches. Each screen is read as one text with every row laid out.
 */
package com.tr.melvono.eyotek;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Staff finance reports from the drawer: the cash desk (Kasa) and the daily cash-book (Günlük). */
public class FinanceTest extends AppTestBase {

    /** The texts of the screen's expandable list, every row laid out. */
    private static String list(Activity screen) {
        // allRows finds rv inside the decor view and lays it out; reading only that list leaves
        // the toolbar out of the text.
        return screenText(allRows(screen.getWindow().getDecorView()));
    }

    private static void tapGroup(Activity screen, String title) {
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv);
        // Without an item animator, expanding and collapsing change the rows at once instead of
        // through animations that the idle would have to finish.
        rv.setItemAnimator(null);
        // Read only to lay the list out, so that the group rows exist as children that can be
        // clicked.
        list(screen);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The title must be followed by a line break, so a group whose title only begins with
            // the same words is not clicked. Every matching row is clicked, not just the first.
            if (screenText(rv.getChildAt(i)).startsWith(title + "\n")) rv.getChildAt(i).performClick();
        }
        idle();
    }

    @Test
    public void cashDeskShowsCashChequesAndBanksPerBranchWithTotals() {
        Activity kasa = openMenu(login("selim.arslan", "Mudur2026"), R.string.kasa);
        // Worked: the cash total 36650.00 is 25450.00 + 11200.00, and the cheque total 20500.00 is
        // 15000.00 + 5500.00.
        assertEquals("Nakit Kasa\n36650.00\nMerkez Kampüs\n25450.00\nKuzey Kampüs\n11200.00\n"
                + "Çek Kasa\n20500.00\nMerkez Kampüs\n15000.00\nKuzey Kampüs\n5500.00\n"
                + "Banka\n109800.00\nGaranti BBVA\nMerkez Kampüs\n.00\n10200.00\n"
                + "Ziraat Bankası\nMerkez Kampüs\n53800.00\nİş Bankası\nKuzey Kampüs\n56000.00\n", list(kasa));
    }

    @Test
    public void dailyCashBookShowsGroupTotalsAndOneGroupOpenAtATime() {
        Activity daily = openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.daily);
        assertEquals("Yapılan Ödemeler\n3950.00\nÖğrenci Ödemeleri\n9700.00\nPersonel Maaşları\n78300.00\n"
                + "Diğer Gelirler\n5000.00\nEkstra Ödemeler\n1200.00\nVirman\n.00\nAlınan ve Verilen\n500.00\n"
                + "Kredi Kartı Ödemeleri\n1800.00\nDiğer Ödemeler\n25000.00\n", list(daily));
        // Three groups are opened in turn. Only one stays open at a time, so only the last stays
        // expanded and the entries of the first two must be gone.
        tapGroup(daily, "Yapılan Ödemeler");
        tapGroup(daily, "Öğrenci Ödemeleri");
        tapGroup(daily, "Personel Maaşları");
        String shown = list(daily);
        assertTrue(shown, shown.contains("Personel Maaşları\n78300.00\nMehmet Kaya\nMerkez Kampüs\nAylık maaş\n42000.00\nBanka\n"
                + "Fatma Koç\nKuzey Kampüs\nAylık maaş\n39000.00\nBanka\nDiğer Gelirler"));
        assertFalse(shown, shown.contains("Kırtasiye") || shown.contains("Elif Aydın"));
    }

    @Test
    public void salaryTotalTakesTheDeductionsPennies() {
        // One salary row's deduction becomes 1500.50, and the total drops by exactly 0.50, from
        // 78300.00 to 78299.50, so the fraction is kept and not rounded.
        server.execute("UPDATE kasa_hareket SET kesinti = 1500.50 WHERE grup = 'maas' AND ad = 'Mehmet'");
        String shown = list(openMenu(login("ayse.yilmaz", "Ayse2026"), R.string.daily));
        assertTrue(shown, shown.contains("Personel Maaşları\n78299.50\n"));
    }

    @Test
    public void financeFiguresNeedThePermissionAndCoverOnlyTheStaffMembersBranches() {
        Activity refused = openMenu(login("mehmet.kaya", "Mehmet2026"), R.string.kasa);
        // Without the permission the cash screen opens but lists nothing.
        assertEquals("", list(refused));
        // Grants the permission string to staff member 12. The screen, opened again from itself,
        // then shows only the Merkez Kampüs figures.
        server.execute("UPDATE personel SET yetkiSk = '010' WHERE ikNo = 12");
        String kasa = list(openMenu(refused, R.string.kasa));
        assertTrue(kasa, kasa.startsWith("Nakit Kasa\n25450.00\nMerkez Kampüs\n25450.00\nÇek Kasa\n15000.00\n"));
        assertFalse(kasa, kasa.contains("Kuzey"));
    }
}
