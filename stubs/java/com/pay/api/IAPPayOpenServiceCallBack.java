/* Stand-in for Tencent APPay's callback types (billing); nothing here starts such a payment. */
package com.pay.api;

public interface IAPPayOpenServiceCallBack {
    void PayOpenServiceCallBack(APPayResponseInfo response);
    void PayOpenServiceNeedLogin();
}
