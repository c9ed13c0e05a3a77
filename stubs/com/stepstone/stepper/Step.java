// Stand-in for the material-stepper library (com.stepstone.stepper, not served): a page of the
// stepper (a Fragment made by the adapter) that checks its input before the stepper moves on.
package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Step {
    /** Returns null when the step may be left, or the error to show. */
    @Nullable
    VerificationError verifyStep();

    /** Called each time the step becomes the current one. */
    void onSelected();

    /** Called when verifyStep() returned an error. */
    void onError(@NonNull VerificationError error);
}
