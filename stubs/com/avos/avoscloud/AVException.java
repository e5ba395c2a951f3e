// Stand-in for the AVOS cloud SDK, which is not served here: the error a callback may get.
package com.avos.avoscloud;

public class AVException extends Exception {
}
