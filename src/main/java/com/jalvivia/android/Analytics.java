/*
 * Holds string constants naming an advertising event category and action.
 */
package com.jalvivia.android;

public class Analytics {
    public static final String ADVERTISING_CATEGORY = "advertising";
    public static final String CLICK_ACTION = "click";

    public Analytics() {}
}
