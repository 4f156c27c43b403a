/* Stand-in for Tencent Midas (billing), which can't be had here; it never completes a payment. */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);
    void MidasPayNeedLogin();
}
