// Stand-in for the material-stepper library (com.stepstone.stepper, not served): a View that shows
// the current step's Fragment from its adapter above a bottom bar with Back and Next buttons; on the
// last step Next becomes Complete. Next and Complete first run the step's verifyStep(), then hand a
// BlockingStep a callback that moves the stepper on; the listener hears of every step change, every
// failed check and the completion.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        /** The last step was completed; completeButton is the button that was pressed. */
        void onCompleted(View completeButton);

        /** The current step's verifyStep() returned this error. */
        void onError(VerificationError verificationError);

        /** The step at this position became the current one. */
        void onStepSelected(int newStepPosition);

        /** Back was asked for on the first step. */
        void onReturn();
    }

    public class OnNextClickedCallback {
        public void goToNextStep() {
            if (adapter == null || currentStepPosition >= adapter.getCount() - 1) return;
            currentStepPosition++;
            onUpdate(true);
        }
    }

    public class OnBackClickedCallback {
        public void goToPrevStep() {
            if (currentStepPosition <= 0) {
                if (listener != null) listener.onReturn();
                return;
            }
            currentStepPosition--;
            onUpdate(true);
        }
    }

    public class OnCompleteClickedCallback {
        public void complete() {
            if (listener != null) listener.onCompleted(nextButton);
        }
    }

    private final FrameLayout stepContainer;
    private final Button backButton;
    private final Button nextButton;

    @Nullable
    private AbstractFragmentStepAdapter adapter;
    @Nullable
    private StepperListener listener;
    private int currentStepPosition = 0;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepperLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));

        stepContainer = new FrameLayout(context);
        stepContainer.setId(View.generateViewId());
        addView(stepContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottomNavigation = new LinearLayout(context);
        bottomNavigation.setOrientation(HORIZONTAL);
        bottomNavigation.setGravity(Gravity.CENTER_VERTICAL);
        bottomNavigation.setPadding(padding, 0, padding, 0);
        // the library's id for the bar, which the app may declare to find the bar by name
        int barId = getResources().getIdentifier("ms_bottomNavigation", "id", context.getPackageName());
        if (barId != 0) bottomNavigation.setId(barId);

        backButton = new Button(context);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> onBackClicked());
        bottomNavigation.addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bottomNavigation.addView(new View(context), new LayoutParams(0, 1, 1f));
        nextButton = new Button(context);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> proceed());
        bottomNavigation.addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottomNavigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the adapter's current step at once; the listener and the step hear of it on the next
     * pass of the main loop, so a listener set right after this call gets it too.
     */
    public void setAdapter(@NonNull AbstractFragmentStepAdapter stepAdapter) {
        adapter = stepAdapter;
        stepAdapter.removeSteps();
        if (currentStepPosition >= stepAdapter.getCount()) currentStepPosition = 0;
        onUpdate(false);
        post(() -> notifyStepSelected());
    }

    public void setListener(@Nullable StepperListener listener) {
        this.listener = listener;
    }

    /** What Next (or Complete on the last step) does. */
    public void proceed() {
        if (adapter == null || adapter.getCount() == 0) return;
        Step step = adapter.findStep(currentStepPosition);
        if (step == null || failsVerification(step)) return;
        if (currentStepPosition >= adapter.getCount() - 1) {
            OnCompleteClickedCallback callback = new OnCompleteClickedCallback();
            if (step instanceof BlockingStep) ((BlockingStep) step).onCompleteClicked(callback);
            else callback.complete();
        } else {
            OnNextClickedCallback callback = new OnNextClickedCallback();
            if (step instanceof BlockingStep) ((BlockingStep) step).onNextClicked(callback);
            else callback.goToNextStep();
        }
    }

    /** What Back does; it does not check the step. */
    public void onBackClicked() {
        Step step = adapter == null ? null : adapter.findStep(currentStepPosition);
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (step instanceof BlockingStep) ((BlockingStep) step).onBackClicked(callback);
        else callback.goToPrevStep();
    }

    private boolean failsVerification(Step step) {
        VerificationError error = step.verifyStep();
        if (error == null) return false;
        step.onError(error);
        if (listener != null) listener.onError(error);
        return true;
    }

    private void onUpdate(boolean notify) {
        if (adapter == null || adapter.getCount() == 0) return;
        adapter.showStep(stepContainer.getId(), currentStepPosition);
        backButton.setVisibility(currentStepPosition > 0 ? VISIBLE : INVISIBLE);
        nextButton.setText(currentStepPosition >= adapter.getCount() - 1 ? "Complete" : "Next");
        if (notify) notifyStepSelected();
    }

    private void notifyStepSelected() {
        if (adapter == null) return;
        if (listener != null) listener.onStepSelected(currentStepPosition);
        Step step = adapter.findStep(currentStepPosition);
        if (step != null) step.onSelected();
    }
}
