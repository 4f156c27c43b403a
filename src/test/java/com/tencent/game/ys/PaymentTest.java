/*
 * Robolectric tests of the game's payment entry points and result callbacks. Each launch is read
 * back from the last APMidasPayAPI log line, a space-separated list of key=value fields, and the
 * game's reaction from the last native call and toast. A login through onPlatformLogin comes first
 * to supply the open id and tokens the requests must carry, and both platform packages are
 * installed before each test so that login can succeed.
 */
package com.tencent.game.ys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pay.api.APPayResponseInfo;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.msdk.api.LoginRet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends GameTest {
    private YSGame activity;
    private LoginRet login;

    @Before
    public void startAndInstall() {
        activity = startGame();
        install("com.tencent.mm", "com.tencent.mobileqq");
    }

    private void logIn(int platform) {
        YSGame.onPlatformLogin(platform);
        // The login record is reread after each login because needLoginHandlersLogInAgain compares
        // open ids across logins.
        login = loginRecord();
    }

    /** The request the billing stand-in was last handed, after the handler has run. */
    private static String lastRequest() {
        idle();
        // The trailing space lets assertFills match the last field with the same
        // space-on-both-sides pattern as every other field.
        return last(logs("APMidasPayAPI")) + " ";
    }

    private void assertFills(String request, String... values) {
        for (String value : values) {
            // Surrounding the value with spaces stops a key from matching a longer key that ends
            // the same way, and makes an empty value such as saveValue= match only a field with
            // nothing after the equals sign.
            assertTrue(request + " lacks " + value, request.contains(" " + value + " "));
        }
    }

    @Test
    public void gamePaymentsFillTheirRequestFromTheWeChatLogin() {
        logIn(1);
        // Fields every currency request from a platform-1 login must carry: openKey is the type-3
        // token, and resId is the id of the sample_yuanbao drawable.
        String common[] = {"openId=" + login.open_id, "openKey=" + token(3).value, "sessionId=hy_gameid", "sessionType=wc_actoken", "pfKey=pfKey", "acctType=common", "resId=" + R.drawable.sample_yuanbao};

        YSGame.onMidasPay(7, "pf-pay", 60);
        String request = lastRequest();
        assertTrue(request.startsWith("launchPay APMidasGameRequest "));
        assertFills(request, common);
        // onMidasPay leaves saveValue empty although 60 was passed, while onLaunchWXPay puts its
        // 30 there.
        assertFills(request, "zoneId=7", "pf=pf-pay", "saveValue=");
        // Each launch here ends with result 2, which the game forwards as onPayFailed 2 with the
        // cancel toast.
        assertEquals("onPayFailed 2", last(nativeCalls()));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        YSGame.onLaunchWXPay(8, "pf-wx", "http://discount", 30, 1);
        request = lastRequest();
        assertFills(request, common);
        assertFills(request, "zoneId=8", "pf=pf-wx", "saveValue=30");
        assertEquals("onPayFailed 2", last(nativeCalls()));
    }

    @Test
    public void goodsRequestsNameTheProductOrTheToken() {
        logIn(2);
        // Product ids for goods 2001, 2002 and 2003, matched to 2001 + i by the loop index.
        String[] products = {"GD2015020315474602464840", "GD2015020315482802283926", "GD2015020315485602562922"};
        for (int i = 0; i < 3; i++) {
            YSGame.onMidasGoods(5, "pf-goods", "card", 2001 + i);
            String request = lastRequest();
            assertTrue(request.startsWith("launchPay APMidasGoodsRequest "));
            // A platform-2 login gives token type 2, the type-2 token as openKey, session type
            // kp_actoken and a fixed amount.
            assertFills(request, "prodcutId=" + products[i], "tokenType=2", "openId=" + login.open_id, "openKey=" + token(2).value,
                    "sessionId=openid", "sessionType=kp_actoken", "zoneId=5", "pf=pf-goods", "isCanChange=false");
            assertEquals("onPayFailed 2", last(nativeCalls()));
        }

        // a product the game doesn't know gives a request with neither product nor token
        YSGame.onMidasGoods(5, "pf-goods", "card", 2999);
        // For the unknown goods 2999 the request has a null product id and an empty token URL, and
        // the launch ends as a failure, onPayFailed -1 with the failure toast, instead of a
        // cancel.
        assertFills(lastRequest(), "prodcutId=null", "goodsTokenUrl=");
        assertEquals("onPayFailed -1", last(nativeCalls()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // onServerGoods supplies a token URL in place of a product, marked with token type 1.
        YSGame.onServerGoods(6, "pf-server", "goods-token");
        assertFills(lastRequest(), "goodsTokenUrl=goods-token", "tokenType=1", "zoneId=6", "pf=pf-server");
        assertEquals("onPayFailed 2", last(nativeCalls()));
    }

    @Test
    public void monthCardIsASubscription() {
        logIn(1);

        // The subscription's productId joins the service code to 1001 with a hyphen, and saveValue
        // is fixed at 1 with no change of amount allowed.
        YSGame.onMidasMonth(3, "pf-month", "月卡", 3001);

        String request = lastRequest();
        assertTrue(request.startsWith("launchPay APMidasSubscribeRequest "));
        assertFills(request, "serviceCode=3001", "serviceName=月卡", "productId=3001-1001", "saveValue=1",
                "isCanChange=false", "openId=" + login.open_id, "zoneId=3", "pf=pf-month");
        assertEquals("onPayFailed 2", last(nativeCalls()));
    }

    @Test
    public void resultHandlersTellPaidCancelledAndFailedApart() {
        // Each row is {resultCode, payState}: {0,0} is paid, {2,0} cancelled and {-1,2} failed.
        // All three callbacks take the same table, so each must map the same codes to the same
        // native call and toast; paid with channel 1 and 60 saved gives onPaySuccess 1 60 0.
        int[][] results = {{0, 0}, {2, 0}, {-1, 2}};
        String[] toasts = {"支付成功", "支付取消", "支付失败"};
        String[] calls = {"onPaySuccess 1 60 0", "onPayFailed 2", "onPayFailed -1"};
        for (int handler = 0; handler < 3; handler++) {
            for (int i = 0; i < 3; i++) {
                APMidasResponse midas = new APMidasResponse();
                APPayResponseInfo appay = new APPayResponseInfo();
                midas.resultCode = appay.resultCode = results[i][0];
                midas.payState = appay.payState = results[i][1];
                midas.payChannel = appay.payChannel = 1;
                midas.realSaveNum = appay.realSaveNum = 60;
                if (handler == 0) {
                    activity.MidasPayCallBack(midas);
                } else if (handler == 1) {
                    activity.PayGameServiceCallBack(appay);
                } else {
                    activity.PayOpenServiceCallBack(appay);
                }
                assertEquals(calls[i], last(nativeCalls()));
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void needLoginHandlersLogInAgain() {
        logIn(1);
        // Each need-login handler must show the same toast and leave the game so that the next
        // login gives a different open id.
        Runnable[] handlers = {activity::MidasPayNeedLogin, activity::PayGameNeedLogin, activity::PayOpenServiceNeedLogin};
        for (Runnable handler : handlers) {
            String before = login.open_id;
            handler.run();
            logIn(1);
            assertEquals("登录票据过期，请重新登录", ShadowToast.getTextOfLatestToast());
            assertNotEquals(before, login.open_id);
        }
    }
}
