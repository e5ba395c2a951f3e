// Stand-in for the Weibo SDK, which is not served here: the SDK's error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
