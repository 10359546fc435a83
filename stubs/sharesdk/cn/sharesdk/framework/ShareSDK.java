// Stand-in for ShareSDK (a sharing service, not served by the registries): nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
