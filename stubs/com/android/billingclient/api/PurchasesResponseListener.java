// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt; see BillingClient.java): hears the answer of BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
