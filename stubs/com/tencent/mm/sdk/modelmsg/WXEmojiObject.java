// Stand-in for the WeChat SDK, which is not served here: an emoji holding the image bytes.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public byte[] emojiData;

    public WXEmojiObject(byte[] emojiData) {
        this.emojiData = emojiData;
    }
}
