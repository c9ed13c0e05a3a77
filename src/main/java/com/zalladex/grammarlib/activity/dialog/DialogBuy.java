/*
 * A purchase dialog that loads its layout, sends every clickable view to one onClick handler and
 * fills the plan buttons with prices read from ProdManager. The standard offer shows three plan
 * buttons. The bundle offer sits in a second container and replaces the standard offer when the
 * special-offer banner is tapped. A buy click passes the SKU stored in that button's tag to the
 * registered listener and then dismisses the dialog, so setOnButtonClickListener must be called
 * before the user can tap a buy button. Layout-change listeners keep the non-lifetime plan buttons
 * the same height and shrink the title so its longest word fits on one line. Two looping scale
 * animations are kept in fields and cancelled when the banner is left and in onStop.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.enums.EnumProductValidity;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.MyHtmlTagHandler;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.skydoves.balloon.ArrowConstraints;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dialog is its own click listener: buttons, info icons and feature rows all arrive in
 * onClick, which branches on the view id.
 */
public class DialogBuy extends Dialog implements View.OnClickListener
{
    /**
     * Callback for a purchase choice; the argument is whatever string tag the clicked button
     * carries, normally the SKU set by the price-filling methods.
     */
    public interface OnButtonClickListener
    {
        void OnButtonClick(String sku);
    }

    /**
     * Used for string lookups, price formatting and inflating views; it is the same context passed
     * to the Dialog superclass.
     */
    protected Context context;
    protected Button button1,button2,button3;
    protected ImageView iImgEda;
    protected TextView tDialogMessage; // Vásárlás előtt dialógusban megjelenő üzenet
    protected TextView tStandardOffer; // Vásárlás előtt dialógusban megjelenő nagybetűs üzenet

    private ScrollView scrollViewBuy;
    private LinearLayout contStandardOffer; // Normál ajánlat
    private LinearLayout contMultiProductOffer; // Speciális a sok programra (multi product)
    private LinearLayout contApps; // Apps listed in the multi product offer
    private TextView tBuyMultiProductTitle; // Title on the multi product offer screen
    private TextView tBuyMultiProductTitleBut; // Title on the special offer button
    /**
     * Becomes visible only once showMultiProductOfferButton matches at least one configured bundle
     * SKU; fillBundleBanner then turns it into the featured banner.
     */
    private RelativeLayout buttonSpecialOffer;
    private Button buttonMulti1, buttonMulti2;

    private TextView tvLargeOrders,tvNoAds,tvFromErrors,tvParentConnect,tvAllQuestions,tvMyZoo;

    private ImageView iImgErrorInfo,iImgLockInfo,iImgParentConnectInfo,iImgMyZooInfo;

    /**
     * A null value means no animation is running; each is created at most once and set back to
     * null when it is cancelled.
     */
    private ObjectAnimator bundlePulse, bannerPulse;
    /**
     * The layout's original title size, captured before any shrinking; fitTitleLongestWord always
     * measures against it, so the title can grow back when more width becomes available.
     */
    private float titleMaxTextSizePx;

    /**
     * onClick calls this without a null check, so it must be set before any buy button can be
     * tapped.
     */
    private OnButtonClickListener listener;
    public void setOnButtonClickListener(OnButtonClickListener listener)
    {
        this.listener=listener;
    }

    /**
     * The theme is passed straight to Dialog; all views are looked up once, here, and held in
     * fields.
     */
    public DialogBuy(Context context, int theme)
    {
        super(context, theme);
        this.context=context;
        // The content view must be set before buildView, because every findViewById in buildView
        // searches this layout.
        setContentView(R.layout.dialog_buy);
        buildView();
    }

    //*****************************************************************************************************************
    // Fill the standard price buttons and the multi product offer button.
    //*****************************************************************************************************************
    public void setStandardPriceButtons()
    {
        // Product types 0, 1 and 2 go to buttons 1 to 3. Only button1 passes colorInApp false, so
        // an inapp product on button2 or button3 gets the tinted background. With no promo SKU,
        // each call takes the normal-price path.
        DialogBuy.setButtonPrice(context, button1, 0,false, null);
        DialogBuy.setButtonPrice(context, button2, 1,true, null);
        DialogBuy.setButtonPrice(context, button3, 2,true, null);

        // Make button heights equal based on the tallest visible non-lifetime plan button.
        equalizePlanButtonHeights();
        // Null promo SKUs make both bundle buttons show normal prices, and lets the bundle saving
        // label be computed.
        showMultiProductOfferButton(null,null);
    }

    /**
     * Ensures that repeated calls to setStandardPriceButtons register at most one layout listener
     * on the button container.
     */
    private boolean planHeightsListenerAdded=false;
    protected void equalizePlanButtonHeights()
    {
        if(planHeightsListenerAdded) return;
        planHeightsListenerAdded=true;
        // Button heights are known only after layout, so the equalizing runs again after every
        // layout pass of the container.
        findViewById(R.id.ContainerButtons).addOnLayoutChangeListener((v,l,t,r,b,ol,ot,or,ob)->applyPlanButtonHeights());
    }

