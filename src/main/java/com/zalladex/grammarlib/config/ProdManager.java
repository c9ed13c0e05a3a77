package com.zalladex.grammarlib.config;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumProductValidity;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's products and which of them the user owns.
 * A SKU ends in its validity ("_1m", "_3m", "_1y", "_lifetime"), and a promo SKU in "_promo" after
 * the SKU of the plan it discounts. Lifetime plans and support products are one-time products,
 * the others subscriptions. A paid question set names in its paid code the SKUs that open it:
 * the paid code itself and those starting with it and "_" (e.g. "math_full" is opened by
 * "math_full_1y"); any owned plan, promo or bundle (a full product) opens every set.
 */
public class ProdManager {
	private static final String PROMO_SUFFIX = "_promo";

	public static String getProductSku(int productType) {
		String[] skus = FirebaseConfigManager.getInstance().getSkus();
		return skus != null && productType >= 0 && productType < skus.length ? skus[productType] : null;
	}

	public static EnumProductValidity getProductValidityCode(String sku) {
		if (sku == null) {
			return null;
		}
		if (sku.endsWith(PROMO_SUFFIX)) {
			sku = sku.substring(0, sku.length() - PROMO_SUFFIX.length());
		}
		for (EnumProductValidity validity : EnumProductValidity.values()) {
			if (sku.endsWith("_" + validity.getSkuCode())) {
				return validity;
			}
		}
		return null;
	}

	public static boolean isProductValidityEqual(String sku, String otherSku) {
		EnumProductValidity validity = getProductValidityCode(sku);
		return validity != null && validity == getProductValidityCode(otherSku);
	}

	/** The SKU of the plan or bundle that the promo SKU discounts, or null. */
	public static String getSKUFromPromoSKU(String promoSku) {
		if (promoSku == null || !promoSku.endsWith(PROMO_SUFFIX)) {
			return null;
		}
		String sku = promoSku.substring(0, promoSku.length() - PROMO_SUFFIX.length());
		return getPlanAndBundleList().contains(sku) ? sku : null;
	}

	/** The price as the store formats it, or null when the store gave none. */
	public static String getProductPrice(Context context, Product product) {
		return product.getPrice() == null || product.getPrice().isEmpty() ? null : product.getPrice();
	}

	public static String getProductValidityString(Context context, String sku) {
		EnumProductValidity validity = getProductValidityCode(sku);
		return validity == null ? "" : context.getString(validity.getTitle());
	}

	/** HTML put after the price on a buy button: the period a subscription bills for, or that a one-time plan lasts for life. */
	public static String getSubscriptionBillingButtonTextAddition(Context context, String sku) {
		EnumProductValidity validity = getProductValidityCode(sku);
		if (validity == null) {
			return "";
		}
		return "<br><small>" + (validity == EnumProductValidity.VALIDITY_LIFETIME ? "" : "/ ") + context.getString(validity.getTitle()) + "</small>";
	}

	public static List<Product> getProducts() {
		return PrefManager.getInstance().getProducts();
	}

	public static void storeProducts(List<Product> products) {
		PrefManager.getInstance().setProducts(products);
	}

	public static Product getProductFromSku(String sku) {
		for (Product product : getProducts()) {
			if (product.getSku().equals(sku)) {
				return product;
			}
		}
		return null;
	}

	/** The plan SKU of the same validity as the bundle SKU, or null. */
	public static String getStandardSKUWithSameValidity(String bundleSku) {
		for (String sku : FirebaseConfigManager.getInstance().getSkus()) {
			if (isProductValidityEqual(sku, bundleSku)) {
				return sku;
			}
		}
		return null;
	}

	private static List<String> getPlanAndBundleList() {
		List<String> skus = new ArrayList<>(Arrays.asList(FirebaseConfigManager.getInstance().getSkus()));
		skus.addAll(Arrays.asList(FirebaseConfigManager.getInstance().getSkusMulti()));
		return skus;
	}

	/** The SKUs that open the paid question sets: plans, their promos and the bundles. */
	public static List<String> getFullProductList() {
		List<String> skus = getPlanAndBundleList();
		skus.addAll(Arrays.asList(AppLib.getResource().getStringArray(R.array.billing_skus_promo)));
		return skus;
	}

	/** The support products, bought again and again, so consumed once bought. */
	public static List<String> getConsumableProductList() {
		return new ArrayList<>(Arrays.asList(AppLib.getResource().getStringArray(R.array.billing_skus_support)));
	}

	/** The SKUs that open the paid sets but are not bought in the store; there are none in this app. */
	public static List<String> getNonPurchasableFullProductList() {
		return new ArrayList<>();
	}

	public static List<String> getINAPPProductList() {
		List<String> skus = new ArrayList<>();
		for (String sku : getFullProductList()) {
			if (getProductValidityCode(sku) == EnumProductValidity.VALIDITY_LIFETIME) {
				skus.add(sku);
			}
		}
		skus.addAll(getConsumableProductList());
		return skus;
	}

	public static List<String> getSUBSProductList() {
		List<String> skus = new ArrayList<>();
		for (String sku : getFullProductList()) {
			EnumProductValidity validity = getProductValidityCode(sku);
			if (validity != null && validity != EnumProductValidity.VALIDITY_LIFETIME) {
				skus.add(sku);
			}
		}
		return skus;
	}

	public static void storeOwnedProduct(String sku) {
		List<String> owned = PrefManager.getInstance().getPaidProductSKUs();
		if (!owned.contains(sku)) {
			owned.add(sku);
			PrefManager.getInstance().setPaidProductSKUs(owned);
		}
	}

	public static void removeOwnedProduct(String sku) {
		List<String> owned = PrefManager.getInstance().getPaidProductSKUs();
		if (owned.remove(sku)) {
			PrefManager.getInstance().setPaidProductSKUs(owned);
		}
	}

	public static boolean hasFullProduct() {
		List<String> fullProducts = getFullProductList();
		for (String sku : PrefManager.getInstance().getPaidProductSKUs()) {
			if (fullProducts.contains(sku)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasProduct(String paidCode) {
		for (String sku : PrefManager.getInstance().getPaidProductSKUs()) {
			if (sku.equals(paidCode) || sku.startsWith(paidCode + "_")) {
				return true;
			}
		}
		return false;
	}
}
