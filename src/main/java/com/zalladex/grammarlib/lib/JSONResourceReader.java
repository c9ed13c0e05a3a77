package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file from the assets and builds objects from it with Gson.
 */
public class JSONResourceReader {

    private final String jsonString;

    /**
     * Reads the whole asset at path; throws IOException when it is missing or cannot be read.
     */
    public JSONResourceReader(Resources resources, String path, Context context) throws IOException {
        jsonString = new String(CryptoHelper.readAll(resources.getAssets().open(path)), StandardCharsets.UTF_8);
    }

    public <T> T constructUsingGson(Class<T> type) {
        return new Gson().fromJson(jsonString, type);
    }
}
