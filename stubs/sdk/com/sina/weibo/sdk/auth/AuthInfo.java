// Stand-in for the Sina Weibo SDK: the app's Weibo sign-in settings (the app only declares fields of this type).
package com.sina.weibo.sdk.auth;

public class AuthInfo {
}
