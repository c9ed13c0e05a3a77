/*
 * Wraps a Google Play BillingClient for one Activity and reports to a BillingUpdatesListener. The
 * constructor starts the connection; on success the listener is told that setup finished, asked to
 * load products, and then given the owned purchases. queryProductDetailsAsync caches the details
 * it finds by product id, and initiatePurchaseFlow uses the cache or queries first, then launches
 * the flow on the activity's UI thread. Purchase lists, consume results and product detail answers
 * reach their listeners through mainHandler on the main thread, while the setup and disconnect
 * callbacks are passed on from the billing client's own callback thread.
 */
package com.zalladex.grammarlib.inapp.google2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection to Google Play Billing. Every change of the purchases is answered with the whole
 * list of owned purchases (one-time products and subscriptions together), as the listener takes
 * what is missing from it as revoked.
 */
public class BillingManager implements PurchasesUpdatedListener {

	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();

		void onLoadProductRequest();

		void onPurchasePending();

		/**
		 * Receives the full owned list, so a purchase that is absent from it counts as revoked.
		 */
		void onPurchasesUpdated(List<Purchase> purchases);

		void onBillingClientSetupFailure(int responseCode);

		void onBillingServiceDisconnected();

		void onConsumeFinished(String token, int responseCode);
	}

	private final Activity activity;
	private final BillingUpdatesListener listener;
	private final BillingClient billingClient;
	/**
	 * Posts the listener calls to the main thread, whatever thread the billing client calls back
	 * on.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by product id and written only inside runnables posted to mainHandler. It is never
	 * cleared, so a later query replaces older details for the same id.
	 */
	private final Map<String, ProductDetails> productDetailsCache = new HashMap<>();

	public BillingManager(Activity activity, BillingUpdatesListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Pending one-time purchases are enabled, so they arrive with state PENDING and the
		// listener hears of them through onPurchasePending.
		billingClient = BillingClient.newBuilder(activity)
				.setListener(this)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Setup is marked finished first: loading the products checks it.
					listener.onBillingClientSetupFinished();
					// queryPurchases then delivers what is already owned, including purchases made
					// before this connection.
					listener.onLoadProductRequest();
					queryPurchases();
				} else {
					// Only the response code is passed on; this class does not retry the
					// connection.
					listener.onBillingClientSetupFailure(billingResult.getResponseCode());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// The listener is only told. Nothing here calls startConnection again.
				listener.onBillingServiceDisconnected();
			}
		});
	}

	/**
	 * A non-OK result, such as a cancelled flow, sends nothing to the listener, and the purchases
	 * argument is not used either way.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Only the changed purchases come here, so the whole owned list is asked for again.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			queryPurchases();
		}
	}

	/** One-time products, then subscriptions; delivered together only when both answers came. */
	private void queryPurchases() {
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (inappResult, inappPurchases) -> {
			// Returning without a delivery keeps the listener on its previous list, instead of
			// sending a partial list that would look like revoked purchases.
			if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				FirebaseCrashlytics.getInstance().log("Query of INAPP purchases failed: " + inappResult.getResponseCode());
				return;
			}
			// Nested so that the subscription query starts only after the one-time query has
			// succeeded.
			billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subsPurchases) -> {
				if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					FirebaseCrashlytics.getInstance().log("Query of SUBS purchases failed: " + subsResult.getResponseCode());
					return;
				}
				// One-time purchases come first, followed by subscriptions.
				List<Purchase> owned = new ArrayList<>(inappPurchases);
				owned.addAll(subsPurchases);
				mainHandler.post(() -> {
					for (Purchase purchase : owned) {
						// onPurchasePending fires at most once per delivery, before
						// onPurchasesUpdated, when any owned purchase is pending.
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
							listener.onPurchasePending();
							break;
						}
					}
					listener.onPurchasesUpdated(owned);
				});
			});
		});
	}

	public void initiatePurchaseFlow(String productId, String productType) {
		// A cached entry skips the network query and launches at once.
		ProductDetails details = productDetailsCache.get(productId);
		if (details != null) {
			launchBillingFlow(details);
			return;
		}
		List<QueryProductDetailsParams.Product> products = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(productId)
				.setProductType(productType)
				.build());
		queryProductDetailsAsync(products, (billingResult, result) -> {
			// The result may not contain this id, so the cache is checked. This callback runs on
			// the main thread after the details were cached.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsCache.containsKey(productId)) {
				launchBillingFlow(productDetailsCache.get(productId));
			} else {
				FirebaseCrashlytics.getInstance().log("No details of product " + productId + ", response code: " + billingResult.getResponseCode());
			}
		});
	}

	private void launchBillingFlow(ProductDetails details) {
		BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
		// Only subscriptions have offers, and the first offer's token is used. One-time products
		// have none and need no token.
		List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
		if (offers != null && !offers.isEmpty()) {
			params.setOfferToken(offers.get(0).getOfferToken());
		}
		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params.build())).build();
		// launchBillingFlow runs on the activity's UI thread, and a failure to start is only
		// logged.
		activity.runOnUiThread(() -> {
			BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				FirebaseCrashlytics.getInstance().log("Billing flow of " + details.getProductId() + " not started, response code: " + result.getResponseCode());
			}
		});
	}

	/**
	 * The outcome is only logged; the listener is not told.
	 */
	public void acknowledgePurchase(String purchaseToken) {
		billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), billingResult -> {
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				FirebaseCrashlytics.getInstance().log("Acknowledge failed, response code: " + billingResult.getResponseCode());
			}
		});
	}

	/**
	 * The token and response code reach the listener on the main thread, whether the consumption
	 * succeeded or failed.
	 */
	public void consumeAsync(String purchaseToken) {
		billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
				(billingResult, token) -> mainHandler.post(() -> listener.onConsumeFinished(token, billingResult.getResponseCode())));
	}

	/** The details found are kept for the purchase flow. An empty list is answered at once: Play takes none. */
	public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> products, ProductDetailsResponseListener responseListener) {
		if (products.isEmpty()) {
			BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
			// Posted, not called directly, so the caller gets the answer on the main thread and
			// only after this method returns, as on the normal path.
			mainHandler.post(() -> responseListener.onProductDetailsResponse(ok, QueryProductDetailsResult.create(Collections.emptyList())));
			return;
		}
		// Caching and the response listener run together in the same posted runnable, so the
		// details are cached before the listener is called.
		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (billingResult, result) -> mainHandler.post(() -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				for (ProductDetails details : result.getProductDetailsList()) {
					productDetailsCache.put(details.getProductId(), details);
				}
			}
			responseListener.onProductDetailsResponse(billingResult, result);
		}));
	}

	public void destroy() {
		// Nothing in this class reconnects afterwards, so the instance is not used for billing
		// after destroy.
		billingClient.endConnection();
	}
}
