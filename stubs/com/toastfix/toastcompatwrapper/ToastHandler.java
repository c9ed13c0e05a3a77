// Stand-in for the toast-compat-wrapper library (com.toastfix.toastcompatwrapper, not served):
// shows a plain Android Toast.
package com.toastfix.toastcompatwrapper;

import android.content.Context;
import android.widget.Toast;

public class ToastHandler {
    private ToastHandler() {
    }

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
