package com.zalladex.grammarlib.lib;

import com.zalladex.grammarlib.AppLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads content files from the assets as raw bytes.
 */
public class CryptoHelper {

    /**
     * The whole asset at path; throws IOException when it is missing or cannot be read.
     */
    public static byte[] loadFileAsBytesArray(String path) throws IOException {
        return readAll(AppLib.getContext().getAssets().open(path));
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
