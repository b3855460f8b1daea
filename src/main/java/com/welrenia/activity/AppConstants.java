package com.welrenia.activity;

/**
 * Permission name constants
 */
public final class AppConstants {
    /**
     * Holds the app's own permission name for JPush message delivery.
     */
    public static final class PermissionNames {
        /**
         * Permission name for JPush messages
         */
        public static final String jpushMessagePermission = "com.welrenia.activity.permission.JPUSH_MESSAGE";
    }
}
