/*
 * String keys for the bundles that screens, fragments and dialogs pass to each other. The sender
 * and the reader must use the same constant, because the value is the key stored in the Bundle.
 */
package com.zalladex.grammarlib.config;

/**
 * Keys of the extras and arguments that screens and dialogs hand to each other.
 */
public class Constants {

    /**
     * Key for the serializable Test; the plan's tests view puts it, and the result screen reads
     * it.
     */
    public static final String BUNDLE_OBJ_TEST = "bundle_obj_test";
    /**
     * Read as an int, where a missing key gives 0, which the stats screen treats as "no plan".
     */
    public static final String BUNDLE_PLAN_ID = "bundle_plan_id";
    public static final String BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED = "bundle_test_plan_all_list_embeded";
    public static final String BUNDLE_ENUM_APP_INFO = "bundle_enum_app_info";
    public static final String BUNDLE_DIALOG_MESSAGE = "bundle_dialog_message";
    public static final String BUNDLE_DIALOG_YES_NO_TITLE = "bundle_dialog_yes_no_title";
    public static final String BUNDLE_DIALOG_OK_TITLE = "bundle_dialog_ok_title";
    public static final String BUNDLE_DIALOG_OK_TEXT = "bundle_dialog_ok_text";
    public static final String BUNDLE_DIALOG_OK_CHECKBOX_TEXT = "bundle_dialog_ok_checkbox_text";
    public static final String BUNDLE_DIALOG_OK_CHECKBOX_CHECKED = "bundle_dialog_ok_checkbox_checked";
}
