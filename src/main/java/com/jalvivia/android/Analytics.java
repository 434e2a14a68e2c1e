package com.jalvivia.android;

public class Analytics {
    /**
     * Shared constants; the class holds no state.
     */
    public static final String ADVERTISING_CATEGORY = "advertising";
    public static final String CLICK_ACTION = "click";

    public Analytics() {}
}
