/* Stand-in for Tencent XG push, which can't be had here: registration makes a token on this
   device and answers with it; tags and local messages are kept and logged. */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushManager";
    public static final ArrayList<String> tags = new ArrayList<>();
    public static final ArrayList<XGLocalMessage> localMessages = new ArrayList<>();

    /**
     * In XG the push service issues the token; here it is a random UUID kept in shared
     * preferences, and success is answered at once.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString();
            context.getSharedPreferences("xgpush", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        }
        Log.d(TAG, "registerPush token=" + token);
        callback.onSuccess(token, 0);
    }

    public static void registerPush(Context context, String account, String ticket, int ticketType, String qua, XGIOperateCallback callback) {
        Log.d(TAG, "registerPush account=" + account);
        registerPush(context, callback);
    }

    public static void setTag(Context context, String tag) {
        Log.d(TAG, "setTag " + tag);
        tags.add(tag);
    }

    public static void addLocalNotification(Context context, XGLocalMessage message) {
        Log.d(TAG, "addLocalNotification " + message);
        localMessages.add(message);
    }

    public static void clearLocalNotifications(Context context) {
        Log.d(TAG, "clearLocalNotifications " + localMessages.size());
        localMessages.clear();
    }
}
