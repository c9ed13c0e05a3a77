// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt; see BillingClient.java): a product that a queryProductDetailsAsync call did not find. The stand-in's catalogue finds
// every id, so there are never any; the type exists for QueryProductDetailsResult.create.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private UnfetchedProduct() {
    }
}
