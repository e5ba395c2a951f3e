/*
 * Three static senders share one shape: read the whole file with Util.readFromFile(path, 0, -1),
 * wrap it in the SDK request type, stamp the transaction, and hand it to the API object from
 * OpenAPIHelper. An IOException from reading is logged and returned as false. Otherwise the caller
 * gets the SDK's own result.
 */
package net.lannofen.iconman.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Shares an image to WeChat chats, WeChat Moments or Weibo; each returns what the SDK answers,
 * or false when the file cannot be read.
 */
public class MessageSender {
    private static final String TAG = "MessageSender";

    /** Sends the image to a WeChat chat as an emoji. */
    public static boolean SendToWeixin(Context context, String path) {
        try {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds, so two sends in the same
            // millisecond share an id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // A length of -1 reads the file to its end, so the full GIF or image bytes become the
            // emoji data.
            req.message = new WXMediaMessage(new WXEmojiObject(Util.readFromFile(path, 0, -1)));
            req.scene = SendMessageToWX.Req.WXSceneSession;
            return OpenAPIHelper.getWeixinApiInstance(context).sendReq(req);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path, e);
            return false;
        }
    }

    /** Shares the sticker page to WeChat Moments, the text as title and a 100x100 thumbnail. */
    public static boolean SendToPyq(Context context, String filePath, String url, String text) {
        try {
            byte[] data = Util.readFromFile(filePath, 0, -1);
            // The thumbnail is forced to 100x100 with filtering, so any aspect ratio is stretched
            // to a square.
            Bitmap thumb = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeByteArray(data, 0, data.length), 100, 100, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Moments gets a link to the url. The image travels only as the thumbnail, and the
            // same text is both title and description.
            WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
            msg.title = text;
            msg.description = text;
            msg.thumbData = out.toByteArray();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneTimeline posts to Moments. SendToWeixin uses WXSceneSession, which is a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            return OpenAPIHelper.getWeixinApiInstance(context).sendReq(req);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + filePath, e);
            return false;
        }
    }

    /** Posts the image on Weibo with the current sign-in token, which may be null. */
    public static boolean SendToWeibo(Activity activity, String path) {
        try {
            WeiboMultiMessage msg = new WeiboMultiMessage();
            msg.imageObject = new ImageObject();
            msg.imageObject.imageData = Util.readFromFile(path, 0, -1);
            SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.multiMessage = msg;
            // The token from OpenAPIHelper.getWeiboToken is passed as it comes, null included.
            return OpenAPIHelper.getWeiboApiInstance(activity)
                    .sendRequest(activity, req, OpenAPIHelper.getWeiboToken(activity));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path, e);
            return false;
        }
    }
}
