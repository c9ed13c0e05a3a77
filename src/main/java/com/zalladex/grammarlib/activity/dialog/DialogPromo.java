/*
 * Abstract purchase dialog built on DialogBuy that presents one Promo. The constructor resolves
 * the message and title, fills the inherited title and message views, then assigns prices to three
 * plan buttons. Each SKU from the remote config is placed by position and marked as promo when one
 * of the promo's codes has the same validity. After that, non-promo buttons are muted and the
 * multi-product offer is set from the promo's multi codes. Subclasses also get a helper that draws
 * a rounded bitmap behind a ScrollView.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumPromo;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Promo;

public abstract class DialogPromo extends DialogBuy {
    Promo promo;
    String message;
    String title;

    public DialogPromo(Context context, int themeId, Promo promo) {
        super(context, themeId);
        this.promo = promo;
        // Resolve message: descrCode > promo desc > promoEnum default description > generic discount text.
        // Resolve title: promoEnum (localized resource) > promo name > generic title.
        if(promo != null) {
            EnumPromo promoEnum = promo.getPromoEnum();
            String descrCode = promo.getDescrCode();
            if(descrCode != null && descrCode.length() > 0) {
                // Only these three codes set a message; any other non-empty code leaves message
                // null, so buildView skips the message view.
                if (descrCode.equals("lif4y")) {
                    message = context.getString(R.string.t_promo_desc_1y4life);
                } else if (descrCode.equals("disc")) {
                    message = context.getString(R.string.t_promo_desc_discount);
                } else if (descrCode.equals("xmas")) {
                    message = context.getString(R.string.t_promo_desc_xmas);
                }
            } else {
                // A description that is only whitespace counts as missing and falls through to the
                // enum or generic text.
                if (promo.getDesc() != null && promo.getDesc().trim().length() > 0) {
                    message = promo.getDesc();
                } else if (promoEnum != null) {
                    message = context.getString(promoEnum.getDefaultDescription());
                } else {
                    message = context.getString(R.string.t_promo_desc_discount);
                }
            }

            if (promoEnum != null) {
                title = context.getString(promoEnum.getTitle());
            } else if (promo.getName() != null && promo.getName().trim().length() > 0) {
                title = promo.getName();
            } else {
                title = context.getString(R.string.t_promo_title);
            }
        }

        // buildView reads title and message, so resolution must finish first; both steps work on
        // views inherited from DialogBuy.
        buildView();
        setButtonPrice();
    }

    private void buildView() {
        tStandardOffer.setText(title);

        // hide EDA icon
        iImgEda.setVisibility(View.GONE);

        // Both left/right and start/end margins are zeroed so the title loses its side margins in
        // either layout direction.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tStandardOffer.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.setMarginStart(0);
        layoutParams.setMarginEnd(0);
        tStandardOffer.setLayoutParams(layoutParams);

        if(message != null) {
            // The message is parsed as HTML, including a description that comes straight from the
            // promo.
            tDialogMessage.setText(Html.fromHtml(message));
            tDialogMessage.setTypeface(AppLib.typefaceNormal);
            tDialogMessage.setVisibility(View.VISIBLE);
        }
    }

    private void setButtonPrice() {
        String[] skus = FirebaseConfigManager.getInstance().getSkus();
        if(skus != null) {
            int i = 0;
            for(String sku:skus) {
                boolean isPromo = false;
                String promoSku = null;
                String promoSku1m = promo.getPcode1m();
                String promoSku3m = promo.getPcode3m();
                String promoSku1y = promo.getPcode1y();
                String promoSkuLifetime = promo.getPcode();

                Button button;
                // SKUs map to buttons by position: the first to button1, the second to button2,
                // and the third and any later ones to button3.
                if (i == 0) {
                    button = button1;
                } else if (i == 1) {
                    button = button2;
                } else {
                    button = button3;
                }

                // Promo codes are tried in the order 1m, 3m, 1y, lifetime; the first non-empty
                // code whose validity equals this SKU's becomes the promo SKU. Example: a yearly
                // SKU matches pcode1y, so that button is priced with pcode1y and flagged as promo.
                if (promoSku1m != null && !promoSku1m.equals("") && ProdManager.isProductValidityEqual(sku, promoSku1m)) {
                    promoSku = promoSku1m;
                    isPromo = true;
                } else if (promoSku3m != null && !promoSku3m.equals("") && ProdManager.isProductValidityEqual(sku, promoSku3m)) {
                    promoSku = promoSku3m;
                    isPromo = true;
                } else if (promoSku1y != null && !promoSku1y.equals("") && ProdManager.isProductValidityEqual(sku, promoSku1y)) {
                    promoSku = promoSku1y;
                    isPromo = true;
                } else if (promoSkuLifetime != null && !promoSkuLifetime.equals("") && ProdManager.isProductValidityEqual(sku, promoSkuLifetime)) {
                    promoSku = promoSkuLifetime;
                    isPromo = true;
                }
                setButtonPrice(context, button, i, isPromo, promoSku);
                i++;
            }
            // Visually mute the non-promo plan buttons so the promo one stands out.
            quietNonPromoButtons();
        } else {
            // Without remote SKUs the buttons get fixed indexes and no promo SKU, and the muting
            // pass is skipped.
            setButtonPrice(context, button1, 0, false, null);
            setButtonPrice(context, button2, 1, true, null);
            setButtonPrice(context, button3, 2, true, null);
        }
        // Runs after every button's price is set, in both branches.
        equalizePlanButtonHeights();

        // sets price of MultiProduct offer price and SKU
        String multiProductSku = promo.getPcodeMulti();
        String multiProductSkuSecond = promo.getPcodeMulti2();
        showMultiProductOfferButton(multiProductSku, multiProductSkuSecond);
    }

    // After price tags are set, mute the other visible plan buttons to secondary style so the
    // promo option clearly takes visual priority. Does nothing if no button shows a promo SKU.
    private void quietNonPromoButtons() {
        // Promo detection reads each button's tag, which this class never sets itself, and
        // compares it with the four promo codes.
        String[] promoCodes = new String[]{
                promo.getPcode1m(), promo.getPcode3m(), promo.getPcode1y(), promo.getPcode()
        };
        android.widget.Button[] buttons = new android.widget.Button[]{ button1, button2, button3 };
        boolean hasPromoButton = false;
        for (android.widget.Button b : buttons) {
            if (isPromoButton(b, promoCodes)) { hasPromoButton = true; break; }
        }
        if (!hasPromoButton) return;
        for (android.widget.Button b : buttons) {
            if (b.getVisibility() != android.view.View.VISIBLE) continue;
            if (isPromoButton(b, promoCodes)) continue;
            // Muted buttons get the secondary background and text colour; hidden buttons and the
            // promo button keep their look.
            b.setBackgroundResource(R.drawable.bg_buy_plan_secondary);
            b.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.buy_plan_secondary_text));
            // Remove the elevation state animation from muted buttons.
            b.setStateListAnimator(null);
        }
    }

    private static boolean isPromoButton(android.widget.Button b, String[] promoCodes) {
        Object tag = b.getTag();
        // Hidden buttons and buttons without a String tag never count as promo; null or empty
        // codes are skipped in the loop.
        if (b.getVisibility() != android.view.View.VISIBLE || !(tag instanceof String)) return false;
        for (String code : promoCodes) {
            if (code != null && !code.isEmpty() && code.equals(tag)) return true;
        }
        return false;
    }

    protected void setBackgroundImage(final ScrollView scrollView, final Bitmap bitmap, final boolean lighten) {
        // The work is posted to the ScrollView's queue so it runs after the view has been laid
        // out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = scrollView.getWidth();
                int viewHeight = scrollView.getHeight();
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(AppLib.getResource(), bitmap);
                if (lighten) {
                    roundedBitmapDrawable.setColorFilter(Helper.getColor(AppLib.getContext(), R.color.background_white_trans), PorterDuff.Mode.LIGHTEN);
                }
                // The corner radius is the bitmap's larger side divided by 50; for example, a
                // 1000×600 bitmap gets a 20 px radius.
                roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 50.0f);
                scrollView.setBackgroundDrawable(roundedBitmapDrawable);
            }
        });
    }

}
