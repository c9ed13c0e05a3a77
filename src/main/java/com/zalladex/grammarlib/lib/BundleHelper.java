package com.zalladex.grammarlib.lib;

import android.os.Bundle;

import com.zalladex.grammarlib.config.LogManager;

import java.io.Serializable;

/**
 * Null-safe Bundle extraction: a missing bundle or an extra that cannot be read
 * is treated as "not provided" and yields {@code null}.
 */
public class BundleHelper {

    private BundleHelper() {}

    /**
     * The cast to T is unchecked, so a stored value of another type is not caught here; it fails
     * where the caller uses it as T.
     */
    public static <T> T getSerializableSafe(Bundle bundle, String extraName) {
        if (bundle == null) return null;
        try {
            Serializable serializable = bundle.getSerializable(extraName);
            //noinspection unchecked
            return (T) serializable;
        }
        catch (Exception | LinkageError ex) {
            // LinkageError is caught too, so an extra whose class cannot be loaded also reads as
            // not provided.
            LogManager.getInstance().log("Unreadable serializable extra '" + extraName + "': " + ex);
            return null;
        }
    }
}
