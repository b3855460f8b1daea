/*
 * Reports whether external storage is mounted read-write, according to
 * Environment.getExternalStorageState.
 */
package com.welrenia.util;

import android.os.Environment;

public class StorageUtil
{
    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
