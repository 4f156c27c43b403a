/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here. */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void d(String... message) {
        Log.d("MSDK", String.join(" ", message));
    }

    public static void e(String message) {
        Log.e("MSDK", message);
    }
}
