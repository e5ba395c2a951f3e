// Stand-in for the AVOS cloud SDK, which is not served here: the store is in-process, so
// there is no server to connect to.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    // Nothing to set up: AVObject keeps every saved record in memory.
    public static void initialize(Context context, String appId, String appKey) {
    }
}