    /**
     * The first pass finds the tallest visible plan button that is not lifetime; the second raises
     * shorter visible buttons to that height. For example, with a 120 px monthly, a 150 px yearly
     * and a 200 px lifetime button, the target is 150: the monthly button grows to 150 and the
     * lifetime one stays at 200.
     */
    private void applyPlanButtonHeights()
    {
        final Button[] buttons=new Button[]{ button1, button2, button3 };
        int contentHeight=0;
        for(final Button button : buttons)
        {
            // The tag holds the SKU written by the price methods; a button that was never priced
            // has no String tag and is ignored here.
            final Object tag=button.getTag();
            if(button.getVisibility()==View.VISIBLE && tag instanceof String
                    && ProdManager.getProductValidityCode((String)tag)!= EnumProductValidity.VALIDITY_LIFETIME)
                contentHeight=Math.max(contentHeight,button.getHeight());
        }
        // Zero means no qualifying button has been measured yet, or all of them are hidden or
        // lifetime plans.
        if(contentHeight==0)
            return;

        for(final Button button : buttons)
        {
            // The minimum-height check stops the same value from being posted on every layout,
            // which would otherwise trigger an endless chain of layouts.
            if(button.getVisibility()==View.VISIBLE && button.getHeight()<contentHeight && button.getMinHeight()!=contentHeight)
            {
                final int height=contentHeight;
                // Posted so the size change happens after the current layout pass instead of
                // inside the layout-change callback.
                button.post(()->{
                    // Both the TextView minimum and the View minimum are set, so neither of them
                    // keeps the button shorter than the target.
                    button.setMinHeight(height);
                    button.setMinimumHeight(height);
                });
            }
        }
    }

