// Stand-in for the material-stepper library (com.stepstone.stepper, not served): a step that takes
// over the Next/Complete/Back buttons and moves the stepper on through the given callback.
package com.stepstone.stepper;

public interface BlockingStep extends Step {
    /** Next was pressed and verifyStep() passed; call callback.goToNextStep() to move on. */
    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    /** Complete was pressed and verifyStep() passed; call callback.complete() to finish. */
    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    /** Back was pressed; call callback.goToPrevStep() to move back. */
    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
