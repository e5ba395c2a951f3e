// Stand-in for the WeChat SDK, which is not served here: logs what it is handed instead of calling WeChat.
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class IWXAPI {
    private SendMessageToWX.Req lastReq;

    /**
     * Accepts any app id and always returns true; the real SDK registers with an installed WeChat
     * client.
     */
    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        lastReq = req;
        WXMediaMessage m = lastReq.message;
        String what = m.mediaObject instanceof WXEmojiObject
                ? "emoji, " + ((WXEmojiObject) m.mediaObject).emojiData.length + " bytes"
                : "webpage " + ((WXWebpageObject) m.mediaObject).webpageUrl;
        Log.d("IWXAPI", "sendReq to " + (lastReq.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
                + ": " + what + ", title " + m.title
                + ", thumb " + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes");
        return true;
    }
}
