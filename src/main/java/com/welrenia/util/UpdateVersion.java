package com.welrenia.util;

/*
 *版本更新
 */
public class UpdateVersion {
}