    //*****************************************************************************************************************
    // Build the view: look up the views, set typefaces and click listeners.
    //*****************************************************************************************************************
    private void buildView()
    {
        // Each view is looked up in dialog_buy and given one of the shared AppLib typefaces.
        tvLargeOrders=findViewById(R.id.TextLargeOrder);
        tvLargeOrders.setTypeface(AppLib.typefaceLiteItalic);

        tvNoAds=findViewById(R.id.TextNoAds);
        tvNoAds.setTypeface(AppLib.typefaceBold);

        tvFromErrors=findViewById(R.id.TextFromErrors);
        tvFromErrors.setTypeface(AppLib.typefaceBold);

        tvParentConnect=findViewById(R.id.TextParentConnect);
        tvParentConnect.setTypeface(AppLib.typefaceBold);

        tvAllQuestions=findViewById(R.id.TextLockOpen);
        tvAllQuestions.setTypeface(AppLib.typefaceBold);

        tvMyZoo=findViewById(R.id.TextMyZoo);
        tvMyZoo.setTypeface(AppLib.typefaceBold);

        ((TextView)findViewById(R.id.TextSpecialOffer)).setTypeface(AppLib.typefaceBold);
        ((TextView)findViewById(R.id.TextBuyMultiProductDesc)).setTypeface(AppLib.typefaceNormal);
        ((TextView)findViewById(R.id.TextSpecialOfferBut)).setTypeface(AppLib.typefaceBold);
        ((TextView)findViewById(R.id.TextHowToInstallMulti)).setTypeface(AppLib.typefaceNormal);

        ((TextView)findViewById(R.id.TextViewSubscrTerms)).setTypeface(AppLib.typefaceLiteItalic);

        // Payment processed by: {store}

        final int storeNameResId=AppLib.APP_STORE==EnumAppStores.AMAZON ? R.string.t_amazon : R.string.t_google;
        // The store name is filled into the processing-info template: the AMAZON store gets
        // t_amazon, and every other store gets t_google.
        final String paymentProcessInfo=String.format(context.getString(R.string.t_payment_processing_info),context.getString(storeNameResId));
        final TextView tvPaymentProcessInfo=findViewById(R.id.TextViewPaymentProcessInfo);
        tvPaymentProcessInfo.setTypeface(AppLib.typefaceNormal);
        tvPaymentProcessInfo.setText(paymentProcessInfo);
        // Only this first copy is hidden for HUW; the second copy below is filled with the same
        // text and has no store check.
        if(AppLib.APP_STORE==EnumAppStores.HUW)
            tvPaymentProcessInfo.setVisibility(View.GONE);

        final TextView tvPaymentProcessInfo2=findViewById(R.id.TextViewPaymentProcessInfo2);
        tvPaymentProcessInfo2.setTypeface(AppLib.typefaceNormal);
        tvPaymentProcessInfo2.setText(paymentProcessInfo);

        // Family note: shown only for Google Play, hidden everywhere else.
        final boolean showFamilyNote=AppLib.APP_STORE==EnumAppStores.GOOGLE_PLAY;
        // Both family-note views get the same typeface and the same visibility, which depends only
        // on whether the store is GOOGLE_PLAY.
        for(final int id : new int[]{ R.id.TextFamilyNote, R.id.TextFamilyNote2 })
        {
            final TextView tv=findViewById(id);
            tv.setTypeface(AppLib.typefaceNormal);
            tv.setVisibility(showFamilyNote ? View.VISIBLE : View.GONE);
        }

        tDialogMessage=findViewById(R.id.TextViewDialogMessage);
        tDialogMessage.setTypeface(AppLib.typefaceBold);

        tStandardOffer=findViewById(R.id.TextStandardOffer);
        tStandardOffer.setTypeface(AppLib.typefaceBold);
        // Read here, before the header listener can run, so that it holds the unshrunk size from
        // the layout.
        titleMaxTextSizePx=tStandardOffer.getTextSize();

        // Title fitting runs on every header layout, so a change in width or text fits the title
        // again.
        findViewById(R.id.ContBuyHeader).addOnLayoutChangeListener((v,l,t,r,b,ol,ot,or,ob)->fitTitleLongestWord(v));

        tBuyMultiProductTitleBut=findViewById(R.id.TextBuyMultiProductTitleBut);
        tBuyMultiProductTitleBut.setTypeface(AppLib.typefaceBold);

        tBuyMultiProductTitle=findViewById(R.id.TextBuyMultiProductTitle);
        tBuyMultiProductTitle.setTypeface(AppLib.typefaceBold);

        scrollViewBuy=findViewById(R.id.ScrollViewBuy);
        contStandardOffer=findViewById(R.id.ContStandardOffer);
        contMultiProductOffer=findViewById(R.id.ContMultiProductOffer);
        contApps =findViewById(R.id.ContApps);

        buttonSpecialOffer=findViewById(R.id.ButtonSpecialOffer);
        buttonSpecialOffer.setOnClickListener(this);

        button1=findViewById(R.id.Button1);
        button1.setOnClickListener(this);
        button1.setTypeface(AppLib.typefaceBold);
        button2=findViewById(R.id.Button2);
        button2.setOnClickListener(this);
        button2.setTypeface(AppLib.typefaceBold);
        button3=findViewById(R.id.Button3);
        button3.setOnClickListener(this);
        button3.setTypeface(AppLib.typefaceBold);
        // ButtonNo is a TextView, but onClick handles it in the same branch as the buy buttons:
        // its tag goes to the listener and the dialog closes.
        final TextView buttonNo=findViewById(R.id.ButtonNo);
        buttonNo.setOnClickListener(this);
        buttonNo.setTypeface(AppLib.typefaceNormal);

        buttonMulti1=findViewById(R.id.ButtonMulti1);
        buttonMulti1.setOnClickListener(this);
        buttonMulti1.setTypeface(AppLib.typefaceBold);
        buttonMulti2=findViewById(R.id.ButtonMulti2);
        buttonMulti2.setOnClickListener(this);
        buttonMulti2.setTypeface(AppLib.typefaceBold);

        // These labels show the bundle saving under each bundle button; setBundleSaving fills
        // them.
        tMultiSaving1=findViewById(R.id.TextMultiSaving1);
        tMultiSaving1.setTypeface(AppLib.typefaceBold);
        tMultiSaving2=findViewById(R.id.TextMultiSaving2);
        tMultiSaving2.setTypeface(AppLib.typefaceBold);

        final RelativeLayout contCancel=findViewById(R.id.ContCancel);
        contCancel.setOnClickListener(this);

        final ImageView iImgCancel=findViewById(R.id.ImgCancel);

        iImgErrorInfo=findViewById(R.id.ImgErrorInfo);
        iImgErrorInfo.setOnClickListener(this);
        // All four info icons get the same tint color.
        iImgErrorInfo.setColorFilter(Helper.getColor(context,R.color.button2_color), PorterDuff.Mode.SRC_ATOP);

        iImgLockInfo=findViewById(R.id.ImgLockInfo);
        iImgLockInfo.setOnClickListener(this);
        iImgLockInfo.setColorFilter(Helper.getColor(context,R.color.button2_color), PorterDuff.Mode.SRC_ATOP);

        iImgParentConnectInfo=findViewById(R.id.ImgParentConnectInfo);
        iImgParentConnectInfo.setOnClickListener(this);
        iImgParentConnectInfo.setColorFilter(Helper.getColor(context,R.color.button2_color), PorterDuff.Mode.SRC_ATOP);
        iImgMyZooInfo=findViewById(R.id.ImgMyZooInfo);
        iImgMyZooInfo.setOnClickListener(this);
        iImgMyZooInfo.setColorFilter(Helper.getColor(context,R.color.button2_color), PorterDuff.Mode.SRC_ATOP);

        iImgEda=findViewById(R.id.ImgEda);
        // The feature rows open the same balloons as their info icons, so a tap on a row or on its
        // icon behaves the same.
        final View contLock=findViewById(R.id.ContLock);
        contLock.setOnClickListener(this);
        final View contFromErrors=findViewById(R.id.ContFromErrors);
        contFromErrors.setOnClickListener(this);
        final View contParentConnect =findViewById(R.id.ContParentConnect);
        contParentConnect.setOnClickListener(this);
        final View contMyZoo =findViewById(R.id.ContMyZoo);
        contMyZoo.setOnClickListener(this);
    }

    //***************************************************************************************************************************************************************************************************
    // OnClick
    //***************************************************************************************************************************************************************************************************
    @Override
    public void onClick(View view)
    {
        // The id checks are tried in order and each branch returns, so a view is handled by at
        // most one branch.
        final int id=view.getId();
        if(id==R.id.Button1 || id==R.id.Button2 || id==R.id.Button3 || id==R.id.ButtonNo || id==R.id.ButtonMulti1 || id==R.id.ButtonMulti2) // Vásárlás
        {
            // The tag was set by setButtonPriceFromSku or setPromoButton, so the listener receives
            // either the plain SKU or the promo SKU shown on the button.
            listener.OnButtonClick((String)view.getTag());
            dismiss();
            return;
        }
        if(id==R.id.ButtonSpecialOffer)
        {
            // Switches the dialog from the standard offer to the bundle offer; it does not close
            // the dialog.
            showMultiProductOffer();
            return;
        }
        if(id==R.id.ContCancel) // Bezárás
        {
            dismiss();
            return;
        }
        if(id==R.id.ImgLockInfo || id==R.id.ContLock)
        {
            // The balloon is anchored on the icon even when the whole row was tapped, so its arrow
            // always points at the icon.
            showBalloon(iImgLockInfo,R.string.t_feature_all_questions_available_long);
            return;
        }
        if(id==R.id.ImgErrorInfo || id==R.id.ContFromErrors)
        {
            showBalloon(iImgErrorInfo,R.string.t_feature_learn_from_errors_long);
            return;
        }
        if(id==R.id.ImgParentConnectInfo || id==R.id.ContParentConnect)
        {
            showBalloon(iImgParentConnectInfo,R.string.t_feature_parent_connect_long);
            return;
        }
        if(id==R.id.ImgMyZooInfo || id==R.id.ContMyZoo)
        {
            showBalloon(iImgMyZooInfo,R.string.t_feature_my_zoo_animal_pack_long);
            return;
        }
    }

