package com.zalladex.grammarlib.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-answer card mechanic.
 *
 * <p>Listens on the card and any extra touch sources, so touches anywhere inside the card
 * area count, not just the card background. A drag past the threshold fires
 * {@link Listener#onSwipe}; a shorter drag springs back. The staged answer animation is
 * also driven through this controller, ending in a single {@code onFinished} callback.
 */
public class SwipeCardController
{
    public interface Listener
    {
        /** A committed swipe: true = to the right, false = to the left. */
        void onSwipe(boolean toRight);
        /** Drag progress in [-1, 1] (negative = left); 0 when released. */
        void onDragProgress(float p);
    }

    /**
     * Commit distance is the smaller of this and 28% of the card width: a 1000 px wide card
     * commits at 280 px unless 110 dp converts to fewer pixels.
     */
    private static final int THRESHOLD_DP = 110;
    private static final int PEEK_DP = 28;
    private static final long PEEK_MS = 1400;
    private static final float MAX_ROTATION = 8f;

    private final Activity activity;
    private final View card;
    private final int touchSlop;

    /**
     * Touches are ignored until setEnabled(true); animateAnswer turns this off and never turns it
     * back on.
     */
    private boolean enabled = false;
    private boolean dragging = false;
    private float downX, downY;
    private Listener listener;
    private AnimatorSet peekAnim;

    // Running answer animations, cancelled by reset().
    private final List<Animator> animators = new ArrayList<>();
    /**
     * Set by reset() and cleared by animateAnswer(); while set, run() does not start the next
     * stage of the chain.
     */
    private boolean cancelled = false;
    /**
     * Remembered so reset() can restore scale 1 if the pulse is cancelled while the view is
     * enlarged.
     */
    private View pulsedView;

    /**
     * Listens on every given view. The card itself consumes its touches; for the other
     * views the parent is asked not to intercept, so touches anywhere inside the card
     * area (e.g. between the answer buttons) count too.
     */
    public SwipeCardController(Activity activity, View card, View... touchSources)
    {
        this.activity = activity;
        this.card = card;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // A large camera distance makes the Y rotations look like a real flip, not a squash.
        card.setCameraDistance(8000 * card.getResources().getDisplayMetrics().density);
        for (View source : touchSources)
        {
            boolean isCard = source == card;
            // Other sources block parent interception so their touches reach this controller; the
            // card instead consumes DOWN itself.
            source.setOnTouchListener((v, e) -> onTouch(v, e, isCard, !isCard));
        }
    }

    /** Adds another view whose touches drive the card; {@code disallowParentIntercept} keeps its parent from intercepting. */
    public void addTouchSource(View view, boolean disallowParentIntercept)
    {
        view.setOnTouchListener((v, e) -> onTouch(v, e, v == card, disallowParentIntercept));
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        // Dropped so a drag cut off by disabling is not completed as a swipe after re-enabling.
        if (!enabled) dragging = false;
    }

    public void reset()
    {
        cancelPeek();
        // Must be set before cancelling: cancel() still delivers onAnimationEnd, and run() would
        // otherwise start the next stage.
        cancelled = true;
        // Iterates a copy, because each cancelled animator's end listener removes itself from the
        // list.
        for (Animator a : new ArrayList<>(animators)) a.cancel();
        animators.clear();
        dragging = false;
        card.setTranslationX(0);
        card.setRotation(0);
        card.setRotationY(0);
        if (pulsedView != null)
        {
            pulsedView.setScaleX(1f);
            pulsedView.setScaleY(1f);
            pulsedView = null;
        }
    }

    /**
     * Staged answer animation: an optional nudge to the side, settling back, a flip around
     * the Y axis with the reveal at its midpoint, then (unless the chosen answer was correct)
     * the correct answer pulses twice. One direct event chain.
     */
    public void animateAnswer(boolean nudgeRight, boolean skipNudge,
                              boolean chosenCorrect, View correctView,
                              AnswerAnimationCallback cb)
    {
        cancelPeek();
        cancelled = false;
        // Callers must call setEnabled(true) again after onFinished.
        enabled = false; // no touch interference during the scripted animation
        dragging = false;

        // Flip the card, reveal while it is edge-on, then pulse the correct answer.
        Runnable flipReveal = () -> {
            // The second half runs from -90 to 0, so the card keeps turning the same way instead
            // of swinging back.
            ObjectAnimator flip = ObjectAnimator.ofFloat(card, View.ROTATION_Y, 0f, 90f);
            flip.setDuration(FLIP_HALF_MS);
            flip.setInterpolator(new AccelerateInterpolator());
            run(flip, () -> {
                // card is edge-on: reveal now
                cb.onChosenLanded();
                cb.onReveal();
                ObjectAnimator back = ObjectAnimator.ofFloat(card, View.ROTATION_Y, -90f, 0f);
                back.setDuration(FLIP_HALF_MS);
                back.setInterpolator(new DecelerateInterpolator());
                run(back, () -> {
                    // No pulse without a correct view or after a correct choice; onFinished is
                    // still the single final callback.
                    if (correctView == null || chosenCorrect)
                    {
                        cb.onFinished();
                        return;
                    }
                    cb.onHighlightCorrect();
                    pulsedView = correctView;
                    AnimatorSet pulse = new AnimatorSet();
                    // 1 -> 1.1 -> 1 -> 1.1 -> 1 gives two pulses to 110% within PULSE_MS (700 ms,
                    // 175 ms per segment).
                    pulse.playTogether(
                        ObjectAnimator.ofFloat(correctView, View.SCALE_X, 1f, 1.1f, 1f, 1.1f, 1f),
                        ObjectAnimator.ofFloat(correctView, View.SCALE_Y, 1f, 1.1f, 1f, 1.1f, 1f));
                    pulse.setDuration(PULSE_MS);
                    run(pulse, cb::onFinished);
                });
            });
        };
        // Back to the rest position, then flip.
        Runnable settle = () -> {
            AnimatorSet back = new AnimatorSet();
            back.playTogether(
                ObjectAnimator.ofFloat(card, View.TRANSLATION_X, card.getTranslationX(), 0f),
                ObjectAnimator.ofFloat(card, View.ROTATION, card.getRotation(), 0f));
            back.setDuration(SETTLE_MS);
            back.setInterpolator(new OvershootInterpolator(1.2f));
            run(back, flipReveal);
        };
        if (skipNudge) { settle.run(); return; }
        // Nudge the card to the side first
        float dir = nudgeRight ? 1f : -1f;
        AnimatorSet slide = new AnimatorSet();
        slide.playTogether(
            ObjectAnimator.ofFloat(card, View.TRANSLATION_X, 0f, Helper.dpToPx(NUDGE_DP) * dir),
            ObjectAnimator.ofFloat(card, View.ROTATION, 0f, dir * MAX_ROTATION / 2));
        slide.setDuration(NUDGE_MS);
        slide.setInterpolator(new DecelerateInterpolator());
        run(slide, settle);
    }

    /** Subtle back-and-forth wiggle as a swipe hint, started after the given delay. */
    public void peek(long delayMs)
    {
        cancelPeek();
        float dist = Helper.dpToPx(PEEK_DP);
        ObjectAnimator translate = ObjectAnimator.ofFloat(card, View.TRANSLATION_X, 0f, dist, 0f, -dist, 0f);
        // Reported as 0.6 of the peek offset, so the hint never reaches the full progress of a
        // committed drag.
        translate.addUpdateListener(a -> { if (listener != null) listener.onDragProgress(card.getTranslationX() / dist * 0.6f); });
        AnimatorSet peek = new AnimatorSet();
        peek.playTogether(translate,
            ObjectAnimator.ofFloat(card, View.ROTATION, 0f, 3f, 0f, -3f, 0f));
        peek.setDuration(PEEK_MS);
        peek.setStartDelay(delayMs);
        peek.setInterpolator(new AccelerateDecelerateInterpolator());
        // Kept so a touch DOWN, reset() or animateAnswer() can stop it, even during its start
        // delay.
        peekAnim = peek;
        peek.start();
    }

    private void cancelPeek()
    {
        if (peekAnim != null)
        {
            peekAnim.cancel();
            peekAnim = null;
            // A cancelled peek leaves the card mid-wiggle; snap it back and report zero progress.
            card.setTranslationX(0);
            card.setRotation(0);
            if (listener != null) listener.onDragProgress(0);
        }
    }

    private boolean onTouch(View v, MotionEvent e, boolean isCard, boolean disallowParentIntercept)
    {
        // Runs before the enabled check, so the parent cannot intercept even while swiping is
        // disabled.
        if (disallowParentIntercept) v.getParent().requestDisallowInterceptTouchEvent(true); // keep the parent from stealing the gesture
        if (!enabled || listener == null) return false;
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                cancelPeek();
                downX = e.getRawX();
                downY = e.getRawY();
                dragging = false;
                // The card must consume DOWN to receive the MOVE and UP that follow.
                return isCard; // only the card consumes DOWN, so clicks on other sources still work
            case MotionEvent.ACTION_MOVE:
                float dx = e.getRawX() - downX;
                float dy = e.getRawY() - downY;
                // Dragging starts only for clearly horizontal motion, e.g. dx 30 and dy 20 passes
                // (30 > 24). It stays on until UP or CANCEL.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.2f)
                {
                    dragging = true;
                    ViewParent p = card.getParent();
                    if (p != null) p.requestDisallowInterceptTouchEvent(true);
                }
                if (dragging)
                {
                    card.setTranslationX(dx);
                    // At least 1 avoids dividing by zero before the card is laid out.
                    float full = Math.max(1, card.getWidth());
                    float progress = Math.max(-1, Math.min(1, dx / full));
                    card.setRotation(progress * MAX_ROTATION);
                    // Measured against the threshold, so progress reaches ±1 exactly when a
                    // release would commit.
                    listener.onDragProgress(Math.max(-1, Math.min(1, dx / threshold())));
                    return true;
                }
                return isCard;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap was never a drag; returning false lets the source's own click handling
                // run.
                if (!dragging) return false;
                dragging = false;
                float total = e.getRawX() - downX;
                // CANCEL never commits, however far the card was dragged.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(total) >= threshold())
                    listener.onSwipe(total > 0);
                else
                {
                    listener.onDragProgress(0);
                    card.animate().translationX(0).rotation(0).setDuration(SETTLE_MS)
                        .setInterpolator(new OvershootInterpolator(1.2f)).start();
                }
                return true;
        }
        return false;
    }

    private float threshold()
    {
        return Math.min(Helper.dpToPx(THRESHOLD_DP), card.getWidth() * 0.28f);
    }

    private static final long NUDGE_MS = 180;
    private static final long FLIP_HALF_MS = 170;
    private static final long PULSE_MS = 700;
    private static final long SETTLE_MS = 260;
    private static final int NUDGE_DP = 60;

    /**
     * Every answer stage goes through here so reset() can cancel it. The follow-up runs only if
     * not cancelled and the activity is not finishing.
     */
    private void run(Animator a, Runnable onEnd)
    {
        animators.add(a);
        a.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                animators.remove(a);
                if (!cancelled && !activity.isFinishing()) onEnd.run();
            }
        });
        a.start();
    }
}
