// Stand-in for the Sina Weibo SDK: the Weibo single sign-on handler (the app only declares fields of this type).
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
