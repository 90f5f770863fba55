/*
 * Opens the payment screen and checks what premium the server grants after the billing flow.
 * openPayment launches the shell, posts ShowPaymentAction with a message, and waits for three list
 * rows. premium fetches fresh user data, so its answer does not rest on the copy the app holds.
 * One test clicks the first row with no purchase set and finds no premium and a refused premium
 * setting. The other sets a purchase on BillingClient before the click, then waits for it to be
 * acknowledged and for the status text to change.
 */
package com.soldadex.tyte.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PremiumStatus;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.ui.fragments.PaymentFragment;

import org.junit.Test;

/** The payment screen, the billing stand-in's unpaid answer, a test's own purchase, the gates. */
public class PremiumTest extends ExtrasTestBase {

    private PaymentFragment openPayment() {
        launchMain();
        ShowPaymentAction.post(null, null, "Get premium to see more profiles.");
        PaymentFragment screen = current();
        await(() -> ((ListView) screen.getView().findViewById(android.R.id.list)).getCount() == 3);
        return screen;
    }

    private static boolean premium() {
        UserData user = answer((ok, err) -> SoldaDex.API().fetchUserData(ok, err));
        return user.userHasPremium();
    }

    @Test
    public void unpaidFlowLeavesTheUserWithoutPremium() {
        logIn("pay_anna");
        PaymentFragment screen = openPayment();
        TextView status = screen.getView().findViewById(R.id.premiumStatus);
        assertEquals(SoldaDex.RES().getString(R.string.premium_none), status.getText().toString());

        ListView list = screen.getView().findViewById(android.R.id.list);
        // Clicking the first row starts the billing flow; with no purchase set the flow ends
        // without one, so the status text stays the same.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PremiumStatus answer = answer((ok, err) -> SoldaDex.API().fetchPremiumStatus(true, ok, err));
        assertFalse(answer.premium);
        // article is 0 here and 1 after the purchase in the next test.
        assertEquals(0, answer.article);
        assertFalse(premium());
        assertEquals(SoldaDex.RES().getString(R.string.premium_none), status.getText().toString());

        // The premium gate of a setting answers 600.
        GenericJSONDictionaryResponse gate = answer((ok, err) -> SoldaDex.API().setProfileSetting("showmenearby", "-2", ok, err));
        // 600 is the premium error number that the gate of this setting answers with.
        assertEquals(600, gate.premiumError().number);
    }

    @Test
    public void purchaseSetByTheTestIsPostedAndAcknowledged() {
        logIn("pay_bert");
        PaymentFragment screen = openPayment();
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.pay_bert\",\"productId\":\"premium_1_month\","
                + "\"purchaseToken\":\"token-pay_bert\",\"purchaseState\":0}", "signature");
        // The purchase is set before the click, so the flow that the click starts returns it.
        BillingClient.setPendingPurchaseForTest(purchase);

        ListView list = screen.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The acknowledgement and the status text are awaited in turn, because both happen after
        // the click returns.
        await(purchase::isAcknowledged);
        TextView status = screen.getView().findViewById(R.id.premiumStatus);
        await(() -> status.getText().toString().equals(SoldaDex.RES().getString(R.string.premium_active)));
        assertTrue(premium());
        PremiumStatus answer = answer((ok, err) -> SoldaDex.API().fetchPremiumStatus(true, ok, err));
        assertTrue(answer.premium);
        assertEquals(1, answer.article);
        // premiumUntil is in seconds: now + 29 × 86400 = now + 2,505,600, so a one-month purchase
        // must reach past that point.
        assertTrue(answer.premiumUntil > System.currentTimeMillis() / 1000 + 29 * 86400);

        GenericJSONDictionaryResponse gate = answer((ok, err) -> SoldaDex.API().setProfileSetting("showmenearby", "-2", ok, err));
        // With premium, the same value that the unpaid user was refused is accepted.
        assertFalse(gate.hasError());
    }
}
