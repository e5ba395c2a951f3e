// Stand-in for the Weibo SDK, which is not served here: the image bytes of a post.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
