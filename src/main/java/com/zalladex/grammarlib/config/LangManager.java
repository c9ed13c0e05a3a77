package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.res.Resources;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.main.LanguageItem;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's current language and the place of the content files written in it.
 */
public class LangManager {

    private static LangManager instance;

    private String currentLanguage;

    public static synchronized LangManager getInstance() {
        if (instance == null) {
            instance = new LangManager();
        }
        return instance;
    }

    /**
     * The language chosen in the settings, else the predefined or the device's language; one the
     * app does not support falls back to the app's first supported language.
     */
    public String getCurrentLanguage() {
        if (currentLanguage == null) {
            String lng = PrefManager.getInstance().getAppLanguage();
            if (lng == null || lng.isEmpty()) lng = AppLib.APP_PREDEFINED_LNG;
            if (lng == null || lng.isEmpty()) lng = Locale.getDefault().getLanguage();
            String[] supported = AppLib.APP_ID != null ? AppLib.APP_ID.getSupportedLanguages() : null;
            if (supported != null && supported.length > 0 && !Arrays.asList(supported).contains(lng)) {
                lng = supported[0];
            }
            currentLanguage = lng;
        }
        return currentLanguage;
    }

    public void setCurrentLanguage(String language) {
        currentLanguage = language;
    }

    /**
     * The first-run pages offer the languages when the app comes in more than one and none has
     * been chosen yet.
     */
    public boolean showLanguageSelectionDialog() {
        return AppLib.APP_ID.getSupportedLanguages().length > 1 && !PrefManager.getInstance().isSetAppLanguage();
    }

    /**
     * The app's languages, each named in its own language, the current one selected.
     */
    public List<LanguageItem> getLanguageItemList(Context context) {
        List<LanguageItem> items = new ArrayList<>();
        for (String lng : AppLib.APP_ID.getSupportedLanguages()) {
            items.add(new LanguageItem(lng, getLanguageName(lng), lng.equals(getCurrentLanguage())));
        }
        return items;
    }

    /**
     * The current language's name, written in that language ("Deutsch" for de).
     */
    public String getCurrenLanguageName(Context context) {
        return getLanguageName(getCurrentLanguage());
    }

    /**
     * The language's name written in that language, capitalised; the code itself when unknown.
     */
    private static String getLanguageName(String lng) {
        Locale locale = new Locale(lng);
        String name = locale.getDisplayLanguage(locale);
        if (name.isEmpty()) return lng;
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * The device's own locale, whatever language the app shows its texts in.
     */
    public static Locale getOriginalLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Assets folder of the content in the current language, ending in "/".
     */
    public String getContentFilesPath() {
        return "tests/" + getCurrentLanguage() + "/";
    }

    /**
     * The locale of the context's configuration: the language the app's texts are shown in.
     */
    public static Locale getLocale4Context(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Writes the digits of text in the digits of the current language when AppLib.LOCALIZE_NUMBERS
     * is set; HTML tags and entities stay as they are.
     */
    public static String textFormat(String text) {
        if (text == null || !AppLib.LOCALIZE_NUMBERS) return text;
        char zero = DecimalFormatSymbols.getInstance(new Locale(getInstance().getCurrentLanguage())).getZeroDigit();
        if (zero == '0') return text;
        StringBuilder out = new StringBuilder(text.length());
        boolean inTag = false, inEntity = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') inTag = true;
            else if (c == '>') inTag = false;
            else if (c == '&' && !inTag) inEntity = true;
            else if (c == ';' || Character.isWhitespace(c)) inEntity = false;
            if (!inTag && !inEntity && c >= '0' && c <= '9') c = (char) (zero + (c - '0'));
            out.append(c);
        }
        return out.toString();
    }
}
