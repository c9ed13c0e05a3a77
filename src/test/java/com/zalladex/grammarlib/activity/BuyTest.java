/*
 * Robolectric tests of buying and unlocking from the main screen, driven by the store purchase
 * lists set through BillingClient.setTestPurchases. Each test starts with no store purchases of
 * either kind, no stored paid products and the first-run pages marked as shown, and then builds
 * MainActivity. After each change the main looper is run idle, so callbacks and view updates land
 * before the asserts. The tests cover the buy dialog's plans, how the purchases the store reports
 * lock and unlock the paid set, and that a support product is consumed rather than kept.
 */
package com.zalladex.grammarlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the main screen's list shows the paid set's row
public class BuyTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Both kinds are cleared so that no purchase set by an earlier test reaches this one.
		BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.emptyList());
		BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, Collections.emptyList());
		// An empty stored list, so nothing is unlocked until the store reports a purchase.
		PrefManager.getInstance().setPaidProductSKUs(new ArrayList<>());
		// the main screen's first-run pages would be the latest dialog
		PrefManager.getInstance().setFRWShown(true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the work the setup posted to the main looper before any test inspects the screen.
		idle();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void lockedCodeOpensTheBuyDialogWithThePlansAndTheChosenOneGoesToTheStore() {
		// An empty code needs no purchase, so no dialog opens, as the null latest dialog shows.
		activity.checkProductAndOpenCart("");
		assertNull(ShadowDialog.getLatestDialog());

		activity.checkProductAndOpenCart("math_full");
		DialogBuy dialog = (DialogBuy) ShadowDialog.getLatestDialog();
		// Idles so that the dialog's posted work finishes before its buttons are checked.
		idle();
		assertTrue(dialog.isShowing());
		assertPlan(dialog.findViewById(R.id.Button1), "math_full_1m", "$5.99");
		assertPlan(dialog.findViewById(R.id.Button2), "math_full_1y", "$2.99");
		assertPlan(dialog.findViewById(R.id.Button3), "math_full_lifetime", "$3.99");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ButtonSpecialOffer).getVisibility());

		// Tapping the lock area shows a popup window and does not buy anything.
		dialog.findViewById(R.id.ContLock).performClick();
		idle();
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

		// Choosing the yearly plan closes the dialog and starts a billing flow, which shows only
		// in the log; the set stays locked because the store reports no purchase.
		dialog.findViewById(R.id.Button2).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(log -> log.msg.contains("Billing flow for math_full_1y")));
		assertFalse(ProdManager.hasProduct("math_full"));
	}

	@Test
	public void aStoredPurchaseThatTheStoreNoLongerReportsIsLockedOnceTheMainScreenHasStarted() {
		// The activity from setUp is destroyed so that a new one starts with the stored SKU
		// already in place.
		controller.destroy();
		PrefManager.getInstance().setPaidProductSKUs(Collections.singletonList("math_full_1m"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		// The stored SKU alone does not unlock the set: the store reports nothing, so once started
		// the main screen locks it and shows its cart icon.
		assertFalse(ProdManager.hasProduct("math_full"));
		assertEquals(View.VISIBLE, shownAreaRow().findViewById(R.id.ImgCart).getVisibility());
	}

	@Test
	public void purchaseTheStoreReportsUnlocksAndOneItStopsReportingLocksAgain() throws JSONException {
		assertFalse(ProdManager.hasProduct("math_full"));
		// Reporting a subscription and idling unlocks the set: hasProduct turns true, the row
		// hides its cart and no buy dialog opens.
		BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, Collections.singletonList(purchase("math_full_1y")));
		idle();
		assertTrue(ProdManager.hasProduct("math_full"));
		assertEquals(View.INVISIBLE, shownAreaRow().findViewById(R.id.ImgCart).getVisibility());
		activity.checkProductAndOpenCart("math_full");
		assertNull(ShadowDialog.getLatestDialog());

		// A change of one kind of product keeps the owned products of the other kind.
		BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(purchase("math_full_lifetime")));
		BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, Collections.emptyList());
		idle();
		// Only the lifetime SKU is left stored: the empty SUBS list dropped the yearly SKU while
		// the INAPP list added the lifetime one.
		assertEquals(Collections.singletonList("math_full_lifetime"), PrefManager.getInstance().getPaidProductSKUs());

		BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.emptyList());
		idle();
		// With both lists empty nothing is owned, so neither the set nor any full product counts
		// as bought.
		assertFalse(ProdManager.hasProduct("math_full"));
		assertFalse(ProdManager.hasFullProduct());
	}

	@Test
	public void supportUsShowsTheSupportProductsAndConsumesABoughtOne() throws JSONException {
		shadowOf(activity).clickMenuItem(R.id.action_support_us);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SupportUsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SupportUsActivity> support = Robolectric.buildActivity(SupportUsActivity.class, intent).setup();
		LinearLayout products = support.get().findViewById(R.id.ContSupportProducts);
		// The support products become buttons in list order, each labelled with its price.
		assertEquals("Support us with $0.99", ((Button) products.getChildAt(0)).getText().toString());
		assertEquals("Support us with $4.99", ((Button) products.getChildAt(1)).getText().toString());

		BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(purchase("math_support_small")));
		idle();
		// A bought support product is consumed: the store no longer holds it as a one-time
		// purchase, and it is not stored as paid.
		assertTrue(ownedOneTimeProducts().isEmpty());
		assertTrue(PrefManager.getInstance().getPaidProductSKUs().isEmpty());
		support.destroy();
	}

	/** The main screen's row of math_area, the paid set, as the list shows it. */
	private View shownAreaRow() {
		// In this screen height the row of math_area is at list position 3, and the h1000dp
		// qualifier keeps that row laid out.
		return ((ListView) activity.findViewById(R.id.ListViewQuestionSets)).getChildAt(3);
	}

	private static void assertPlan(Button button, String sku, String price) {
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(sku, button.getTag());
		// Checks the price as a prefix of the button text; the full text serves as the failure
		// message.
		assertTrue(button.getText().toString(), button.getText().toString().startsWith(price));
	}

	private static Purchase purchase(String sku) throws JSONException {
		// Builds a purchase from JSON in the store's format: purchase state 0, not acknowledged, a
		// token made from the SKU, and an empty signature.
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false,\"purchaseTime\":1}", "");
	}

	private List<Purchase> ownedOneTimeProducts() {
		// Queries the owned one-time products through a separate client. Each asynchronous step
		// needs an idle for its callback to run, so owned is filled by the time the method
		// returns.
		BillingClient client = BillingClient.newBuilder(activity).setListener((result, purchases) -> { })
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
		idle();
		List<Purchase> owned = new ArrayList<>();
		client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> owned.addAll(purchases));
		idle();
		client.endConnection();
		return owned;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
