package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * The root of apps.json: the other apps offered in the list of apps.
 */
public class MyAppXSell {

    private List<MyApp> apps;

    public List<MyApp> getApps() {
        return apps;
    }
}
