/*
 * Rebuilds the support buttons on every resume, one per consumable SKU, so a price the store has
 * reported since the last visit appears. Each button carries its SKU as its tag. A single click
 * handler reads the tag and hands the SKU to in-app billing.
 */
package com.zalladex.grammarlib.activity.supportus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.Product;

/**
 * Support the makers: one button per support product, bought through the app store as often as
 * the user likes (the purchase is consumed).
 */
public class SupportUsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout contSupportProducts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initInapp(false);
		setContentView(R.layout.activity_support_us);
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.TextSupportUsTitle)).setTypeface(AppLib.typefaceBold);
		((TextView) findViewById(R.id.TextSupportUsText)).setTypeface(AppLib.typefaceNormal);
		contSupportProducts = findViewById(R.id.ContSupportProducts);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showProducts();
	}

	/** The price is shown once the store has described the product. */
	private void showProducts() {
		// Clears the earlier buttons; otherwise each resume would add another full set.
		contSupportProducts.removeAllViews();
		for (String sku : ProdManager.getConsumableProductList()) {
			Product product = ProdManager.getProductFromSku(sku);
			// A SKU with no product, or a product that has no price yet, falls back to the plain
			// button label.
			String price = product == null ? null : ProdManager.getProductPrice(this, product);
			Button button = new Button(this);
			button.setTypeface(AppLib.typefaceBold);
			button.setText(price == null ? getString(R.string.b_support_us) : getString(R.string.b_support_us_price, price));
			// onClick reads the SKU back from this tag.
			button.setTag(sku);
			button.setOnClickListener(this);
			contSupportProducts.addView(button);
		}
	}

	@Override
	public void onClick(View view) {
		inAppBilling.buyClick((String) view.getTag());
	}
}
