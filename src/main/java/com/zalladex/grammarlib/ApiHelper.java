/*
 * Wraps the NotificationChannel and LocaleList constructors in static @DoNotInline methods, so
 * those newer classes are referenced only here, behind a caller's version check. noOp and
 * noOpSecond have empty bodies.
 */
package com.zalladex.grammarlib;

import android.app.NotificationChannel;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Locale;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class ApiHelper {

    @DoNotInline
    public static void noOp() {
    }

    @DoNotInline
    public static void noOpSecond() {
    }

    @DoNotInline
    public static NotificationChannel createNotificationChannel(
            @NonNull String id, @NonNull CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Requires only API 24, which is lower than the class-level API 26 mark.
     */
    @RequiresApi(24)
    @DoNotInline
    public static LocaleList createLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
