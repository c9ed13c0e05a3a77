// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt; see BillingClient.java): hears how BillingClient.startConnection went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
