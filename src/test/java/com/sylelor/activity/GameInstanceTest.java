/*
 * Checks how GameInstance keeps purchase data in the app's shared preferences. A saved string must
 * not appear as plain text in the stored value, yet must read back unchanged. An empty save reads
 * back empty, and a value written around GameInstance reads back as null. Each test sets up
 * GameActivity before it calls GameInstance.getSharedInstance().
 */
package com.sylelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The stored purchase data and the payment bits the game asks for (PurchaseLayoutTest sends it through the handler). */
@RunWith(RobolectricTestRunner.class)
public class GameInstanceTest {
    /**
     * The order id and the non-ASCII title let the round trip show that both the text and its
     * encoding survive storing and reading back.
     */
    private static final String JSON = "{\"orderId\":\"GPA.3312-0001\",\"productId\":\"chips_100\",\"title\":\"大老二\"}";

    @Test
    public void purchaseDataIsStoredObscuredAndReadBack() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();

        GameInstance.getSharedInstance().savePurchaseData(JSON);
        String stored = prefs().getString(GameInstance.SP_KEY_PURCHASE, "");
        // The stored value must be non-empty and must contain neither the raw order id nor the
        // given fixed prefix, so a plain copy of the JSON fails; the assertion message shows what
        // was stored.
        assertFalse(stored, stored.isEmpty() || stored.contains("GPA.3312") || stored.contains("eyJvcmRlcklk"));
        assertEquals(JSON, GameInstance.getSharedInstance().loadPurchaseData());

        // getPaymentBit_ is private and static (it is invoked with a null target), so the test
        // reaches it through reflection with setAccessible; the expected value is 1 | 8, which is
        // 9.
        Method bit = GameInstance.class.getDeclaredMethod("getPaymentBit_");
        bit.setAccessible(true);
        assertEquals(1 | 8, bit.invoke(null));
    }

    @Test
    public void emptyDataReadsBackEmptyAndForeignDataAsNull() {
        Robolectric.buildActivity(GameActivity.class).setup();
        GameInstance game = GameInstance.getSharedInstance();

        // Nothing has been saved yet in this test's fresh environment, so loading gives null.
        assertNull(game.loadPurchaseData());
        game.savePurchaseData(JSON);
        // Saving an empty string after real data overwrites that data, and the load gives back an
        // empty string, not null.
        game.savePurchaseData("");
        assertEquals("", game.loadPurchaseData());

        // A raw value written straight into the key, without savePurchaseData, cannot be read by
        // loadPurchaseData, which returns null; commit finishes the write before the load.
        prefs().edit().putString(GameInstance.SP_KEY_PURCHASE, "eyJvcmRlcklkIjoiMSJ9").commit();
        assertNull(game.loadPurchaseData());
    }

    private static SharedPreferences prefs() {
        // Opens the private preferences file the assertions read SP_KEY_PURCHASE from, so
        // GameInstance must store its data in this same file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.zentefen.bigtwo.android", Context.MODE_PRIVATE);
    }
}
