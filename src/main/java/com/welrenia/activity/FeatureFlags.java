/*
 * Holds one public compile-time boolean constant, set to true.
 */
package com.welrenia.activity;

public final class FeatureFlags {
    public static final boolean enabled = true;
}
