/*
 * Shows a paged dialog built from the EnumAppInfo argument: one page per EnumAppFeature,
 * optionally preceded by a language picker page. featureIndex is the shared cursor, with -1 for
 * the language page and 0 to features.size()-1 for feature pages. Swipes and the Prev and
 * Next/Finish buttons move it through goNext and goBack, which redraw through loadFeature or
 * loadLanguageListView, and both redraws rebuild the page dots. The language page appears only in
 * the FRW dialog, and picking a new language there sets a PrefManager flag that the next
 * onCreateView reads and clears.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.main.LanguageItem;
import com.zalladex.grammarlib.activity.main.LanguageSelectionAdapter;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumAppFeature;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.SearchDAO;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;

import java.util.List;

public class DialogAppInfo extends AbstractDialogFragment implements View.OnClickListener {
    EnumAppInfo enumAppInfo;
    List<EnumAppFeature> features;
    /**
     * Current page: -1 is the language page, 0 to features.size()-1 are feature pages. It is only
     * changed by onCreateView, goNext and goBack.
     */
    int featureIndex = 0;

    View contFeature;
    TextView tTitle;
    LinearLayout contDots;
    ImageView featureIcon;
    TextView featureHeader;
    TextView featureShortDescr;
    TextView featureText;
    TextView featureText2;
    TextView tPrev;
    Button bFinish;
    ListView languageListView;
    ImageView iClose;
    /**
     * Decided once in onCreateView. When true, the language page sits before the first feature and
     * every dot position shifts right by one.
     */
    boolean showLanguageSelection = false;

    @Override
    public void onStart() {
        super.onStart();
        // The same 0.80 factors are applied again in onConfigurationChanged, so the dialog is
        // resized after a rotation as well as on start.
        adjustDialogSize(0.80f, 0.80f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize(0.80f, 0.80f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_info, container, false);
        // Window.requestFeature only takes effect before the window content is set, which is why
        // it is called here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        enumAppInfo = BundleHelper.getSerializableSafe(getArguments(), Constants.BUNDLE_ENUM_APP_INFO);
        // Without the enum argument the dialog dismisses itself and returns the bare inflated
        // view; features stays null, so none of the paging code below may run in that case.
        if (enumAppInfo == null) {
            dismissAllowingStateLoss();
            return view;
        }
        features = enumAppInfo.getFeatures();

        LangManager langManager = LangManager.getInstance();
        // The language page is offered only for the FRW dialog, when LangManager asks for it or
        // when the picker flagged a language change on a previous pass (see the language item
        // click handler).
        if (AppInfoManager.getInstance().isFRWDialog(enumAppInfo)) {
            if (langManager.showLanguageSelectionDialog() || PrefManager.getInstance().isFRWLanguageChange()) {
                showLanguageSelection = true;
            }
        }
        // Reset the language-change flag once it has been read
        PrefManager.getInstance().setFRWLanguageChange(false);

        buildView(view);

        // Starting at -1 opens on the language page; a later Next or left swipe moves to feature
        // 0.
        if (showLanguageSelection) {
            featureIndex = -1;
            loadLanguageListView();
        } else {
            featureIndex = 0;
            loadFeature();
        }
        return view;
    }

    private void buildView(View view) {

        contFeature = view.findViewById(R.id.ContFeature);
        tTitle = view.findViewById(R.id.TextViewHeader);
        tTitle.setTypeface(AppLib.typefaceCondensedBlack);
        contDots = view.findViewById(R.id.ContDots);
        featureIcon = view.findViewById(R.id.ImageViewFeatureIcon);
        featureHeader = view.findViewById(R.id.TextViewFeatureHeader);
        featureHeader.setTypeface(AppLib.typefaceCondensedBlack);
        featureShortDescr = view.findViewById(R.id.TextViewFeatureShortText);
        featureShortDescr.setTypeface(AppLib.typefaceCondensedMedium);
        featureText = view.findViewById(R.id.TextViewFeatureText);
        featureText.setTypeface(AppLib.typefaceCondensedRegular);
        featureText2 = view.findViewById(R.id.TextViewFeatureText2);
        featureText2.setTypeface(AppLib.typefaceCondensedRegular);

        iClose = view.findViewById(R.id.ButtonClose);
        iClose.setOnClickListener(this);
        tPrev = view.findViewById(R.id.ImgPrev);
        tPrev.setTypeface(AppLib.typefaceCondensedMedium);
        tPrev.setOnClickListener(this);
        bFinish = view.findViewById(R.id.ButtonFinish);
        bFinish.setTypeface(AppLib.typefaceCondensedBlack);
        bFinish.setOnClickListener(this);
        languageListView = view.findViewById(R.id.LanguageListView);

        // Horizontal swipes switch between pages
        final GestureDetector gd = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                        // Skip the gesture when either motion event is missing, since both
                        // positions are needed.
                        if (e1 == null || e2 == null) return false;
                        float dx = e2.getX() - e1.getX();
                        float dy = e2.getY() - e1.getY();
                        // A fling counts only if horizontal travel exceeds 60 dp and is more than
                        // 1.5 times the vertical travel. Example: dx = -100 dp, dy = 40 dp gives
                        // 100 > 60 and 100 > 60, so goNext runs; with dy = 80 dp, 100 < 120 and
                        // the gesture is ignored.
                        if (Math.abs(dx) > Helper.dpToPx(60) &&
                                Math.abs(dx) > Math.abs(dy) * 1.5f) {
                            if (dx < 0) goNext();
                            else goBack();
                            return true;
                        }
                        return false;
                    }
                });
        // The listener always returns false, so the scroll view and list still receive every touch
        // and scroll or click normally; the detector only observes.
        View.OnTouchListener touchListener = (v, ev) -> { gd.onTouchEvent(ev); return false; };
        view.findViewById(R.id.ScrollAppInfo).setOnTouchListener(touchListener);
        languageListView.setOnTouchListener(touchListener);
    }

    @Override
    public void onClick(View view) {
        // Clicks within 500 ms of the last accepted one are dropped; mLastClickTime comes from the
        // superclass and is shared by all buttons.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = view.getId();
        if (id == R.id.ButtonClose) {
            dismiss();
        } else if (id == R.id.ImgPrev) {
            goBack();
        } else if (id == R.id.ButtonFinish) {
            // Finish closes only on the last feature. From the language page (-1) with at least
            // one feature, -1 is below size-1, so the button advances to feature 0 instead.
            if (featureIndex >= features.size() - 1) {
                dismiss();
            } else {
                goNext();
            }
        }
    }

    private void goNext() {
        // The upper bound stops at the last feature; from -1 the increment lands on 0 and a
        // feature page is loaded.
        if (featureIndex < features.size() - 1) {
            featureIndex++;
            loadFeature();
            fadeIn(contFeature);
        }
    }

    private void goBack() {
        if (featureIndex > 0) {
            featureIndex--;
            loadFeature();
            fadeIn(contFeature);
        } else if (featureIndex == 0 && showLanguageSelection) {
            featureIndex--;
            loadLanguageListView();
            fadeIn(languageListView);
        }
    }

    private static void fadeIn(View v) {
        // Alpha is reset to 0 first so each page change replays the 200 ms fade, even if a
        // previous fade was still running.
        v.setAlpha(0f);
        v.animate().alpha(1f).setDuration(200).start();
    }

    private void updateDots() {
        // Example: 3 features with the language page gives 4 dots; on feature 0 the active dot is
        // position 1, and on the language page (-1) it is position 0.
        int total = features.size() + (showLanguageSelection ? 1 : 0);
        int active = featureIndex + (showLanguageSelection ? 1 : 0);
        // Old dots are removed before the early return, so a single-page dialog ends up with no
        // dots at all.
        contDots.removeAllViews();
        if (total < 2) return; // no dots for a single page
        int sDot = Helper.dpToPx(7);
        int wActive = Helper.dpToPx(20);

        for (int i = 0; i < total; i++) {
            View dot = new View(getContext());
            boolean isActive = (i == active);
            // Each dot is a 7 dp square view; the active one is widened to 20 dp, and every dot
            // after the first gets a 6 dp left gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    isActive ? wActive : sDot, sDot);
            if (i > 0) lp.leftMargin = Helper.dpToPx(6);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(
                    isActive ? R.drawable.info_dot_active : R.drawable.info_dot);
            contDots.addView(dot);
        }
    }


    private void loadFeature() {
        iClose.setVisibility(View.VISIBLE);
        languageListView.setVisibility(View.GONE);
        contFeature.setVisibility(View.VISIBLE);

        if (AppInfoManager.getInstance().isFRWDialog(enumAppInfo)) {
            tTitle.setText(R.string.dialog_features_title);
        } else {
            tTitle.setText(R.string.app_info_what_is_new);
        }

        // For any index from 0 to size-1 the modulo returns the index unchanged.
        EnumAppFeature feature = features.get(featureIndex % features.size());
        featureIcon.setImageResource(feature.getImage());
        featureHeader.setText(feature.getTitle());
        // A resource id of 0 means the feature has no short text. Visibility is set on both
        // branches because these views are reused for every page and would otherwise keep the
        // previous page's state.
        if (feature.getShortDescription() == 0) {
            featureShortDescr.setVisibility(View.GONE);
        } else {
            featureShortDescr.setVisibility(View.VISIBLE);
            featureShortDescr.setText(feature.getShortDescription());
        }
        featureText.setText(feature.getDescription());
        if (feature.getDescription2() != 0) {
            featureText2.setVisibility(View.VISIBLE);
            featureText2.setText(feature.getDescription2());
        } else {
            featureText2.setVisibility(View.GONE);
        }

        // Back button: visible if there's a previous content page or language selection to return to
        tPrev.setVisibility((featureIndex == 0 && !showLanguageSelection) ? View.INVISIBLE : View.VISIBLE);
        bFinish.setVisibility(View.VISIBLE);
        // The label matches onClick: Finish on the last feature, where the button dismisses, and
        // Next everywhere else.
        bFinish.setText(featureIndex == features.size() - 1 ? R.string.t_wizard_finish_button : R.string.b_next);
        updateDots();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    private void loadLanguageListView() {
        // Close and Prev are hidden on the language page, so it can only be left forward with Next
        // or a left swipe.
        iClose.setVisibility(View.INVISIBLE);
        languageListView.setVisibility(View.VISIBLE);
        contFeature.setVisibility(View.GONE);
        tPrev.setVisibility(View.INVISIBLE);
        bFinish.setVisibility(View.VISIBLE);
        bFinish.setText(R.string.b_next);
        tTitle.setText(R.string.t_select_language);
        updateDots();

        // A fresh list and adapter are built each time the page is shown; the selection highlight
        // lives in each LanguageItem's selected field.
        List<LanguageItem> languageItemList = LangManager.getInstance().getLanguageItemList(getContext());

        LanguageSelectionAdapter adapter = new LanguageSelectionAdapter(getContext(), languageItemList);
        languageListView.setAdapter(adapter);

        languageListView.setOnItemClickListener((parent, v, position, id) -> {
            // Single selection: clear every item, then mark only the tapped one and refresh the
            // list.
            for (LanguageItem item : languageItemList) {
                item.selected = false;
            }
            LanguageItem item = languageItemList.get(position);
            item.selected = true;
            adapter.notifyDataSetChanged();

            LangManager langManager = LangManager.getInstance();
            // Tapping the language that is already current only moves the highlight; nothing is
            // saved or reloaded.
            if (!langManager.getCurrentLanguage().equals(item.id)) {
                PrefManager.getInstance().setAppLanguage(item.id);
                langManager.setCurrentLanguage(item.id);

                FragmentActivity activity = getActivity();
                // The saved language and LangManager update happen for any host, but the flag,
                // locale refresh and cache rebuild happen only under a BaseActivity. If
                // onCreateView runs again afterwards, the flag makes it reopen on the language
                // page.
                if (activity instanceof BaseActivity) {
                    PrefManager.getInstance().setFRWLanguageChange(true);
                    ((BaseActivity) activity).refreshLocale();
                    // Reload content and grades for the new language.
                    ContentLoader.invalidate();
                    GradeManager.invalidate();
                    // Rebuild the search table for the new language.
                    new SearchDAO().recreateTable(getContext());
                }
            }
        });
    }
}
