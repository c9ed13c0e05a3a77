/*
 * Builds a vertical list of tappable, rounded text cards inside a given LinearLayout and plays
 * answer feedback on them. show() rebuilds the cards and routes each tap to a listener by index.
 * animateAnswer() restyles, dims and animates the cards, reporting stages to an
 * AnswerAnimationCallback. Every Animator goes through run(), which lets cancel() stop it, block
 * pending callbacks through the shared cancelled flag and reset card transforms. show() and hide()
 * cancel first, so no tracked animation outlives the cards it drives.
 */
package com.zalladex.grammarlib.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCardsController {

    /**
     * Receives the position of the tapped card within the texts list passed to show().
     */
    public interface OnCardClickListener {
        void onCardClick(int index);
    }

    private static final long POP_MS = 320;
    private static final long SHAKE_MS = 420;
    private static final long PULSE_MS = 700;
    private static final long DIM_MS = 250;
    /**
     * Alpha given to cards that are neither the chosen nor the correct one after an answer;
     * setStyle() sets it back to 1.
     */
    private static final float DIM_ALPHA = 0.4f;

    /**
     * Style codes read by setStyle(); any other value falls back to the normal look.
     */
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_CORRECT = 1;
    private static final int STYLE_WRONG = 2;

    private final Activity activity;
    private final LinearLayout container;
    private final List<TextView> cards = new ArrayList<>();
    private final List<Animator> animators = new ArrayList<>();
    /**
     * Set by cancel() and cleared by show() and animateAnswer(); while it is true, end listeners
     * skip their chained steps.
     */
    private boolean cancelled = false;

    public ChoiceCardsController(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void show(List<CharSequence> texts, float textSizeSp, OnCardClickListener listener) {
        // cancel() sets cancelled, so the flag must be cleared right away, or animations started
        // later would never chain their next step.
        cancel();
        cancelled = false;
        container.removeAllViews();
        cards.clear();
        int gapPx = Helper.dpToPx(8);
        for (int index = 0; index < texts.size(); index++) {
            TextView card = new TextView(activity);
            card.setText(texts.get(index));
            card.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            card.setTypeface(AppLib.typefaceNormal);
            card.setTextColor(Helper.getColor(activity, R.color.choice_card_text));
            card.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            card.setMinHeight(Helper.dpToPx(48));
            int padPx = Helper.dpToPx(14);
            int padVerticalPx = Helper.dpToPx(10);
            card.setPadding(padPx, padVerticalPx, padPx, padVerticalPx);
            card.setClickable(true);
            card.setFocusable(true);
            setStyle(card, STYLE_NORMAL);
            // Copied into an effectively final local so that each lambda captures its own
            // position.
            int clickIndex = index;
            card.setOnClickListener(v -> listener.onCardClick(clickIndex));
            // Press feedback shrinks the card to 97% on down and restores it on up or cancel.
            // Returning false leaves the event to normal click handling, so the click listener
            // still fires.
            card.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80).start();
                }
                else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                }
                return false;
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every card, including the last, gets an 8dp bottom margin as the gap.
            params.bottomMargin = gapPx;
            container.addView(card, params);
            cards.add(card);
        }
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        cancel();
        container.removeAllViews();
        cards.clear();
        container.setVisibility(View.GONE);
    }

    public boolean isShown() {
        // A visible container with no cards still counts as not shown.
        return container.getVisibility() == View.VISIBLE && !cards.isEmpty();
    }

    public CharSequence getCardText(int index) {
        // An out-of-range index yields an empty string instead of throwing.
        if (index < 0 || index >= cards.size()) return "";
        return cards.get(index).getText();
    }

    public void animateAnswer(int selectedIndex, int correctIndex, AnswerAnimationCallback callback) {
        cancelled = false;
        // An invalid selection plays nothing but still calls landed, reveal and finished in order,
        // so callers are never left waiting.
        if (selectedIndex < 0 || selectedIndex >= cards.size()) {
            callback.onChosenLanded();
            callback.onReveal();
            callback.onFinished();
            return;
        }
        TextView selected = cards.get(selectedIndex);
        // An out-of-range correct index becomes null, which the wrong branch treats as having no
        // card to highlight.
        TextView correct = (correctIndex >= 0 && correctIndex < cards.size()) ? cards.get(correctIndex) : null;
        // On the right path the chosen card is styled correct at once, the others are dimmed, and
        // a 1.05 pop plays; reveal and finish both wait until the pop ends.
        if (selectedIndex == correctIndex) {
            setStyle(selected, STYLE_CORRECT);
            callback.onChosenLanded();
            dimOthers(selected, null);
            AnimatorSet pop = scale(selected, POP_MS, 1f, 1.05f, 1f);
            run(pop, () -> {
                callback.onReveal();
                callback.onFinished();
            });
        }
        else {
            setStyle(selected, STYLE_WRONG);
            callback.onChosenLanded();
            // With d = 10dp the shake offsets run 0, -10, +8, -5, +3, 0 dp over SHAKE_MS.
            float d = Helper.dpToPx(10);
            ObjectAnimator shake = ObjectAnimator.ofFloat(selected, View.TRANSLATION_X, 0, -d, d * 0.8f, -d * 0.5f, d * 0.3f, 0);
            shake.setDuration(SHAKE_MS);
            run(shake, () -> {
                // Dimming waits for the shake to end and spares both the chosen card and the
                // correct card, if there is one.
                dimOthers(selected, correct);
                if (correct == null) {
                    callback.onReveal();
                    callback.onFinished();
                }
                else {
                    // Here onHighlightCorrect comes before onReveal, while ChoiceButtonAnimator
                    // reveals first.
                    setStyle(correct, STYLE_CORRECT);
                    callback.onHighlightCorrect();
                    AnimatorSet pulse = scale(correct, PULSE_MS, 1f, 1.05f, 1f, 1.05f, 1f);
                    run(pulse, () -> {
                        callback.onReveal();
                        callback.onFinished();
                    });
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
        // Iterates over a copy because each cancel fires onAnimationEnd, which removes the
        // animator from the list.
        for (Animator animator : new ArrayList<>(animators)) animator.cancel();
        animators.clear();
        // Only transforms are reset; styles and dimmed alpha stay until setStyle() or show()
        // changes them. The dimming and press animations use ViewPropertyAnimator, are not tracked
        // in animators, and are not stopped here.
        for (TextView card : cards) {
            card.setTranslationX(0);
            card.setScaleX(1);
            card.setScaleY(1);
        }
    }

    /**
     * keep2 may be null, in which case only keep is spared.
     */
    private void dimOthers(View keep, View keep2) {
        for (TextView card : cards) {
            if (card != keep && card != keep2) {
                card.animate().alpha(DIM_ALPHA).setDuration(DIM_MS).start();
            }
        }
    }

    private AnimatorSet scale(View view, long duration, float... scales) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, scales),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scales));
        set.setDuration(duration);
        return set;
    }

    private void run(Animator animator, Runnable onEnd) {
        animators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animators.remove(animator);
                // Runs after a natural end or a cancel; the cancelled flag or a finishing activity
                // suppresses the chained step.
                if (!cancelled && !activity.isFinishing()) onEnd.run();
            }
        });
        animator.start();
    }

    private void setStyle(TextView card, int style) {
        int fillId;
        int strokeId;
        switch (style) {
            case STYLE_CORRECT:
                fillId = R.color.gap_flyer_background;
                strokeId = R.color.gap_flyer_border;
                break;
            case STYLE_WRONG:
                fillId = R.color.gap_flyer_background_wrong;
                strokeId = R.color.gap_flyer_border_wrong;
                break;
            default:
                fillId = R.color.choice_card_background;
                strokeId = R.color.choice_card_border;
                break;
        }
        // A new drawable is built on each call, with 14dp corners and a 2dp stroke. Resetting
        // alpha to 1 undoes any earlier dimming.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Helper.dpToPx(14));
        drawable.setColor(Helper.getColor(activity, fillId));
        drawable.setStroke(Helper.dpToPx(2), Helper.getColor(activity, strokeId));
        card.setBackground(drawable);
        card.setAlpha(1f);
    }
}
