// Stand-in for the AVOS cloud SDK, which is not served here: this device's installation record.
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    private static AVInstallation current;

    private AVInstallation() {
        super("_Installation");
    }

    public static AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }
}
