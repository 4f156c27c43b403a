package com.tencent.game.ys;

/**
 * The Java face of the game's native code: the bodies of these methods live in libYSGame.so,
 * which YSGame loads.
 */
public class NativeManager {
    public native void onLBSSucess(double lng, double lat, String nation, String province, String city);
    public native void onGameShare(int flag);
    public native void onAuthSucess(String openId, String wxAccessToken, String wxRefreshToken, String payToken, String pf, int platform);
    public native void onPaySuccess(int payChannel, int realSaveNum, int provideState);
    public native void onPayFailed(int resultCode);
    public native void onNativeCreate();
    public native void onNetworkLost();
    public native void nativeSetApplicationVersion(String name, int code);
    public native int fireBrowserEventMessage(int type, String url);
}
