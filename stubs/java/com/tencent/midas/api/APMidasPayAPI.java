/* Stand-in for Tencent Midas (billing), which can't be had here: it answers unpaid. A request
   without open id or key needs a login, a goods request without product id or token url fails,
   and any other request ends as a payment not made. */
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void setEnv(String env) {
        Log.d(TAG, "setEnv " + env);
    }

    public static void setLogEnable(boolean enable) {
        Log.d(TAG, "setLogEnable " + enable);
    }

    public static String getMidasCoreVersion(Context context) {
        return "stand-in";
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        Log.d(TAG, "launchPay " + request);
        if (empty(request.openId) || empty(request.openKey)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        if (request instanceof APMidasGoodsRequest
                && empty(((APMidasGoodsRequest) request).prodcutId) && empty(((APMidasGoodsRequest) request).goodsTokenUrl)) {
            response.resultCode = -1;
            response.resultMsg = "no product id or goods token url";
        } else {
            response.resultCode = 2;
            response.payState = 1;
            response.resultMsg = "payment not made";
        }
        callBack.MidasPayCallBack(response);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
