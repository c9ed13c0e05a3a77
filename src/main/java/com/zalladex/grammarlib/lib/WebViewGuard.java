package com.zalladex.grammarlib.lib;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.R;

/**
 * Guards against devices without a usable WebView provider.
 *
 * Use {@link #isAvailable} before creating a WebView: if it returns false,
 * the screen must not instantiate the WebView -> call
 * {@link #showUnavailableAndFinish} instead.
 */
public final class WebViewGuard
{
    private WebViewGuard() {}

    /** Non-fatal recorded to Crashlytics when no WebView provider is available. */
    public static final class WebViewUnavailableException extends RuntimeException
    {
        WebViewUnavailableException(String where, Throwable cause)
        {
            super("WebView unavailable - dialog shown on " + where, cause);
        }
    }

    /**
     * True if a WebView can be used. Probes the provider by asking for the default
     * user agent; a provider error is logged to Crashlytics as a non-fatal and yields false.
     */
    public static boolean isAvailable(Context context)
    {
        try
        {
            // The call loads the WebView provider; a throw here is how a missing provider shows
            // up.
            WebSettings.getDefaultUserAgent(context);
            return true;
        }
        catch (Throwable t)
        {
            // Any other error is not treated as a missing provider
            if (!isWebViewProviderError(t)) return true;

            try {
                // Wrapped so a failure to record cannot stop this method from returning false.
                FirebaseCrashlytics.getInstance().recordException(new WebViewUnavailableException(context.getClass().getSimpleName(), t));
            } catch (Throwable ignored) {}

            return false;
        }
    }

    /** True if the exception (or one of its first causes) was thrown by the WebView provider framework. */
    static boolean isWebViewProviderError(Throwable t)
    {
        // Walks at most 10 causes, so a long or cyclic cause chain cannot loop forever.
        for (int guard = 0; t != null && guard < 10; guard++)
        {
            // Compared by name because the class is not public API.
            if (t.getClass().getName().equals("android.webkit.WebViewFactory$MissingWebViewPackageException"))
                return true;
            StackTraceElement[] stack = t.getStackTrace();
            if (stack != null) for (StackTraceElement e : stack)
                if ("android.webkit.WebViewFactory".equals(e.getClassName()))
                    return true;
            // A throwable that is its own cause would otherwise be checked again until the guard
            // runs out.
            if (t.getCause() == t) break;
            t = t.getCause();
        }
        return false;
    }

    /** Shows a non-cancelable notice and finishes the activity on OK (or right away if the dialog can't be shown). */
    public static void showUnavailableAndFinish(Activity activity)
    {
        try
        {
            AlertDialog.Builder b = Helper.getAlertDialogBuider(activity);
            b.setTitle(R.string.t_webview_unavailable_title);
            b.setMessage(R.string.msg_webview_unavailable);
            // Not cancelable, so Back cannot leave the user on a screen without a WebView; only OK
            // finishes the activity.
            b.setCancelable(false);
            b.setPositiveButton(android.R.string.ok, (d, w) -> { d.dismiss(); activity.finish(); });
            b.show();
        }
        catch (Throwable t)
        {
            // Last-ditch: even notifying the user isn't possible -> finish regardless
            activity.finish();
        }
    }
}
