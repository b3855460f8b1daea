/*
 * Reports whether external storage is currently mounted by comparing its state string with
 * MEDIA_MOUNTED.
 */
package com.welrenia.util;

import android.os.Environment;

/**
 * 判断是否有sdcard的工具类
 *
 */
public class HaveSdCard {

    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
