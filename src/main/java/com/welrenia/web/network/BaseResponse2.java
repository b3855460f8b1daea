/*
 * Empty base type that every parsed network response must extend.
 */
package com.welrenia.web.network;

public class BaseResponse2 {
}
