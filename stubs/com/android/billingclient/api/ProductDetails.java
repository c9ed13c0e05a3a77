// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api, a service that is not
// rebuilt; see BillingClient.java): the details of a product from the stand-in's own catalogue.
// Every product id asked for is in the catalogue. Its price, in US dollars, is 0.99 plus a whole
// number of dollars from 0 to 4 that is the sum of the id's characters modulo 5 (a subscription:
// one more dollar, per month).
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private static final String CURRENCY = "USD";

    private final String productId;
    private final String productType;
    private final long priceAmountMicros;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        int sum = 0;
        for (char c : productId.toCharArray()) sum += c;
        int dollars = sum % 5 + (BillingClient.ProductType.SUBS.equals(productType) ? 1 : 0);
        this.priceAmountMicros = dollars * 1_000_000L + 990_000L;
    }

    public String getProductId() {
        return productId;
    }

    /** BillingClient.ProductType.INAPP or SUBS. */
    public String getProductType() {
        return productType;
    }

    /** The price of a one-time product, or null for a subscription. */
    @Nullable
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(priceAmountMicros) : null;
    }

    /** The offers of a subscription (here one, monthly), or null for a one-time product. */
    @Nullable
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) return null;
        PricingPhase monthly = new PricingPhase(priceAmountMicros);
        return Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId, new PricingPhases(Collections.singletonList(monthly))));
    }

    static String formatPrice(long priceAmountMicros) {
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return CURRENCY;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        /** Names the offer in BillingFlowParams.ProductDetailsParams.Builder.setOfferToken. */
        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;

        PricingPhase(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return CURRENCY;
        }
    }
}
