// Stand-in for the Weibo SDK, which is not served here: logs what it is handed instead of calling Weibo.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class IWeiboShareAPI {
    private SendMultiMessageToWeiboRequest lastRequest;

    public boolean registerApp() {
        return true;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, Oauth2AccessToken token) {
        lastRequest = request;
        Log.d("IWeiboShareAPI", "sendRequest to Weibo: image, "
                + lastRequest.multiMessage.imageObject.imageData.length + " bytes, token "
                + (token == null ? "none" : "of uid " + token.uid));
        return true;
    }
}
