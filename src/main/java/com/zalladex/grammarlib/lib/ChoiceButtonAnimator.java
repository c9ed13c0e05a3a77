/*
 * Plays answer feedback on existing buttons and reports each stage to an AnswerAnimationCallback.
 * A right choice gets a springy scale pop, while a wrong one shakes sideways and then
 * double-pulses the correct button. Every animator goes through run(), which tracks it so that
 * cancel() can stop it and block any pending stage callback. Each view it animates is remembered
 * so that cancel() can reset its translation and scale.
 */
package com.zalladex.grammarlib.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ChoiceButtonAnimator {

    private static final long POP_MS = 320;
    private static final long SHAKE_MS = 420;
    private static final long PULSE_MS = 700;

    private final Activity activity;
    private final List<Animator> animators = new ArrayList<>();
    private final List<View> touched = new ArrayList<>();
    /**
     * Set by cancel() and cleared by each animateAnswer(). While it is true, end listeners skip
     * their follow-up step, because Animator.cancel() still fires onAnimationEnd.
     */
    private boolean cancelled = false;

    public ChoiceButtonAnimator(Activity activity) {
        this.activity = activity;
    }

    public void animateAnswer(View selected, View correctButton, boolean isCorrect, AnswerAnimationCallback callback) {
        cancelled = false;
        // Views are removed from touched only in cancel(), so views from earlier answers stay
        // listed until then.
        touched.add(selected);
        callback.onChosenLanded();

        if (isCorrect) {
            // On a right answer the reveal fires before the pop starts, and onFinished waits for
            // the pop to end.
            callback.onReveal();
            AnimatorSet pop = scale(selected, POP_MS, 1f, 1.12f, 1f);
            pop.setInterpolator(new OvershootInterpolator(2f));
            run(pop, callback::onFinished);
        } else {
            float d = Helper.dpToPx(8);
            // The keyframes damp the shake: with d = 8dp the offsets run 0, -8, +6.4, -4, +2.4, 0
            // dp over SHAKE_MS.
            ObjectAnimator shake = ObjectAnimator.ofFloat(selected, View.TRANSLATION_X, 0, -d, d * 0.8f, -d * 0.5f, d * 0.3f, 0);
            shake.setDuration(SHAKE_MS);
            run(shake, () -> {
                callback.onReveal();
                // The correct button is pulsed only when it is given and visible; otherwise the
                // sequence finishes right after the reveal and onHighlightCorrect is never called.
                if (correctButton != null && correctButton.getVisibility() == View.VISIBLE) {
                    touched.add(correctButton);
                    callback.onHighlightCorrect();
                    AnimatorSet pulse = scale(correctButton, PULSE_MS, 1f, 1.1f, 1f, 1.1f, 1f);
                    run(pulse, callback::onFinished);
                }
                else {
                    callback.onFinished();
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
        // Iterates over a copy because cancelling fires onAnimationEnd, which removes the animator
        // from the list being walked.
        for (Animator animator : new ArrayList<>(animators)) animator.cancel();
        animators.clear();
        for (View view : touched) {
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
        touched.clear();
    }

    /**
     * Drives X and Y scale through the same keyframes together, so the view grows evenly.
     */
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
                // Runs after both a natural end and a cancel; the cancelled flag or a finishing
                // activity stops the next step from running.
                if (!cancelled && !activity.isFinishing()) onEnd.run();
            }
        });
        animator.start();
    }
}
