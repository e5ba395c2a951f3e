/*
 * Holds the shared WeChat and Weibo SDK clients and Weibo login state in static fields. The two
 * client getters create their client on the first call, using the app key from string resources,
 * register it, and hand back the same instance afterwards, so the Context passed on that first
 * call is the one the client is built with. getWeiboToken starts a Weibo single sign-on
 * authorization and returns the stored token field.
 */
package net.lannofen.iconman.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.lannofen.iconman.R;

public class OpenAPIHelper {
    private static IWXAPI wxApi = null;
    private static IWeiboShareAPI wbApi = null;
    private static Oauth2AccessToken wbAccessToken = null;
    private static SsoHandler wbSsoHandler;
    private static AuthInfo wbAuth = null;

    /**
     * Later calls ignore the context argument and return the cached client.
     */
    public static IWXAPI getWeixinApiInstance(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context ,
                    context.getString(R.string.weixin_appkey) , true);
            wxApi.registerApp(context.getString(R.string.weixin_appkey));
        }
        return wxApi;
    }

    public static IWeiboShareAPI getWeiboApiInstance(Context context) {
        if (wbApi == null) {
            wbApi = WeiboShareSDK.createWeiboAPI(context,
                    context.getString(R.string.weibo_appkey));
            wbApi.registerApp();
        }
        return wbApi;
    }

    /**
     * A new AuthInfo and SsoHandler replace the static ones on every call. The method returns
     * wbAccessToken as it stands when authorize returns; onComplete overwrites it with the token
     * parsed from the result bundle, while the exception and cancel callbacks only log and leave
     * it unchanged.
     */
    public static Oauth2AccessToken getWeiboToken(Activity context) {
        wbAuth = new AuthInfo(context,
                context.getString(R.string.weibo_appkey),
                context.getString(R.string.weibo_rediret_url),
                context.getString(R.string.weibo_scope));

        wbSsoHandler = new SsoHandler(context, wbAuth);
        wbSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // 从 Bundle 中解析 Token
                wbAccessToken = Oauth2AccessToken.parseAccessToken(values);
                Log.d("Oauth2AccessToken", ">>>>>>>>>>>onComplete");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Log.d("Oauth2AccessToken", ">>>>>>>>>>>onWeiboException");

            }

            @Override
            public void onCancel() {
                Log.d("Oauth2AccessToken", ">>>>>>>>>>>onCancel");
            }
        });
        return wbAccessToken;
    }
}
