/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here: a plain local sign-in
   that keeps one login record with a generated open id and tokens, and answers the observer. */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class WGPlatform {
    private static final String TAG = "WGPlatform";
    private static Activity activity;
    private static WGPlatformObserver observer;
    private static LoginRet record;

    public static void Initialized(Activity a, MsdkBaseInfo info) {
        Log.d(TAG, "Initialized qqAppId=" + info.qqAppId + " wxAppId=" + info.wxAppId);
        activity = a;
    }

    public static void WGSetObserver(WGPlatformObserver o) {
        observer = o;
    }

    public static void handleCallback(Intent intent) {
        Log.d(TAG, "handleCallback " + intent);
        if (intent != null && intent.hasExtra("platform") && intent.hasExtra("open_id")) {
            WakeupRet ret = new WakeupRet();
            ret.platform = intent.getIntExtra("platform", 0);
            ret.open_id = intent.getStringExtra("open_id");
            observer.OnWakeupNotify(ret);
        }
    }

    /**
     * Here login finishes at once with a generated open id and tokens and opens no QQ or WeChat
     * app; in MSDK, sign-in is handed to that platform's app.
     */
    public static void WGLogin(EPlatform platform) {
        Log.d(TAG, "WGLogin " + platform);
        LoginRet ret = new LoginRet();
        ret.platform = platform.val();
        ret.flag = missingAppFlag(platform);
        if (ret.flag == 0) {
            long now = System.currentTimeMillis() / 1000;
            boolean qq = platform == EPlatform.ePlatform_QQ;
            ret.open_id = newToken();
            ret.pf = WGGetPf(qq ? "-qq" : "-wx");
            ret.pf_key = newToken();
            ret.token.add(new TokenRet(qq ? 1 : 3, newToken(), now + (qq ? 90 * 86400 : 7200)));
            ret.token.add(new TokenRet(qq ? 2 : 5, newToken(), now + (qq ? 6 : 30) * 86400));
            record = ret;
        } else {
            ret.desc = platform + " is not installed";
        }
        observer.OnLoginNotify(ret);
    }

    public static int WGGetLoginRecord(LoginRet ret) {
        if (record == null) {
            ret.platform = 0;
            return 0;
        }
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.desc = record.desc;
        ret.flag = 0;
        ret.token = new ArrayList<>(record.token);
        long now = System.currentTimeMillis() / 1000;
        for (TokenRet t : record.token) {
            if (t.expiration < now && (t.type == 1 || t.type == 3)) {
                ret.flag = t.type == 3 ? 2007 : 1007;
            }
        }
        return ret.platform;
    }

    public static void WGLogout() {
        Log.d(TAG, "WGLogout");
        record = null;
    }

    public static void WGRefreshWXToken() {
        Log.d(TAG, "WGRefreshWXToken");
        if (record == null || record.platform != EPlatform.ePlatform_Weixin.val()) {
            return;
        }
        for (TokenRet t : record.token) {
            if (t.type == 3) {
                t.value = newToken();
                t.expiration = System.currentTimeMillis() / 1000 + 7200;
            }
        }
        LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        ret.flag = 2005;
        observer.OnLoginNotify(ret);
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform == EPlatform.ePlatform_Weixin ? "com.tencent.mm" : "com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String WGGetPf(String gameCustomInfo) {
        return "android-" + WGGetChannelId() + gameCustomInfo;
    }

    public static String WGGetChannelId() {
        try {
            return String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("CHANNEL_ID"));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean WGFeedback(String game, String body) {
        Log.d(TAG, "WGFeedback " + game + ": " + body);
        return body != null && !body.isEmpty();
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen) {
        share(EPlatform.ePlatform_QQ, "WGSendToQQ " + scene + " " + title + " " + desc + " " + url + " " + imgUrl, true);
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        share(EPlatform.ePlatform_QQ, "WGSendToQQWithPhoto " + scene + " " + imgFilePath, new File(imgFilePath).exists());
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt) {
        share(EPlatform.ePlatform_Weixin, "WGSendToWeixin " + title + " " + desc + " " + mediaTagName + " " + thumbImgDataLen, true);
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData, int imgDataLen) {
        share(EPlatform.ePlatform_Weixin, "WGSendToWeixinWithPhoto " + scene + " " + mediaTagName + " " + imgDataLen, true);
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onDestory(Activity a) {
        Log.d(TAG, "onDestory");
    }

    /**
     * Sharing here only logs and reports success once the app is installed and, for a photo, the
     * file exists; nothing is sent, unlike MSDK, which opens the platform's app to share.
     */
    private static void share(EPlatform platform, String what, boolean photoFound) {
        Log.d(TAG, what);
        ShareRet ret = new ShareRet();
        ret.platform = platform.val();
        ret.flag = missingAppFlag(platform);
        if (ret.flag == 0 && !photoFound) {
            ret.flag = -1;
            ret.desc = "no such photo file";
        }
        observer.OnShareNotify(ret);
    }

    // 0 when the platform's app is installed, else its "not installed" flag
    private static int missingAppFlag(EPlatform platform) {
        if (WGIsPlatformInstalled(platform)) {
            return 0;
        }
        return platform == EPlatform.ePlatform_Weixin ? 2000 : 1004;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
