/* Stand-in for Tencent MSDK (sign-in and sharing), which can't be had here. */
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);
    void OnShareNotify(ShareRet ret);
    void OnWakeupNotify(WakeupRet ret);
    void OnRelationNotify(RelationRet ret);
    void OnLocationNotify(RelationRet ret);
    void OnLocationGotNotify(LocationRet ret);
    void OnFeedbackNotify(int flag, String desc);
    String OnCrashExtMessageNotify();
    void OnAddWXCardNotify(CardRet ret);
}