    //****************************************************************************************************************************************************
    // Normal price buttons
    //****************************************************************************************************************************************************
    public static void setButtonPrice(Context context, final Button iBut, int productType, boolean colorInApp, final String iPlanningPromoProductSKU)
    {
        // The product type index is turned into a SKU. The promo is used only when its validity
        // matches this slot, for example a yearly promo on the yearly button. If setPromoButton
        // returns false, the button is left as it was.
        final String sku=ProdManager.getProductSku(productType);
        if(iPlanningPromoProductSKU!=null && sku!=null && ProdManager.isProductValidityEqual(sku,iPlanningPromoProductSKU))
            setPromoButton(context,iBut,iPlanningPromoProductSKU);
        else
            setButtonPriceFromSku(context,iBut,sku,colorInApp);
    }

    /**
     * A null SKU leaves the button unchanged, including its visibility.
     */
    private static void setButtonPriceFromSku(Context context, Button buyButton, String sku, boolean colorInApp)
    {
        if(sku==null)
            return;
        final Product product=ProdManager.getProductFromSku(sku);
        // When the product details are not loaded, the button still becomes visible and clickable,
        // showing the validity text instead of a price and carrying the SKU as its tag.
        if(product==null)
        {
            LogManager.getInstance().log("Product for SKU not found:"+sku);
            buyButton.setText(ProdManager.getProductValidityString(context, sku));
            buyButton.setTag(sku);
            buyButton.setVisibility(View.VISIBLE);
            return;
        }

        final String sPrice=ProdManager.getProductPrice(context,product);
        // A null price leaves the button untouched, so it keeps the visibility set in the layout.
        if(sPrice!=null)
        {
            // The price and the billing addition are parsed as HTML, so any markup they contain is
            // rendered.
            buyButton.setText(Html.fromHtml(sPrice+ProdManager.getSubscriptionBillingButtonTextAddition(context,sku)));
            buyButton.setTag(product.getSku());
            buyButton.setVisibility(View.VISIBLE);

            // Only products whose type is "inapp" are tinted, and only when the caller asked for
            // it; the MULTIPLY filter darkens the existing background.
            if(product.getType().equals("inapp") && colorInApp)
                buyButton.getBackground().setColorFilter(Helper.getColor(AppLib.getContext(),R.color.button2_selected_color_wrong), PorterDuff.Mode.MULTIPLY);
        }
    }

    //*********************************************************************************************************************************************************************************
    // Return number of paid questions in all categories
    //*********************************************************************************************************************************************************************************
    private int getTotalPaidQuestionCount()
    {
        // Adds up the question counts of every set with a non-empty paid code; a category with a
        // null item list adds nothing, and an empty category list gives 0.
        int total=0;
        final List<QuestionSetCategory> catList=ContentLoader.getQuestionCategoryDescriptor();
        for(final QuestionSetCategory category : catList)
        {
            final List<QuestionSet> setList=category.getItems();
            if(setList==null)
                continue;

            for(final QuestionSet set : setList)
            {
                if(set.getPaidCode()==null || set.getPaidCode().equals(""))
                    continue;
                total+=set.getQuestionCount();
            }
        }
        return total;
    }

    //*********************************************************************************************************************************************************************************
    // Megjeleníti a több programot tartalmazó csomag ajánlatát. Ha passedPromoProductSKUXXX meg van adva és a csomag érvényessége egyezik, akció gombként jelenik meg.
    // Ha nincs megadva promó SKU, a normál árat írom a gombra.
    //*********************************************************************************************************************************************************************************
    private TextView tMultiSaving1,tMultiSaving2;

