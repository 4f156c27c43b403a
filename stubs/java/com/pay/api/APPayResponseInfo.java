/* Stand-in for Tencent APPay's callback types (billing); nothing here starts such a payment. */
package com.pay.api;

public class APPayResponseInfo {
    public int resultCode, payState, payChannel, realSaveNum, provideState;
}
