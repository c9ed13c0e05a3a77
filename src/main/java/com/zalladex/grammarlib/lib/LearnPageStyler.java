package com.zalladex.grammarlib.lib;

import android.webkit.WebView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;

import org.json.JSONObject;

public class LearnPageStyler {

    private static final String CSS_ASSET = "learn/learn-theme.css";

    private static final String JS_ASSET = "learn/learn-theme.js";

    /**
     * Cached for the process after the first successful load. If either load gives null, both are
     * loaded again on the next call.
     */
    private static String css;

    private static String js;

    /** Injects the learn-page theme CSS and script into the page loaded in {@code webView},
     *  passing dark mode and whether animations are enabled. */
    public static void apply(WebView webView) {
        if (webView == null) return;
        try {
            if (css == null || js == null) {
                css = HTMLHelper.loadFromAsset(AppLib.getContext(), CSS_ASSET);
                js = HTMLHelper.loadFromAsset(AppLib.getContext(), JS_ASSET);
            }
            if (css == null || js == null) return;

            boolean darkMode = AppLib.isDarkMode();
            boolean animate = PrefManager.getInstance()
                .isTestAnimationsEnabled() && GapAnswerAnimator.areAnimatorsEnabled();
            // JSONObject.quote turns the CSS into a JavaScript string literal; the two flags go in
            // as bare true/false literals.
            String script = js + "\n;window.holLearnTheme.apply(" + JSONObject.quote(css) + "," + darkMode + "," + animate + ");";
            webView.evaluateJavascript(script, null);
        }
        catch (Exception e) {
            // Theming is best-effort; errors are ignored.
        }
    }
}