    /**
     * Returns without changes if the remote config, the product list, the configured bundle SKUs
     * or the bundled-product list is missing. In that case the special-offer button keeps its
     * layout visibility.
     */
    protected void showMultiProductOfferButton(String passedPromoProductSKU1, String passedPromoProductSKU2)
    {
        if(FirebaseConfigManager.getInstance()==null)
            return;
        final List<Product> productList=ProdManager.getProducts();
        // Index 0 of this array goes to buttonMulti1; every index above zero goes to buttonMulti2.
        final String[] productSKUs= FirebaseConfigManager.getInstance().getSkusMulti();
        final MyContentProvider contentProvider=AppLib.getContentProvider();
        if(productList==null || productSKUs==null || contentProvider==null || contentProvider.getBundledProducts()==null)
            return;

        final ArrayList<Product> detailedProductList=new ArrayList<>();
        for(int i=0;i<productSKUs.length;i++)
        {
            final String productSKU=productSKUs[i];
            // A linear search of the loaded products; a configured SKU with no loaded product is
            // skipped and its button is not touched.
            for(final Product product : productList )
            {
                if(!productSKU.equals(product.getSku()))
                    continue;

                //**********************************************************************************************************************
                // Display on the correct button. If promo skus are defined, use them
                //**********************************************************************************************************************
                final Button buyButton=i==0 ? buttonMulti1 : buttonMulti2;
                final TextView tSaving=i==0 ? tMultiSaving1 : tMultiSaving2;
                // The saving label is hidden first; only the normal-price path below can show it
                // again.
                tSaving.setVisibility(View.GONE);

                // 1. termék
                boolean isPromoSKUAssigned=false;
                // Promo 1 is tried first. Because of the else-if, promo 2 is tried only when promo
                // 1 does not match this slot's validity. If promo 1 matches but setPromoButton
                // fails, the button falls back to the normal price.
                if(passedPromoProductSKU1!=null && !passedPromoProductSKU1.equals("") && ProdManager.isProductValidityEqual(productSKU,passedPromoProductSKU1))
                {
                    if(setPromoButton(context,buyButton,passedPromoProductSKU1))
                        isPromoSKUAssigned=true; // Siker volt
                }

                // 2. termék
                else if(passedPromoProductSKU2!=null && !passedPromoProductSKU2.equals("") && ProdManager.isProductValidityEqual(productSKU,passedPromoProductSKU2))
                {
                    if(setPromoButton(context,buyButton,passedPromoProductSKU2))
                        isPromoSKUAssigned=true; // Siker volt
                }

                // Ha egyik promó sem lett beállítva, a normál árat mutatom
                if(!isPromoSKUAssigned)
                {
                    // Tinting happens only when no promo SKU was passed at all, and only on the
                    // second slot, or on the first slot when it is the only one. With two SKUs,
                    // only buttonMulti2 is tinted; with one SKU, buttonMulti1 is.
                    final boolean colorInApp=passedPromoProductSKU1==null && passedPromoProductSKU2==null && (i!=0 || productSKUs.length<=1); // Ha akció van, amúgy nem színezek
                    setButtonPriceFromSku(context,buyButton,productSKU,colorInApp);
                    // The app count is the number of bundled products plus this app; for example,
                    // 3 bundled SKUs give 4.
                    setBundleSaving(tSaving,product,contentProvider.getBundledProducts().length+1);
                }
                //**********************************************************************************************************************

                detailedProductList.add(product);
                break;
            }
        }

        // When no configured SKU matched a product, the banner is neither filled nor made visible.
        if(detailedProductList.isEmpty())
            return;

        // Szöveg beírása.
        final String multiTitle=String.format(context.getString(R.string.t_multiproduct_title),contentProvider.getBundledProducts().length+1);
        tBuyMultiProductTitle.setText(multiTitle);
        tBuyMultiProductTitleBut.setText(multiTitle);

        buttonSpecialOffer.setVisibility(View.VISIBLE);
        // Must come after the buttons are priced, because the banner reads its price from the
        // bundle button's tag.
        fillBundleBanner(contentProvider.getBundledProducts());
    }

