/*
 * Shows one lesson, taken from the BUNDLE_DIALOG_MESSAGE argument, as HTML in a WebView. The text
 * passes through the HTMLHelper and LangManager helpers, is flattened to one line and wrapped in a
 * hol-learn div. After the asset page matching the screen size has loaded, the div replaces the
 * page's content element, the math engine is reloaded and the learn styling is applied.
 * onDestroyView blanks, detaches and destroys the WebView.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.LearnPageStyler;

/**
 * This dialog displays a lesson as HTML.
 * The HTML content is passed as the dialog message argument and injected into the learn page.
 */
public class DialogLearn extends AbstractDialogFragment implements View.OnClickListener {

    public DialogLearn() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_learn, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        String message = BundleHelper.getSerializableSafe(getArguments(), Constants.BUNDLE_DIALOG_MESSAGE);
        buildView(view, message);
        return view;
    }

    private void buildView(View view, String message) {

        // The asset page is chosen by the current screen size enum.
        final String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();

        final WebView webview = view.findViewById(R.id.WebViewLearn);
        webview.setVisibility(View.VISIBLE);

        webview.setBackgroundColor(Color.TRANSPARENT);
        // Consuming long clicks and turning them off stops a long press from starting text
        // selection or a context menu in the lesson.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);

        // Order matters: the math block is wrapped first, then text formatting is applied, then
        // SVG is injected into the result.
        String dialogContent = HTMLHelper.injectSVG(LangManager.textFormat(HTMLHelper.wrapJQMathBlock(message)));
        final String finalText;
        // In dark mode the text-dark class is left off, so the page's default learn styling
        // applies.
        if (AppLib.isDarkMode()) {
            finalText = "<div class=\"hol-learn\">" + HTMLHelper.stripNewLines(dialogContent) + "</div>";
        } else {
            finalText = "<div class=\"hol-learn text-dark\">" + HTMLHelper.stripNewLines(dialogContent) + "</div>";
        }

        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on because content injection, the math reload and the styling all run
        // as scripts inside the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Loading is deferred to a posted task on the view's queue. The client is set in that same
        // task, before the load can report back on the UI thread, so onPageFinished sees it.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("file:///android_asset/" + htmlFile);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Inject content by DOM replacement, then reload math engine.
                        HTMLHelper.jsReplace(webview, "content", finalText);
                        HTMLHelper.jsJQMathReload(webview);
                        // Apply the learn page styling
                        LearnPageStyler.apply(webview);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View v = getView();
        // Teardown loads a blank page, detaches the WebView from its parent and destroys it. Any
        // exception is ignored so super.onDestroyView still runs.
        if (v != null) {
            WebView wv = v.findViewById(R.id.WebViewLearn);
            if (wv != null) {
                try {
                    wv.loadUrl("about:blank");
                    if (wv.getParent() instanceof ViewGroup) ((ViewGroup) wv.getParent()).removeView(wv);
                    wv.destroy();
                } catch (Exception e) { }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

}
