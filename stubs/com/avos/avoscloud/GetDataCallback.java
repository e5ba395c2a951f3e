// Stand-in for the AVOS cloud SDK, which is not served here: gets a file's bytes.
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
