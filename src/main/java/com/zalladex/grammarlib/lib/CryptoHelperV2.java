package com.zalladex.grammarlib.lib;

/**
 * Protected content is not decoded in this build: the content ships as plain JSON, which
 * ContentLoader reads through its plain-JSON fallback.
 */
public class CryptoHelperV2 {

    /**
     * Decodes nothing and returns null, so a caller parses no protected content.
     */
    public static String decrRi(byte[] data, String password, String iv) {
        return null;
    }
}
