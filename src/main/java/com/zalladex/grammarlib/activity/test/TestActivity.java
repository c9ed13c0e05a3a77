/*
 * Opens one test screen. It reads the stored question delay and hands it to the base activity,
 * then takes the Test from the intent extras and starts it. The first question loads only once
 * both the views and the test are ready. If the extras are missing the screen closes; if the test
 * is missing it closes after recording an exception.
 */
package com.zalladex.grammarlib.activity.test;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.model.Test;

public class TestActivity extends TestBaseActivity implements View.OnClickListener {
    private static final int DEFAULT_ANIM_DELAY = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int answerDelayInit = PrefManager.getInstance().getQuestionDelay();
        boolean isNextButton = false;

        // Stored delays above 10 s fall back to the default delay
        if (answerDelayInit > 10000) {
            answerDelayInit = DEFAULT_ANIM_DELAY;
            // The flag goes to the base activity together with the replaced delay, so the
            // over-limit case is handled differently there, not just shortened.
            isNextButton = true;
        }

        super.onCreate(savedInstanceState, answerDelayInit, isNextButton);

        // Stop here when the base activity reports no web view, before any extras are read.
        if (isWebViewUnavailable()) return;

        Bundle b = getIntent().getExtras();
        if (b == null) {
            LogManager.getInstance().log("Missing bundle in " + this.getClass().getSimpleName());
            finish();
            return;
        }

        Test test = BundleHelper.getSerializableSafe(b, Constants.BUNDLE_OBJ_TEST);
        // Only used to name the caller in the crash report below.
        String act = b.getString("class");

        // handle null error...
        if (test == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Test is NULL! Calling activity: " + (act == null ? "" : act) ));
            finishWithAnim();
            return;
        }

        setTest(test);
        getTest().start();

        // startWhenReady needs both this flag and viewsLoaded, so whichever of the two becomes
        // true last triggers the first question.
        testPrepared = true;

        startWhenReady();
    }

    @Override
    protected boolean answerHandler(boolean isAnswerSuccess) {
        // Returns true for every answer, whether it was right or wrong.
        return true;
    }

    @Override
    protected void startWhenReady() {
        // Called from onCreate and possibly again once views load; the guard makes only the call
        // that finds both ready load a question.
        if (!viewsLoaded || !testPrepared) return;
        loadQuestion(false);
    }
}