    //*********************************************************************************************************************************************************************************
    // Show the % the user saves by choosing a bundle instead of buying the apps one by one:
    // (price of a standard subscription of the same validity x number of apps) - (price of the bundle i.e. this product).
    // Hide the label if there is nothing to show: 0 or 1 app means there is nothing to compare against.
    //*********************************************************************************************************************************************************************************
    private void setBundleSaving(TextView tSaving, Product bundleProduct, int appCount)
    {
        // Hidden up front, so every early return and every caught exception leaves the label
        // hidden.
        tSaving.setVisibility(View.GONE);
        try
        {
            // The standard plan with the same validity as the bundle is the one the bundle is
            // compared against.
            final String singleSKU=ProdManager.getStandardSKUWithSameValidity(bundleProduct.getSku());
            final Product singleProduct=singleSKU==null ? null : ProdManager.getProductFromSku(singleSKU);
            Log.d("DialogBuy","Bundle saving: bundle="+bundleProduct.getSku()+" "+bundleProduct.getPriceMicros()+" "+bundleProduct.getCurrencyCode()+
                    ", single="+singleSKU+" "+(singleProduct==null ? "not found" : singleProduct.getPriceMicros()+" "+singleProduct.getCurrencyCode())+", apps="+appCount);
            // A saving is shown only with at least 2 apps, positive prices on both products and
            // the same currency on both; otherwise the label stays hidden.
            if(appCount<2 || singleProduct==null || singleProduct.getPriceMicros()<=0 || bundleProduct.getPriceMicros()<=0 ||
                    singleProduct.getCurrencyCode()==null || !singleProduct.getCurrencyCode().equals(bundleProduct.getCurrencyCode()))
                return;

            // Example: a single plan at 4,990,000 micros for 3 apps gives 14,970,000; a bundle at
            // 9,990,000 leaves 4,980,000 saved.
            final long singleTotalMicros=singleProduct.getPriceMicros()*appCount;
            final long savedMicros=singleTotalMicros-bundleProduct.getPriceMicros();
            if(savedMicros<=0)
            {
                Log.d("DialogBuy","Bundle saving: none - "+appCount+" x single is not more than the bundle price");
                return;
            }
            // Integer division truncates: 4,980,000 × 100 / 14,970,000 gives 33, not 33.27.
            final long savedPercent=savedMicros*100L/singleTotalMicros;
            // Savings below 5 percent are not shown.
            if(savedPercent<5)
            {
                Log.d("DialogBuy","Bundle saving: only "+savedPercent+" %, below 5 % - not shown");
                return;
            }

            final Locale locale=LangManager.getLocale4Context(context);
            final NumberFormat percentFormat=NumberFormat.getPercentInstance(locale);
            percentFormat.setMaximumFractionDigits(0);
            final NumberFormat currencyFormat=NumberFormat.getCurrencyInstance(locale);
            // An unknown currency code throws here; the exception is caught below, and the label
            // stays hidden.
            final java.util.Currency currency=java.util.Currency.getInstance(bundleProduct.getCurrencyCode());
            currencyFormat.setCurrency(currency);
            // getDefaultFractionDigits can return -1 for currencies without a fixed number of
            // decimals, so the value is clamped to 0.
            final int fractionDigits=Math.max(0,currency.getDefaultFractionDigits());
            currencyFormat.setMinimumFractionDigits(fractionDigits);
            currencyFormat.setMaximumFractionDigits(fractionDigits);

            // The percent formatter expects a fraction, so 33 becomes 0.33 and is printed as the
            // locale's form of 33%.
            final String percentText=percentFormat.format(savedPercent/100.0);
            // Micros are millionths of the currency unit, so 4,980,000 becomes 4.98.
            final String savedText=currencyFormat.format(savedMicros/1_000_000.0);
            tSaving.setText(context.getString(R.string.t_multiproduct_saving,percentText,savedText));
            tSaving.setVisibility(View.VISIBLE);
        }
        catch(final Exception ex)
        {
            // Any failure during the calculation or formatting is recorded in Crashlytics instead
            // of being thrown into the dialog.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    //*********************************************************************************************************************************************************************************
    // Re-skin the two multi-product plan buttons: the last visible one becomes the prominent "bundle" call-to-action,
    // the other visible one (if any) is toned down.
    //*********************************************************************************************************************************************************************************
    private void styleBundleButtons()
    {
        // The bundle button is buttonMulti2 when it is visible, otherwise buttonMulti1; if neither
        // is visible, nothing is styled.
        final Button bundleBtn=buttonMulti2.getVisibility()==View.VISIBLE ? buttonMulti2 : (buttonMulti1.getVisibility()==View.VISIBLE ? buttonMulti1 : null);
        if(bundleBtn==null)
            return;

        // If there are two priced buttons, normalize the default one so only the bundle stands out
        final Button defaultBtn=bundleBtn==buttonMulti2 && buttonMulti1.getVisibility()==View.VISIBLE ? buttonMulti1 : null;
        if(defaultBtn!=null)
        {
            defaultBtn.setBackgroundResource(R.drawable.bg_buy_plan_secondary);
            defaultBtn.setTextColor(ContextCompat.getColor(context,R.color.buy_plan_secondary_text));
            // Removing the state list animator removes the pressed-state elevation animation from
            // the toned-down button.
            defaultBtn.setStateListAnimator(null);
        }

        // Style the bundle button as the prominent CTA
        bundleBtn.setBackgroundResource(R.drawable.bg_buy_bundle_cta);
        bundleBtn.setTextColor(ContextCompat.getColor(context,R.color.white));
        bundleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_normal));
        bundleBtn.setPadding(bundleBtn.getPaddingLeft(),Helper.dpToPx(14),bundleBtn.getPaddingRight(),Helper.dpToPx(14));
        // This assumes the parent gives the button margin layout params; the margins are written
        // back so the change takes effect.
        final ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)bundleBtn.getLayoutParams();
        lp.topMargin=Helper.dpToPx(10);
        lp.bottomMargin=Helper.dpToPx(6);
        bundleBtn.setLayoutParams(lp);

