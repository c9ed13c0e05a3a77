package com.zalladex.grammarlib.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates answer labels flying from an answer option into the numbered {@code _____} gaps of a
 * question, using views added to the activity's content view.
 *
 * <p>For a correct choice the labels fly straight from the chosen option. For a wrong choice the
 * chosen option shakes, the correct option pulses, and the labels then fly from the correct option.
 * On arrival the labels pop and fade out. When {@link #start} or {@link #startAt} returns
 * {@code false}, nothing runs and no callback is invoked.
 */
public class GapAnswerAnimator {

    // ── Timing and distances (distances in dp) ──────────────────────────────────

    private static final long FADE_MS = 240;

    private static final long FLY_MS = 420L;

    private static final long STAGGER_MS = 70L;

    private static final long SHAKE_MS = 420L;

    private static final long PULSE_MS = 700L;

    private static final int ARC_LIFT_DP = 48;

    private static final int SHAKE_DP = 10;

    /** A gap directly preceded by this character is not animated. */
    private static final char KEEP_CHAR_PREFIX = '\\';

    private final Activity activity;

    /** The activity's content view; flyers are added to it as children. */
    private final ViewGroup host;

    /**
     * Window position of the host, refreshed by each startAt; placeAt converts window coordinates
     * into host-relative translations with it.
     */
    private final int[] hostLoc = new int[2];

    /**
     * Flyer views currently added to the host, so that cancel can remove any still in flight.
     */
    private final List<View> flyers = new ArrayList<>();

    /**
     * Animators that have started and not yet ended; each removes itself when it ends.
     */
    private final List<Animator> animators = new ArrayList<>();

    /**
     * Kept so cancel and finish can return it to translation 0 if the shake is cut short.
     */
    private View shakenView;

    private View pulsedView;

    /**
     * Never reset, so once cancel runs, this instance invokes no further callbacks.
     */
    private boolean cancelled = false;

    /**
     * The host may be null if there is no content view; start and startAt then return false.
     */
    public GapAnswerAnimator(Activity activity) {
        this.activity = activity;
        this.host = activity.findViewById(android.R.id.content);
    }

    /**
     * Whether the gap animation can run: {@code AppLib.ANIMATE_GAP_ANSWER} is on, this is not a
     * math view, the system animators are enabled, and the text has at least one animated
     * {@code _____} gap.
     *
     * @param gapText question text that may contain gaps
     */
    public static boolean isApplicable(String gapText) {
        // A null text is treated as having no gaps.
        if (!AppLib.ANIMATE_GAP_ANSWER || AppLib.isMathView() || gapText == null) return false;
        if (!areAnimatorsEnabled()) return false;

        for (boolean animated : gapFlags(gapText)) {
            if (animated) return true;
        }
        return false;
    }

    /**
     * Runs the animation towards the animated gaps of {@code questionView}, using its text size for
     * the flying labels. Other parameters match {@link #startAt}.
     *
     * @return {@code true} if the animation is running and the callback will be invoked;
     * {@code false} if nothing was started and no callback will be invoked.
     */
    public boolean start(TextView questionView, String gapText, View source, CharSequence[] revealTexts, View targetView, CharSequence[] incorrectRevealTexts, boolean chosenCorrect, AnswerAnimationCallback callback) {
        if (host == null || questionView == null || source == null) return false;

        // May be null when there is no layout or the text does not match gapText; startAt then
        // returns false.
        List<float[]> gaps = findGapCenters(questionView, gapText);
        return startAt(questionView, gaps, questionView.getTextSize(), source, revealTexts, targetView, incorrectRevealTexts, chosenCorrect, callback);
    }

    /**
     * Runs the animation towards precomputed gap positions.
     *
     * @param gapCenters       window coordinates of the gap centers; all must lie within the
     *                         host's vertical bounds
     * @param textSizePx       text size in px of the flying labels
     * @param source           the chosen option
     * @param revealTexts      one label per gap, flown from {@code source} when the choice is correct
     * @param targetView       the correct option; required when the choice is wrong
     * @param wrongRevealTexts one label per gap, flown from {@code targetView} when the choice is wrong
     * @param chosenCorrect    whether the chosen option is correct
     * @return {@code true}/{@code false} as in {@link #start}
     */
    public boolean startAt(View questionView, List<float[]> gapCenters, float textSizePx, View source, CharSequence[] revealTexts, View targetView, CharSequence[] wrongRevealTexts, boolean chosenCorrect, AnswerAnimationCallback callback) {
        if (host == null || questionView == null || source == null || gapCenters == null || gapCenters.isEmpty())
            return false;

        // A gap outside the host's vertical bounds cannot be flown to.
        host.getLocationInWindow(hostLoc);
        for (float[] center : gapCenters) {
            // This hostLoc read also serves placeAt for the whole run, so the host is assumed not
            // to move during the animation.
            if (center[1] < hostLoc[1] || center[1] > hostLoc[1] + host.getHeight()) return false;
        }

        if (chosenCorrect) {
            // Correct choice: the labels fly from the chosen option straight into the gaps.
            List<Flight> correctFlights = createFlights(revealTexts, gapCenters, textSizePx);
            // No labels were non-blank, so no flyer views were added and nothing needs cleaning
            // up.
            if (correctFlights.isEmpty()) return false;

            // Correct-choice callback order: onChosenLanded, onReveal, then onFinished once the
            // pop ends. The callback must be non-null.
            flyIn(correctFlights, center(source), () -> {
                callback.onChosenLanded();
                callback.onReveal();
                popAndFade(correctFlights, () -> finish(callback));
            });
            return true;
        }

        // Checked before createFlights so that no flyer views are added when it returns false.
        if (targetView == null) return false;

        // Wrong choice: it shakes, the correct option pulses, then the labels fly from the correct
        // option into the gaps.
        List<Flight> flights = createFlights(wrongRevealTexts, gapCenters, textSizePx);
        if (flights.isEmpty()) return false;

        // Wrong-choice callback order: onChosenLanded at once, onHighlightCorrect after the shake,
        // onReveal after the flight, onFinished after the pop.
        callback.onChosenLanded();
        shake(source, () -> {
            callback.onHighlightCorrect();
            pulse(targetView, () -> flyIn(flights, center(targetView), () -> {
                callback.onReveal();
                popAndFade(flights, () -> finish(callback));
            }));
        });
        return true;
    }

    /** Stops all animations and removes this animator's views; callbacks will not be invoked. */
    public void cancel() {
        cancelled = true;

        // Iterates over a copy because cancelling fires onAnimationEnd, which removes the animator
        // from the list during the loop.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();

        for (View flyer : flyers) {
            // A flyer already removed by removeFlyers is skipped.
            if (flyer.getParent() == host) host.removeView(flyer);
        }
        flyers.clear();

        // Reset views left mid-shake or mid-pulse.
        if (shakenView != null) shakenView.setTranslationX(0);
        if (pulsedView != null) {
            pulsedView.setScaleX(1f);
            pulsedView.setScaleY(1f);
        }
    }

    // ── Geometry ────────────────────────────────────────────────────────────────

    /**
     * One flag per gap character, in text order: {@code true} unless the gap directly follows
     * {@link #KEEP_CHAR_PREFIX}.
     */
    static List<Boolean> gapFlags(String gapText) {
        List<Boolean> flags = new ArrayList<>();
        // Starting with 0 means a gap at index 0 is always animated. With G as the gap character,
        // "a \\G b G" gives [false, true].
        char previous = 0;
        for (int i = 0; i < gapText.length(); i++) {
            char c = gapText.charAt(i);
            if (c == AppLib.QUESTION_CHAR_REPLACE) {
                flags.add(previous != KEEP_CHAR_PREFIX);
            }
            previous = c;
        }
        return flags;
    }

    /**
     * Window coordinates of the centers of the animated gaps in a laid-out text view, or null when
     * there is no layout or the view's gaps do not match those of {@code gapText}.
     */
    private static List<float[]> findGapCenters(TextView view, String gapText) {
        Layout layout = view.getLayout();
        CharSequence text = view.getText();
        if (layout == null || text == null) return null;

        List<Boolean> flags = gapFlags(gapText);
        List<Integer> targets = new ArrayList<>();
        int gapIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != AppLib.QUESTION_CHAR_REPLACE) continue;
            // The view's gap characters must match gapText's one for one, or the flags would land
            // on the wrong gaps.
            if (gapIndex >= flags.size()) return null; // text is not the original gapText
            if (flags.get(gapIndex)) targets.add(i);
            gapIndex++;
        }
        if (gapIndex != flags.size()) return null; // text is not the original gapText

        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        // Converts layout x/y into window coordinates: view origin plus padding, minus scroll.
        float dx = origin[0] + view.getTotalPaddingLeft() - view.getScrollX();
        float dy = origin[1] + view.getTotalPaddingTop() - view.getScrollY();

        List<float[]> centers = new ArrayList<>();
        for (int target : targets) {
            int line = layout.getLineForOffset(target);
            float left = layout.getPrimaryHorizontal(target);
            // The right edge is the next character's x when it is on the same line; at a line wrap
            // or the end of the text, the gap character's own width is used instead.
            float right = (target + 1 <= text.length() && layout.getLineForOffset(target + 1) == line)
                              ? layout.getPrimaryHorizontal(target + 1)
                              : left + view.getPaint().measureText(String.valueOf(AppLib.QUESTION_CHAR_REPLACE));
            float cx = (left + right) / 2 + dx;

            // Vertical middle of the gap's line.
            float cy = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + dy;
            centers.add(new float[]{ cx, cy});
        }
        return centers;
    }

    /** Center of a view in window coordinates. */
    private static float[] center(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return new float[]{ loc[0] + view.getWidth() / 2f, loc[1] + view.getHeight() / 2f};
    }

    // ── Views ───────────────────────────────────────────────────────────────────

    private List<Flight> createFlights(CharSequence[] revealTexts, List<float[]> gapCenters, float textSizePx) {
        List<Flight> flights = new ArrayList<>();
        if (revealTexts == null) return flights;
        // Extra labels or extra gaps are ignored. A blank label is skipped but keeps its index, so
        // label i always goes to gap i.
        int count = Math.min(revealTexts.length, gapCenters.size());
        for (int i = 0; i < count; i++) {
            CharSequence text = revealTexts[i];
            if (text == null || text.toString().trim().isEmpty()) continue;
            // The flyer is added to the host here, still invisible, before any animation starts.
            flights.add(new Flight(createFlyer(revealTexts[i], textSizePx), gapCenters.get(i)));
        }
        return flights;
    }

    private TextView createFlyer(CharSequence text, float textSizePx) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        view.setTypeface(AppLib.typefaceBold);
        view.setTextColor(Helper.getColor(activity, R.color.gap_flyer_text));
        view.setSingleLine(true);
        view.setIncludeFontPadding(false);

        int horizontal = Helper.dpToPx(10), vertical = Helper.dpToPx(4);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setBackground(background(false));
        view.setElevation(Helper.dpToPx(6));

        // Stays invisible through its staggered start delay and is shown by flyIn's
        // onAnimationStart.
        view.setVisibility(View.INVISIBLE);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // Measured up front so placeAt can center it before the first layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        host.addView(view);
        flyers.add(view);
        return view;
    }

    private GradientDrawable background(boolean wrong) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Helper.dpToPx(12));
        shape.setColor(Helper.getColor(activity, wrong ? R.color.gap_flyer_background_wrong : R.color.gap_flyer_background));
        shape.setStroke(Helper.dpToPx(2), Helper.getColor(activity, wrong ? R.color.gap_flyer_border_wrong : R.color.gap_flyer_border));
        return shape;
    }

    /** Centers the (already measured) view at the given window coordinates. */
    private void placeAt(View view, float centerX, float centerY) {
        // Host-relative offset that centers the view. With center x 200, host x 0 and width 80,
        // translationX is 160.
        view.setTranslationX(centerX - hostLoc[0] - view.getMeasuredWidth() / 2f);
        view.setTranslationY(centerY - hostLoc[1] - view.getMeasuredHeight() / 2f);
    }

    /**
     * A quadratic-bezier travel lifted above both end points, optionally fading out as it
     * approaches the destination.
     */
    private ValueAnimator arc(final View view, final float[] from, final float[] to, long duration, final boolean fadeOut) {
        // The control point sits midway across and 48 dp above the higher end point, so the path
        // bows upward even when flying downward.
        final float midX = (from[0] + to[0]) / 2;
        final float liftY = Math.min(from[1], to[1]) - Helper.dpToPx(ARC_LIFT_DP);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.35f, 0.7f, 0.3f, 1f));
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            float u = 1 - t;
            float x = u * u * from[0] + 2 * u * t * midX + t * t * to[0];
            float y = u * u * from[1] + 2 * u * t * liftY + t * t * to[1];
            placeAt(view, x, y);

            // A sine "pop" peaking mid-flight, over a slight shrink toward the landing.
            float scale = 1f + 0.12f * (float) Math.sin(Math.PI * t) - 0.06f * t;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (fadeOut) view.setAlpha(1f - 0.8f * t);
        });
        return animator;
    }

    private interface AnimFactory {
        Animator create(Flight flight, int index);
    }

    // ── Animation phases ────────────────────────────────────────────────────────

    /** Starts one animation per flight and calls back when all of them have ended. */
    private void runGroup(List<Flight> flights, Runnable onAllDone, AnimFactory factory) {
        // Array cell so the lambda can count down. An empty list never calls onAllDone; startAt
        // never passes one.
        final int[] remaining = {flights.size()};
        for (int i = 0; i < flights.size(); i++) {
            final Animator animation = factory.create(flights.get(i), i);
            runSingle(animation, () -> {
                if (--remaining[0] == 0) onAllDone.run();
            });
        }
    }

    /** Flies each flight from {@code from} along an arc into its gap, staggered by index. */
    private void flyIn(List<Flight> flights, final float[] from, Runnable onDone) {
        runGroup(flights, onDone, (flight, i) -> {
            placeAt(flight.view, from[0], from[1]);
            ValueAnimator animator = arc(flight.view, from, flight.gap, FLY_MS, false);
            // With three labels, the last starts at 140 ms and lands at 560 ms.
            animator.setStartDelay(i * STAGGER_MS);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    flight.view.setVisibility(View.VISIBLE);
                }
            });
            return animator;
        });
    }

    /**
     * Pops each flyer from its current scale to 1.2 while fading it out, then removes the flyers
     * and calls back.
     */
    private void popAndFade(List<Flight> flights, Runnable onDone) {
        runGroup(flights, () -> {
            removeFlyers(flights);
            onDone.run();
        }, (flight, i) -> {
            AnimatorSet pop = new AnimatorSet();
            // Scale continues from where the flight left it; alpha always starts from 1.
            pop.playTogether(ObjectAnimator.ofFloat(flight.view, View.SCALE_X, flight.view.getScaleX(), 1.2f), ObjectAnimator.ofFloat(flight.view, View.SCALE_Y, flight.view.getScaleY(), 1.2f), ObjectAnimator.ofFloat(flight.view, View.ALPHA, 1f, 0f));
            pop.setDuration(FADE_MS);
            return pop;
        });
    }

    /** Asymmetric decaying shake on the wrong chosen item. */
    private void shake(View view, final Runnable onDone) {
        shakenView = view;
        float d = Helper.dpToPx(SHAKE_DP);
        // Decaying offsets of -1, 0.8, -0.5 and 0.3 times 10 dp, ending back at 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -d, 0.8f * d, -0.5f * d, 0.3f * d, 0f);
        animator.setDuration(SHAKE_MS);
        runSingle(animator, onDone);
    }

    /** Two quick scale pulses on the correct option. */
    private void pulse(View view, final Runnable onDone) {
        pulsedView = view;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f, 1f, 1.1f, 1f), ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f, 1f, 1.1f, 1f));
        set.setDuration(PULSE_MS);
        runSingle(set, onDone);
    }

    /** Starts the animator and runs {@code onDone} when it ends, unless cancelled or finishing. */
    private void runSingle(Animator animator, final Runnable onDone) {
        // onAnimationEnd also fires on cancel, so the cancelled check is what keeps cancel from
        // continuing the chain.
        animators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animator);
                if (cancelled || activity.isFinishing()) return;
                onDone.run();
            }
        });
        animator.start();
    }

    private void removeFlyers(List<Flight> flights) {
        for (Flight flight : flights) {
            host.removeView(flight.view);
            flyers.remove(flight.view);
        }
    }

    private void finish(AnswerAnimationCallback callback) {
        // The pulse already ends at scale 1; only the shake offset is reset here.
        if (shakenView != null) shakenView.setTranslationX(0);
        callback.onFinished();
    }

    /** True when system animator durations are not scaled to zero. */
    public static boolean areAnimatorsEnabled() {
        // From API 26 the platform reports this directly. Below that, the duration-scale setting
        // is read, with a missing setting or an error counted as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return ValueAnimator.areAnimatorsEnabled();

        try {
            return Settings.Global.getFloat(AppLib.getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
        } catch (Exception e) {
            return true;
        }
    }

    /** One fly copy: its view and its window-coordinate target. */
    private static class Flight {
        TextView view;

        /**
         * Window coordinates of the gap center, not host-relative.
         */
        float[] gap;

        Flight(TextView view, float[] gap) {
            this.view = view;
            this.gap = gap;
        }
    }
}
