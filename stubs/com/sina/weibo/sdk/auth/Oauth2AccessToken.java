// Stand-in for the Weibo SDK, which is not served here: a sign-in token read from the answer Bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    public final String uid;
    public final String token;
    public final String expiresIn;

    private Oauth2AccessToken(String uid, String token, String expiresIn) {
        this.uid = uid;
        this.token = token;
        this.expiresIn = expiresIn;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
                values.getString("expires_in"));
    }
}
