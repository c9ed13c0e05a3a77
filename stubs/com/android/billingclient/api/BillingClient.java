// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt): a client that asks no store. It connects at once; its products and prices come from
// its own catalogue (see ProductDetails); it answers unpaid: it owns nothing, and a launched
// billing flow reports USER_CANCELED to the PurchasesUpdatedListener. Only a test's own call to
// setTestPurchases gives it purchases, which it then reports from queryPurchasesAsync and to the
// listeners of connected clients, and which acknowledgePurchase and consumeAsync act on.
// Every answer comes on the main loop.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only six of the library's response codes are defined here, with the same values; codes such
     * as BILLING_UNAVAILABLE or ITEM_ALREADY_OWNED never come from this stub.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases set by tests, by product type. */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();
    private static final List<BillingClient> connectedClients = new ArrayList<>();

    private final Context application;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    private BillingClient(Context application, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.application = application;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context.getApplicationContext());
    }

    /**
     * For tests only: the purchases of this product type that the store holds from now on (an
     * empty list clears them). Clients already connected hear of them through their
     * PurchasesUpdatedListener; queryPurchasesAsync reports them.
     */
    public static void setTestPurchases(String productType, List<Purchase> purchases) {
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            testPurchases.put(productType, new ArrayList<>(purchases));
            clients = new ArrayList<>(connectedClients);
        }
        for (BillingClient client : clients) {
            List<Purchase> copy = new ArrayList<>(purchases);
            client.mainHandler.post(() -> client.purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), copy));
        }
    }

    public void startConnection(@NonNull BillingClientStateListener listener) {
        // Setup always succeeds here, even on a device without the Play Store, where the library
        // answers with an error such as BILLING_UNAVAILABLE.
        mainHandler.post(() -> {
            if (ended) return;
            ready = true;
            synchronized (BillingClient.class) {
                // clients of an earlier run of the app (another Application, as in an earlier test) are gone with it
                connectedClients.removeIf(client -> client.application != application);
                if (!connectedClients.contains(this)) connectedClients.add(this);
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
        synchronized (BillingClient.class) {
            connectedClients.remove(this);
        }
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult answer = ready ? result(BillingResponseCode.OK, "") : notConnected();
        if (ready) {
            // Every requested product id gets a ProductDetails here, so no id is left out. Play's
            // library returns details only for products the store knows.
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                found.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
        }
        QueryProductDetailsResult details = QueryProductDetailsResult.create(found);
        mainHandler.post(() -> listener.onProductDetailsResponse(answer, details));
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        List<Purchase> owned = ready ? purchasesOf(params.getProductType()) : new ArrayList<>();
        BillingResult answer = ready ? result(BillingResponseCode.OK, "") : notConnected();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(answer, owned));
    }

    /** Answers OK when the flow could start; its outcome, USER_CANCELED, goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!ready) return notConnected();
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            List<ProductDetails.SubscriptionOfferDetails> offers = item.getProductDetails().getSubscriptionOfferDetails();
            if (offers != null) {
                boolean offerFound = false;
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    offerFound |= offer.getOfferToken().equals(item.getOfferToken());
                }
                if (!offerFound) return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token: " + item.getOfferToken());
            }
            Log.i(TAG, "Billing flow for " + item.getProductDetails().getProductId() + ": the stand-in sells nothing, reporting USER_CANCELED");
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The stand-in sells nothing."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = ready ? changePurchase(params.getPurchaseToken(), false) : notConnected();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        BillingResult answer = ready ? changePurchase(params.getPurchaseToken(), true) : notConnected();
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    /** Marks the purchased item with the token acknowledged, or removes it when consumed. */
    private static synchronized BillingResult changePurchase(String purchaseToken, boolean consume) {
        for (List<Purchase> purchases : testPurchases.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (!purchase.getPurchaseToken().equals(purchaseToken)) continue;
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) break;
                if (consume) {
                    purchases.remove(i);
                } else {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                        purchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    } catch (org.json.JSONException e) {
                        return result(BillingResponseCode.ERROR, e.getMessage());
                    }
                }
                return result(BillingResponseCode.OK, "");
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchased item with this token.");
    }

    private static synchronized List<Purchase> purchasesOf(String productType) {
        List<Purchase> purchases = testPurchases.get(productType);
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static BillingResult notConnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.");
    }

    public static final class Builder {
        private final Context application;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context application) {
            this.application = application;
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(@NonNull PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled())
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(application, listener);
        }
    }
}
