// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt; see BillingClient.java): the products found for a queryProductDetailsAsync call.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    private QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public static QueryProductDetailsResult create(List<ProductDetails> productDetailsList) {
        return new QueryProductDetailsResult(new ArrayList<>(productDetailsList));
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
