// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt; see BillingClient.java): the products found for a queryProductDetailsAsync call and those not found.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<UnfetchedProduct> unfetchedProductList;

    private QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public static QueryProductDetailsResult create(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        return new QueryProductDetailsResult(new ArrayList<>(productDetailsList), new ArrayList<>(unfetchedProductList));
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        return unfetchedProductList;
    }
}
