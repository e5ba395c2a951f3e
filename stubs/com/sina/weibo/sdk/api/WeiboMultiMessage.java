// Stand-in for the Weibo SDK, which is not served here: a Weibo post holding an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
