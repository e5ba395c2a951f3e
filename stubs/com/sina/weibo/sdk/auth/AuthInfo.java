// Stand-in for the Weibo SDK, which is not served here: the app's sign-in settings, unused without a Weibo client.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
