package com.chanel.lib;

/**
 * Stand-in for the maker's rate/feedback library (not served by any registry): where the launch
 * count that decides on the rate dialog is kept.
 */
public class RateDialogActivity {
    public static final String PREFS_NAME = "rate_dialog_prefs";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
}
