/*
 * Tests the price screen opened by pay(0, game). Each test resets PlatformServer's orders and paid
 * flag, sets the payment string and opens DDLSoltalixPayFace. Price buttons then send orders only
 * once enterGame has set the server id.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alterio.common.inface.SDKManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Pay, with the server id that enter game sets.
 */
public class PayTest extends GameTestBase {

    private ActivityController<DDLSoltalixPayFace> screen;

    @Before
    public void openPayScreen() {
        platform.setPaid(false);
        platform.orders.clear();
        // The 7 in the middle becomes the server id that enterGame sets and that orders carry.
        SDKManager.paymentString = "a_7_c";
        sdk.pay(0, game);
        screen = open(DDLSoltalixPayFace.class);
    }

    @Test
    public void priceButtonsOrderOnThePlatformAndBackReleasesTheToolbar() throws Exception {
        sdk.enterGame();
        screen.get().findViewById(R.id.mibi_pay_2).performClick();
        // The server answers unpaid, so this order ends as a payment failure.
        waitForLog("======ruSDKPay onPaymentFailed");
        JSONObject order = platform.orders.get(0);
        assertEquals("ru.3guns.dancecity.gold10", order.getString("product_id"));
        // Compared as a float because the amount is sent as float text, such as "229.0".
        assertEquals(229f, Float.parseFloat(order.getString("amount")), 0f);
        assertEquals("7", order.getString("server_id"));
        // The extra is the payment string plus an underscore and a 16- or 17-digit number.
        assertTrue(order.getString("game_extra").matches("a_7_c_\\d{16,17}"));

        platform.setPaid(true);
        screen.get().findViewById(R.id.mibi_pay_6).performClick();
        waitForLog("======ruSDKPay onPaymentSuccess orderID:ORD2");
        assertEquals("ru.3guns.dancecity.gold14", platform.orders.get(1).getString("product_id"));
        assertEquals(2, platform.orders.size());

        View toolbarParent = screen.get().findViewById(android.R.id.content);
        // Counted before going back; leaving the screen must remove exactly one view, the toolbar.
        int views = ((ViewGroup) toolbarParent).getChildCount();
        screen.get().findViewById(R.id.mibi_returnbutton).performClick();
        backToGame(screen);
        assertEquals(views - 1, ((ViewGroup) toolbarParent).getChildCount());
    }

    @Test
    public void aPriceBeforeEnterGameSendsNothing() throws Exception {
        screen.get().findViewById(R.id.mibi_pay_1).performClick();
        // There is nothing to wait for here, so the test sleeps, runs the main looper, and then
        // checks that no order arrived.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(platform.orders.isEmpty());
        assertNull(SDKInterfaceImpl.serverID);
    }
}
