// Stand-in for the AVOS cloud SDK, which is not served here: there is no sign-in, so no user.
package com.avos.avoscloud;

public class AVUser extends AVObject {
    private AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return null;
    }
}
