/* Stand-in for Tencent Midas (billing), which can't be had here; it never completes a payment. */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode, realSaveNum, payChannel, payState, provideState;
    public String resultMsg = "";
}
