// Stand-in for the ShareSDK share service (not served by any registry): nothing to set up,
// OnekeyShare hands sharing to Android's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
