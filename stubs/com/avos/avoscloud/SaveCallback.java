// Stand-in for the AVOS cloud SDK, which is not served here: told when a save is done.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