        // Created only on the first call, so repeated styling does not stack a second animation on
        // the same button.
        if(bundlePulse==null)
            bundlePulse=createPulse(bundleBtn,1.035f);
    }

    //*********************************************************************************************************************************************************************************
    // Fill the special offer button as a featured-bundle banner: app icons, bundle price and a pulse animation.
    //*********************************************************************************************************************************************************************************
    private void fillBundleBanner(String[] bundledSkus)
    {
        // One chip per app in the pack
        final LinearLayout contIcons=findViewById(R.id.ContSpecialOfferIcons);
        // Cleared first, so calling this again does not duplicate the icon chips.
        contIcons.removeAllViews();
        final int chipSize=Helper.dpToPx(30);
        final int overlap=Helper.dpToPx(8);

        final ArrayList<EnumApps> apps=new ArrayList<>();
        apps.add(AppLib.APP_ID); // this app first
        for(final String sku : bundledSkus)
        {
            // Each bundled SKU is mapped to an app through its short code; a SKU that yields no
            // app is dropped from the banner.
            final EnumApps app=EnumApps.byOrdinal(EnumApps.getIndexFromShortCode(sku));
            if(app!=null)
                apps.add(app);
        }

        for(int i=0;i<apps.size();i++)
        {
            final int iconRes=apps.get(i).getIconResource();
            // Apps without an icon resource get no chip.
            if(iconRes==0)
                continue;
            final ImageView chip=new ImageView(context);
            chip.setImageResource(iconRes);
            chip.setBackgroundResource(R.drawable.bg_buy_banner_app_icon);
            final int pad=Helper.dpToPx(2);
            chip.setPadding(pad,pad,pad,pad);
            chip.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(chipSize,chipSize);
            // Every chip after the first is pulled left by 8 dp, so it covers part of the chip
            // before it.
            if(contIcons.getChildCount()>0)
                lp.leftMargin=-overlap; // overlapping icon pile
            chip.setLayoutParams(lp);
            // The elevation equals the number of chips already added (0, 1, 2, …), so each new
            // chip draws above the previous ones.
            chip.setElevation(contIcons.getChildCount()); // later chips render on top
            contIcons.addView(chip);
        }

        // CTA price reuses the bundle button's price
        final TextView tPrice=findViewById(R.id.TextSpecialOfferPrice);
        // Chooses the same button that styleBundleButtons treats as the bundle, so the banner
        // price matches the prominent button.
        final Button priceSource=buttonMulti2.getVisibility()==View.VISIBLE ? buttonMulti2 : buttonMulti1;
        final Object tag=priceSource.getTag();
        final Product bundleProduct=tag instanceof String ? ProdManager.getProductFromSku((String)tag) : null;
        if(bundleProduct!=null)
        {
            // Shows the product's own price string, without the billing addition that the button
            // text has.
            tPrice.setText(bundleProduct.getPrice());
            tPrice.setTypeface(AppLib.typefaceBold);
            tPrice.setVisibility(View.VISIBLE);
        }
        else
            tPrice.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.TextBuyMultiProductTitleBut)).setTypeface(AppLib.typefaceBold);

        // The banner animation is created only once; showMultiProductOffer and onStop cancel it
        // and reset the field to null.
        if(bannerPulse==null)
            bannerPulse=createPulse(buttonSpecialOffer,1.03f);
    }

    /**
     * Scales the view from 1 to maxScale and back over 900 ms each way, repeating forever, after a
     * 600 ms delay. The animator is started here and returned so the caller can cancel it.
     */
    private static ObjectAnimator createPulse(View target, float maxScale)
    {
        final PropertyValuesHolder scaleX=PropertyValuesHolder.ofFloat(View.SCALE_X,1f,maxScale);
        final PropertyValuesHolder scaleY=PropertyValuesHolder.ofFloat(View.SCALE_Y,1f,maxScale);
        final ObjectAnimator pulse=ObjectAnimator.ofPropertyValuesHolder(target,scaleX,scaleY);
        pulse.setDuration(900);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        pulse.setStartDelay(600);
        pulse.start();
        return pulse;
    }

    //*********************************************************************************************************************************************************************************
    // On languages with big words shrink the title so the longest word fits on one line.
    // Runs whenever the ContBuyHeader container is laid out.
    //*********************************************************************************************************************************************************************************
    private void fitTitleLongestWord(View container)
    {
        // Skipped when there is no title text, or when the container has not been measured yet
        // (width 0).
        final CharSequence text=tStandardOffer.getText();
        if(text==null || text.length()==0 || container.getWidth()==0)
            return;

        final ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)tStandardOffer.getLayoutParams();
        // The title's usable width is the container width minus the container padding, the title
        // margins and the title padding.
        final int availableWidth=container.getWidth()-container.getPaddingLeft()-container.getPaddingRight()-lp.leftMargin-lp.rightMargin-
                tStandardOffer.getPaddingLeft()-tStandardOffer.getPaddingRight();
        if(availableWidth<=0)
            return;

        final TextPaint measurePaint=new TextPaint(tStandardOffer.getPaint());
        measurePaint.setTextSize(titleMaxTextSizePx);
        // Words are measured in upper case at the full captured size, so the result does not
        // depend on any earlier shrinking.
        final String[] words=text.toString().toUpperCase().split("\\s+");
        float maxWordWidth=0;
        for(final String word : words)
            maxWordWidth=Math.max(maxWordWidth,measurePaint.measureText(word));

        // Example: a 60 px full size, 300 px of usable width and a 400 px widest word give 60 ×
        // 300 / 400 × 0.97 = 43.65 px. When the widest word fits, the full size is restored.
        final float targetSize=maxWordWidth>availableWidth ? titleMaxTextSizePx*availableWidth/maxWordWidth*0.97f : titleMaxTextSizePx;
        // The 0.5 px tolerance avoids posting a change that is already in effect; that change
        // would lay out the header again and fire this listener again.
        if(Math.abs(tStandardOffer.getTextSize()-targetSize)>0.5f)
            tStandardOffer.post(()->tStandardOffer.setTextSize(TypedValue.COMPLEX_UNIT_PX,targetSize));
    }

    //*********************************************************************************************************************************************************************************
    // Mutasd az összes program ajánlatát a normál ajánlat helyett, ha a vevő a speciális ajánlat gombra kattintott.
    //*********************************************************************************************************************************************************************************
    private void showMultiProductOffer()
    {
        // Without a content provider or a bundled-SKU list, the dialog stays on the standard
        // offer.
        final MyContentProvider contentProvider=AppLib.getContentProvider();
        final String[] skus=contentProvider==null ? null : contentProvider.getBundledProducts();
        if(skus==null)
            return;

        // First program: itself
        contApps.removeAllViews();
        // This app always comes first and gets view id 1; the bundled apps follow with ids 2, 3
        // and so on.
        addApp(contApps,AppLib.APP_ID,1);

        // Others from sku list
        for(int i=0;i<skus.length;i++)
        {
            final EnumApps app=EnumApps.byOrdinal(EnumApps.getIndexFromShortCode(skus[i]));
            // The id is i+2 even when the app is null; addApp then adds nothing, so the numbering
            // keeps its gaps.
            addApp(contApps,app,i+2);
        }

        // The standard offer, header, title and message are hidden and the bundle container is
        // shown; the switch goes one way only in this class.
        contStandardOffer.setVisibility(View.GONE);
        findViewById(R.id.ContBuyHeader).setVisibility(View.GONE);
        contMultiProductOffer.setVisibility(View.VISIBLE);
        tStandardOffer.setVisibility(View.GONE);
        tDialogMessage.setVisibility(View.GONE);
        // The banner button lives in the view that is now hidden, so its endless animation is
        // stopped.
        if(bannerPulse!=null){ bannerPulse.cancel(); bannerPulse=null; } // feature banner button is hidden now

        // The buttons are styled only now, using the visibility the earlier pricing left on the
        // two bundle buttons.
        styleBundleButtons();
    }

    //*********************************************************************************************************************************************************************************
    // Add an app row to the passed layout
    //*********************************************************************************************************************************************************************************
    private void addApp(LinearLayout targetLayout, EnumApps app, int viewId)
    {
        // A null app adds no row.
        if(app==null)
            return;
        // Inflated against the target so it gets matching layout params, but not attached; the row
        // is added only after it is filled.
        final View contSku=getLayoutInflater().inflate(R.layout.dialog_buy_apps, targetLayout,false);
        contSku.setId(viewId);

        final ImageView iImageViewIcon=contSku.findViewById(R.id.ImageViewAppIcon);
        iImageViewIcon.setImageResource(app.getIconResource());

        final TextView tViewName=contSku.findViewById(R.id.TextViewAppName);
        tViewName.setTypeface(AppLib.typefaceBold);
        tViewName.setText(app.getAppName());

        final int textResId=app.getDescription();
        // A description is set only for a positive resource id; otherwise the view keeps the
        // visibility it has in the row layout.
        if(textResId>0)
        {
            final TextView tViewDesc=contSku.findViewById(R.id.TextViewAppDesc);
            tViewDesc.setTypeface(AppLib.typefaceNormal);
            tViewDesc.setText(textResId);
            tViewDesc.setVisibility(View.VISIBLE);
        }

        targetLayout.addView(contSku);
    }

    //****************************************************************************************************************************************************
    // This method shows a balloon on the passed view
    //****************************************************************************************************************************************************
    private void showBalloon(View targetView, int textResId)
    {
        // A new balloon is built for every tap. The arrow is on the right side, halfway along, and
        // aligned to the anchor view.
        final Balloon infoBalloon=new Balloon.Builder(context)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.RIGHT)
                .setArrowConstraints(ArrowConstraints.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setTextSize(15f)
                .setTextTypeface(AppLib.typefaceNormal)
                .setCornerRadius(13f)
                .setAlpha(1f)
                .setText(context.getString(textResId))
                .setTextColor(ContextCompat.getColor(context,R.color.white))
                .setBackgroundColor(ContextCompat.getColor(context,R.color.button2_selected_color))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setPadding(20)
                .build();
        infoBalloon.show(targetView);
    }

    /**
     * Infinite animators keep running until they are cancelled, so both are stopped and their
     * fields cleared before the dialog is dismissed.
     */
    @Override
    public void onStop()
    {
        if(bundlePulse!=null){ bundlePulse.cancel(); bundlePulse=null; }
        if(bannerPulse!=null){ bannerPulse.cancel(); bannerPulse=null; }
        dismiss();
    }

    //*********************************************************************************************************************************************************************************
    // Set the text and background color of the passed button. What is passed is the promo product whose promoSKU is the passedPromoProductSKU parameter.
    // What is returned (true/false) is success.
    //*********************************************************************************************************************************************************************************
    public static boolean setPromoButton(Context context, Button buyButton, String passedPromoProductSKU)
    {
        // A null or empty promo SKU returns false and leaves the button untouched.
        if(passedPromoProductSKU==null || passedPromoProductSKU.isEmpty())
            return false;

        final Product promoProduct=ProdManager.getProductFromSku(passedPromoProductSKU);
        // The base SKU is derived from the promo SKU. Both products must be loaded and both prices
        // resolved; any miss returns false before the button is changed.
        final String sku=ProdManager.getSKUFromPromoSKU(passedPromoProductSKU);
        if(sku==null)
            return false;
        final Product product=ProdManager.getProductFromSku(sku);

        if(promoProduct==null || product==null)
            return false;

        final String promoPrice=ProdManager.getProductPrice(context,promoProduct);
        final String price=ProdManager.getProductPrice(context,product);
        if(promoPrice==null || price==null)
            return false;

        // Original price struck through, promo price below it
        buyButton.setText(Html.fromHtml("<strike><small>"+price+"</small></strike><br><big>"+promoPrice+"</big>",null,new MyHtmlTagHandler()));

        buyButton.getBackground().setColorFilter(Helper.getColor(AppLib.getContext(),R.color.button2_selected_color_wrong), PorterDuff.Mode.MULTIPLY); // Szín
        // The tag holds the promo SKU, so a click on this button reports the promo SKU to the
        // listener.
        buyButton.setTag(passedPromoProductSKU);
        // 10 dp of top and bottom padding gives the two-line price room.
        buyButton.setPadding(buyButton.getPaddingLeft(),Helper.dpToPx(10),buyButton.getPaddingRight(),Helper.dpToPx(10));
        buyButton.setVisibility(View.VISIBLE);
        return true;
    }
}
