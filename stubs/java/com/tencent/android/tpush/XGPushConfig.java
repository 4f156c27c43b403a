/* Stand-in for Tencent XG push, which can't be had here. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    // the token registerPush made on this device, null before
    public static String getToken(Context context) {
        return context.getSharedPreferences("xgpush", Context.MODE_PRIVATE).getString("token", null);
    }
}
