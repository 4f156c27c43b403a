/* Stand-in for Tencent APPay's callback types (billing); nothing here starts such a payment. */
package com.pay.api;

public interface IAPPayGameServiceCallBack {
    void PayGameServiceCallBack(APPayResponseInfo response);
    void PayGameNeedLogin();
}
