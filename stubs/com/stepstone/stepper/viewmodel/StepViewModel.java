// Stand-in for the material-stepper library (com.stepstone.stepper, not served): what the stepper
// shows for a step besides its fragment (here its title, shown above the step).
package com.stepstone.stepper.viewmodel;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class StepViewModel {
    @Nullable
    private final CharSequence title;

    private StepViewModel(@Nullable CharSequence title) {
        this.title = title;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    public static class Builder {
        private final Context context;
        @Nullable
        private CharSequence title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(title);
        }
    }
}
