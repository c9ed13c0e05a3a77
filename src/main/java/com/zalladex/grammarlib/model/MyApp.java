package com.zalladex.grammarlib.model;

/**
 * Another app of apps.json, shown in the list of apps.
 */
public class MyApp {

    private String name;
    private String description;
    private String languages;
    private String icon;
    private String link;
    private String linkHuw;
    private String linkiOS;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Language codes separated by commas or spaces, e.g. "en, de".
     */
    public String getLanguages() {
        return languages;
    }

    /**
     * Name of the app's icon drawable.
     */
    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getLinkHuw() {
        return linkHuw;
    }

    public String getLinkiOS() {
        return linkiOS;
    }
}
