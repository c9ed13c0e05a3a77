/*
 * Connects an Activity to the Play billing library through BillingManager and keeps two status
 * fields: initStatus for the billing connection and productInitStatus for the product catalogue.
 * The constructor starts setup, and the listener created in initInapp moves initStatus as the
 * connection succeeds, fails or drops. loadProducts queries the one-time products first and then,
 * inside that callback, the subscriptions, and saves the prices it finds through ProdManager.
 * onPurchasesUpdated compares the purchases Play reports with the SKUs saved as owned last time,
 * grants or revokes ownership, and refreshes the menu when anything changed.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.inapp.google2.BillingManager;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingGoogle2 implements InAppBilling {
    /**
     * Connection states stored in initStatus; only INIT_FINISHED_SUCCESS makes isSetupFinished
     * true, so the error and disconnected states let initInapp build a new BillingManager on its
     * next call.
     */
    private static int INIT_NOT_STARTED = 0;
    private static int INIT_STARTED_NOT_FINISHED = 1;
    private static int INIT_FINISHED_SUCCESS = 2;
    private static int INIT_FINISHED_ERROR = 3;
    private static int INIT_FINISHED_DISCONNECTED = 4;

    /**
     * Catalogue states stored in productInitStatus; getProductsLoadDebugStatus turns each one into
     * a label.
     */
    private static int PRODUCT_INIT_NOT_STARTED = 0;
    private static int PRODUCT_INIT_STARTED = 1;

    private static int PRODUCT_INIT_FINISHED_SUCCESS = 2;
    private static int PRODUCT_INIT_FINISHED_ERROR = 3;
    /**
     * Shared by initInapp and loadProducts: a start that has not finished after this long is
     * treated as stuck, and another attempt may begin.
     */
    private static int RETRY_TRESHOLD_MS = 5000; /* after 5 seconds we can retry INAPP load */

    /**
     * Used to build the billing client and dialogs, and cast to BaseActivity when menu items need
     * refreshing, so it must be a BaseActivity.
     */
    Activity activity;
    BillingManager billingManager;
    private int initStatus = INIT_NOT_STARTED;
    private int productInitStatus = PRODUCT_INIT_NOT_STARTED;
    /**
     * Start times of the last product query and the last connection attempt, compared with
     * RETRY_TRESHOLD_MS to block retries that come too soon.
     */
    private long productInitStartedMS = 0;
    private long initStartedMS = 0;

    public InAppBillingGoogle2(Activity activity) {
        this.activity = activity;
        // Setup begins right away, so a new instance starts connecting even if no other method is
        // ever called.
        initInapp();
    }

    @Override
    public void buyClick(String productId) {
        // A purchase asked for before the connection succeeds is silently dropped, and nothing is
        // queued for later.
        if (billingManager == null || !isSetupFinished()) {
            return;
        }
        Product product = ProdManager.getProductFromSku(productId);
        if (product != null) {
            billingManager.initiatePurchaseFlow(product.getSku(), product.getType());
        } else {
            // The SKU is not known to ProdManager, so the saved "products" preference string is
            // added to the Crashlytics report to show what the catalogue held.
            String productSKUs = PrefManager.getInstance().getReader().getString("products", "");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Product not found: " + productId + ", serialized products: " + productSKUs));
        }
    }

    @Override
    public boolean isSetupFinished() {
        return initStatus == INIT_FINISHED_SUCCESS;
    }

    @Override
    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public void initInapp() {
        // Skips setup when it already succeeded, or when an attempt began less than 5000 ms ago;
        // for example, a call 3000 ms after the last start returns, and a call 6000 ms after it
        // starts again.
        if (isSetupFinished() || (initStatus == INIT_STARTED_NOT_FINISHED && (System.currentTimeMillis() - initStartedMS < RETRY_TRESHOLD_MS))) {
            return;
        }
        initStatus = INIT_STARTED_NOT_FINISHED;
        initStartedMS = System.currentTimeMillis();
        // The listener is where BillingManager reports results; each callback below writes the
        // shared status fields or acts on ownership.
        BillingManager.BillingUpdatesListener billingListener = new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                initStatus = INIT_FINISHED_SUCCESS;
            }

            @Override
            public void onLoadProductRequest() {
                // Routed through loadProducts(false), so the setup, already-loaded and throttling
                // checks still apply.
                loadProducts();
            }

            @Override
            public void onPurchasePending() {
                // The dialog is built on the UI thread and skipped if the activity is finishing or
                // destroyed; any error while showing it is sent to Crashlytics instead of being
                // thrown.
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        // do nothing
                    } else {
                        try {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.t_purchase_pending_title)
                                    .setMessage(R.string.t_purchase_pending)
                                    .setPositiveButton(R.string.b_ok, null)
                                    .show();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchaseList) {
                // Full list: SKUs whose ownership is tracked. Consumables: consumed and never
                // stored. Non-purchasable: kept owned even when Play no longer reports them.
                List<String> inappProducts = ProdManager.getFullProductList();
                List<String> consumables = ProdManager.getConsumableProductList();
                List<String> nonPurchasable = ProdManager.getNonPurchasableFullProductList();
                List<String> lastGotProducts = PrefManager.getInstance().getPaidProductSKUs();
                // With no saved list, every reported PURCHASED SKU counts as new.
                if (lastGotProducts == null) {
                    lastGotProducts = new ArrayList<>();
                }
                boolean updateNeeded = false;
                List<String> purchaseProductList = new ArrayList<>();
                List<com.zalladex.grammarlib.model.Purchase> processedPurchases = new ArrayList<>();
                for (Purchase purchase : purchaseList) {
                    // Only the first product of each purchase is examined; other products in the
                    // same purchase are ignored.
                    String productSku = purchase.getProducts().get(0);
                    if (inappProducts.contains(productSku)) { // this is an INAPP product, available for purchase
                        purchaseProductList.add(productSku);
                        int purchaseState = purchase.getPurchaseState();
                        // A SKU owned last time whose purchase is now in any state other than
                        // PURCHASED is revoked.
                        if (lastGotProducts.contains(productSku) && purchaseState != Purchase.PurchaseState.PURCHASED) {
                            ProdManager.removeOwnedProduct(productSku);
                            updateNeeded = true;
                        } else if (!lastGotProducts.contains(productSku) && purchaseState == Purchase.PurchaseState.PURCHASED) {
                            ProdManager.storeOwnedProduct(productSku);
                            updateNeeded = true;
                            if (!purchase.isAcknowledged()) {
                                billingManager.acknowledgePurchase(purchase.getPurchaseToken());
                            }
                            processedPurchases.add(new com.zalladex.grammarlib.model.Purchase(purchase.getPurchaseToken(), productSku, purchase.getPurchaseTime()));
                        }
                    } else {
                        // A consumable outside the full list is consumed each time it is reported,
                        // so it can be bought again; its outcome arrives in onConsumeFinished,
                        // which ignores it.
                        if (consumables.contains(productSku)) {
                            billingManager.consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
                // Called on every update, even when no purchase was newly granted and the list is
                // empty.
                PurchaseManager.getInstance().handlePurchasesFromIAP(processedPurchases);

                // Revokes anything owned before but missing now. Example: saved owned [A, B] and
                // Play reports only A as PURCHASED; A keeps its ownership, and B is removed unless
                // B is in the non-purchasable list.
                for(int i = 0; i < lastGotProducts.size(); i++) {
                    String sku = lastGotProducts.get(i);
                    /* if we had it last time but don't have it now, then undo this */
                    if (!purchaseProductList.contains(sku) && !nonPurchasable.contains(sku)) {
                        ProdManager.removeOwnedProduct(sku);
                        updateNeeded = true;
                    }
                }
                // The menu is rebuilt only when some ownership was granted or revoked.
                if (updateNeeded) {
                    ((BaseActivity)activity).refreshMenuItems();
                }
            }

            @Override
            public void onBillingClientSetupFailure(int responseCode) {
                // Marking this as an error instead of started lets the next initInapp call retry
                // at once, without waiting out the threshold.
                initStatus = INIT_FINISHED_ERROR;
                // The country from the device locale is added to the log to help tell regional
                // billing problems apart; a null country is logged as an empty string.
                String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                FirebaseCrashlytics.getInstance().log("INAPP not initilized properly, response code: " + String.valueOf(responseCode) + ", country:" + (country == null ? "" : country));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect isSetupFinished turns false, so buyClick and loadProducts do
                // nothing until initInapp connects again.
                initStatus = INIT_FINISHED_DISCONNECTED;
            }

            @Override
            public void onConsumeFinished(String token, int responseCode) {
                // do nothing
            }
        };
        // Assigned last, so a new manager replaces the old reference each time setup runs again.
        billingManager = new BillingManager(activity, billingListener);
    }



    @Override
    public boolean isProductsLoaded() {
        // True only after both queries returned OK and at least one product was stored with no
        // error recorded along the way.
        return productInitStatus == PRODUCT_INIT_FINISHED_SUCCESS;
    }

    @Override
    public String getProductsLoadDebugStatus() {
        if (productInitStatus == PRODUCT_INIT_NOT_STARTED) {
            return "not-started";
        } else if (productInitStatus == PRODUCT_INIT_STARTED) {
            // Includes the time elapsed, for example "started-1200ms-ago", so a stuck query can be
            // seen in diagnostics.
            return "started-" + (System.currentTimeMillis() - productInitStartedMS) + "ms-ago";
        } else if (productInitStatus == PRODUCT_INIT_FINISHED_SUCCESS) {
            return "success";
        } else if (productInitStatus == PRODUCT_INIT_FINISHED_ERROR) {
            return "error";
        }
        return "unknown-" + productInitStatus;
    }

    /**
     * Turns the one-time SKUs from ProdManager into query entries of type INAPP; the subscription
     * builder below does the same with type SUBS.
     */
    private List<QueryProductDetailsParams.Product> getINAPPProductList() {
        List<QueryProductDetailsParams.Product> mProducts = new ArrayList<>();
        List<String> products = ProdManager.getINAPPProductList();
        for(String p: products) {
            mProducts.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(p)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return mProducts;
    }

    private List<QueryProductDetailsParams.Product> getSUBProductList() {
        List<QueryProductDetailsParams.Product> mProducts = new ArrayList<>();
        List<String> products = ProdManager.getSUBSProductList();
        for(String p: products) {
            mProducts.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(p)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        return mProducts;
    }

    @Override
    public void loadProducts() {
        loadProducts(false);
    }

    @Override
    public void loadProducts(boolean forceReload) {
        // Does nothing until the connection has succeeded, and does nothing once products are
        // loaded, even when forceReload is set.
        if (billingManager != null && isSetupFinished() && !isProductsLoaded()) {
            // A new query starts if forced, if no query is running (including after an error), or
            // if the running one began at least 5000 ms ago.
            if (forceReload || productInitStatus != PRODUCT_INIT_STARTED || (System.currentTimeMillis() - productInitStartedMS >= RETRY_TRESHOLD_MS)) {
                productInitStatus = PRODUCT_INIT_STARTED;
                productInitStartedMS = System.currentTimeMillis();

                // Shared by both nested callbacks; the subscription callback fills it and then
                // stores it.
                List<Product> formattedProductList = new ArrayList<>();
                billingManager.queryProductDetailsAsync(getINAPPProductList(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billResult, QueryProductDetailsResult productDetailsQueryResult) {
                        int code = billResult.getResponseCode();
                        List<ProductDetails> resultList = new ArrayList<>();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> mProductDetails = productDetailsQueryResult.getProductDetailsList();
                            // An empty one-time list is recorded as an error, but the subscription
                            // query still runs, so subscriptions can still be stored.
                            if (mProductDetails==null || mProductDetails.size() <= 0) {
                                productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                                String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                                FirebaseCrashlytics.getInstance().log("LOAD PRODUCT, INAPP not initilized properly or missing product, INAPP products size:" +
                                        (mProductDetails==null ? "null" : mProductDetails.size()) + ", country:" + (country == null ? "" : country));
                            } else {
                                resultList.addAll(mProductDetails);
                            }
                            // Subscriptions are queried only after the one-time query returns OK;
                            // a failed first query ends the load without asking for subscriptions.
                            billingManager.queryProductDetailsAsync(getSUBProductList(), new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billResult, QueryProductDetailsResult productDetailsQueryResult) {
                                    int code = billResult.getResponseCode();
                                    if (code == BillingClient.BillingResponseCode.OK) {
                                        List<ProductDetails> mProductDetails = productDetailsQueryResult.getProductDetailsList();
                                        if (mProductDetails==null || mProductDetails.size() <= 0) {
                                            productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                                            String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                                            FirebaseCrashlytics.getInstance().log("LOAD PRODUCT, SUBS not initilized properly or missing product, INAPP products size:" +
                                                    (mProductDetails==null ? "null" : mProductDetails.size()) + ", country:" + (country == null ? "" : country));
                                        } else {
                                            resultList.addAll(mProductDetails);
                                        }

                                        // Builds a Product for each result. A result with
                                        // subscription offers gets the first pricing phase of the
                                        // first offer that has any phase, because break outer
                                        // leaves both loops at once. A one-time result uses its
                                        // single offer's price.
                                        if (resultList != null && resultList.size() > 0) {
                                            for (ProductDetails p : resultList) {
                                                String sku = p.getProductId();
                                                String type = p.getProductType();
                                                // If neither kind of offer is present, the Product
                                                // is saved with a null price and currency and a zero
                                                // micros amount.
                                                String price = null;
                                                long priceAmountMicros = 0;
                                                String mPriceCurrencyCode = null;
                                                if (p.getSubscriptionOfferDetails() != null) { /* subscription */
                                                    List<ProductDetails.SubscriptionOfferDetails> subsOffers = p.getSubscriptionOfferDetails();
                                                    outer: for(ProductDetails.SubscriptionOfferDetails offer : subsOffers) {
                                                        List<ProductDetails.PricingPhase> prices = offer.getPricingPhases().getPricingPhaseList();
                                                        for (ProductDetails.PricingPhase price1 : prices) {
                                                            price = price1.getFormattedPrice();
                                                            priceAmountMicros = price1.getPriceAmountMicros();
                                                            mPriceCurrencyCode = price1.getPriceCurrencyCode();
                                                            break outer;
                                                        }
                                                    }
                                                } else if (p.getOneTimePurchaseOfferDetails() != null){ /* one-time purchase */
                                                    price = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                    priceAmountMicros = p.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                                    mPriceCurrencyCode = p.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                }
                                                Product p2 = new Product(sku, price, type, priceAmountMicros, mPriceCurrencyCode);
                                                formattedProductList.add(p2);
                                            }
                                            if (formattedProductList != null && formattedProductList.size() > 0) {
                                                // Products are stored even when one of the two
                                                // queries came back empty. The status becomes
                                                // success only if no error was recorded, so in that
                                                // case it stays error and a later loadProducts call
                                                // will query again.
                                                ProdManager.storeProducts(formattedProductList); /* store the loaded products */
                                                if (productInitStatus != PRODUCT_INIT_FINISHED_ERROR) {
                                                    productInitStatus = PRODUCT_INIT_FINISHED_SUCCESS;
                                                }
                                            }
                                        }
                                    } else {
                                        // A failed subscription query marks the whole load as
                                        // failed, even though one-time results were received; none
                                        // of them are stored.
                                        productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                                        String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                                        FirebaseCrashlytics.getInstance().log("LOAD PRODUCT, SUBS not initilized properly, response code: " + billResult.getResponseCode() + ", country:" + (country == null ? "" : country));
                                    }
                                }});
                        } else {
                            // A failed one-time query sets error and ends the load here.
                            productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                            String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                            FirebaseCrashlytics.getInstance().log("LOAD PRODUCT, INAPP not initilized properly, response code: " + billResult.getResponseCode() + ", country:" + (country == null ? "" : country));
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing; this class gets purchase results only through the BillingManager listener
     * callbacks.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
