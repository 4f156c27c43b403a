/*
 * Robolectric tests of sign-in and what follows it: login for platforms 1 and 2, the onAuthSucess
 * call handed to native code, push registration, token refresh and expiry handling in
 * updateAuthData, logout, install checks, wake-up with another account, shares and feedback. Each
 * test starts logged out, and a login succeeds only once the platform's package is installed, so
 * tests install before logging in. Results are read from the login record, its token list and log
 * lines.
 */
package com.tencent.game.ys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tencent.msdk.api.LoginRet;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends GameTest {
    private static final String WECHAT = "com.tencent.mm", QQ = "com.tencent.mobileqq";

    @Before
    public void start() {
        startGame();
        YSGame.onLogout();
    }

    @Test
    public void loginHandsTheAccountToNativeAndRegistersPush() {
        install(WECHAT, QQ);

        YSGame.onPlatformLogin(1);
        LoginRet wx = loginRecord();
        assertEquals(1, wx.platform);
        String access = token(3).value;
        // For platform 1 the fields are the open id, the type-3 access token, the type-5 refresh
        // token, the access token again as pay token, pf and platform 1.
        assertEquals("onAuthSucess " + wx.open_id + " " + access + " " + token(5).value + " " + access + " " + wx.pf + " 1", last(nativeCalls("onAuthSucess")));
        assertTrue(logs("XGPushManager").contains("registerPush account=" + wx.open_id + "_2"));
        assertTrue(logs("XGPushManager").contains("setTag 1.0"));

        YSGame.onPlatformLogin(2);
        LoginRet qq = loginRecord();
        assertEquals(2, qq.platform);
        // For platform 2 the access token is type 1, the refresh-token field is empty, which gives
        // the two spaces, and the pay token is type 2.
        assertEquals("onAuthSucess " + qq.open_id + " " + token(1).value + "  " + token(2).value + " " + qq.pf + " 2", last(nativeCalls("onAuthSucess")));
    }

    @Test
    public void loginWithoutTheAppFailsAndLogsOut() {
        // Without the platform's package installed, login ends in WGLogout with the record's
        // platform left at 0 and nothing sent to native code.
        YSGame.onPlatformLogin(1);

        assertTrue(nativeCalls("onAuthSucess").isEmpty());
        assertEquals("WGLogout", last(logs("WGPlatform")));
        assertEquals(0, loginRecord().platform);
    }

    @Test
    public void updateAuthDataFollowsTheLoginRecord() {
        install(WECHAT, QQ);
        long now = System.currentTimeMillis() / 1000;

        YSGame.onPlatformLogin(1);
        // With valid tokens updateAuthData still resends the login, so there are two onAuthSucess
        // calls.
        YSGame.updateAuthData();
        assertEquals(2, nativeCalls("onAuthSucess").size());

        // an expired WeChat access token is refreshed (2007) and the new one handed on (2005)
        String expired = token(3).value;
        // Expiration is in epoch seconds, so now - 1 marks the token as expired one second ago.
        token(3).expiration = now - 1;
        YSGame.updateAuthData();
        assertEquals(3, nativeCalls("onAuthSucess").size());
        assertNotEquals(expired, token(3).value);
        assertTrue(last(nativeCalls("onAuthSucess")).contains(" " + token(3).value + " "));

        // an expired QQ access token (1007) means a new QQ login
        YSGame.onPlatformLogin(2);
        String oldOpenId = loginRecord().open_id;
        token(1).expiration = now - 1;
        YSGame.updateAuthData();
        assertNotEquals(oldOpenId, loginRecord().open_id);
        assertTrue(last(nativeCalls("onAuthSucess")).startsWith("onAuthSucess " + loginRecord().open_id));

        // a QQ pay token that ends within two hours keeps the native side's login as it is
        int before = nativeCalls("onAuthSucess").size();
        // now + 3600 is one hour ahead, inside the two-hour window, so nothing is resent.
        token(2).expiration = now + 3600;
        YSGame.updateAuthData();
        assertEquals(before, nativeCalls("onAuthSucess").size());
    }

    @Test
    public void refreshTokensOnlyForTheirOwnPlatform() {
        install(WECHAT, QQ);

        YSGame.onPlatformLogin(2);
        String qqOpenId = loginRecord().open_id;
        // refreshWXToken does nothing under a platform-2 login, leaving one onAuthSucess call;
        // refreshQQToken logs in anew and adds the second.
        YSGame.refreshWXToken();
        assertEquals(1, nativeCalls("onAuthSucess").size());
        YSGame.refreshQQToken();
        assertNotEquals(qqOpenId, loginRecord().open_id);
        assertEquals(2, nativeCalls("onAuthSucess").size());

        YSGame.onPlatformLogin(1);
        String wxOpenId = loginRecord().open_id, access = token(3).value;
        YSGame.refreshQQToken();
        assertEquals(wxOpenId, loginRecord().open_id);
        YSGame.refreshWXToken();
        assertNotEquals(access, token(3).value);
        // Four calls in all: the two platform logins, the refreshQQToken under platform 2 and the
        // refreshWXToken under platform 1; refreshQQToken under platform 1 added none.
        assertEquals(4, nativeCalls("onAuthSucess").size());
    }

    @Test
    public void logoutInstalledPfAndChannel() {
        // IsInstalled_Android takes the platform number: 0 for platform 1 before its package is
        // installed, 1 after, and still 0 for platform 2.
        assertEquals(0, YSGame.IsInstalled_Android(1));
        install(WECHAT);
        assertEquals(1, YSGame.IsInstalled_Android(1));
        assertEquals(0, YSGame.IsInstalled_Android(2));
        // getPf joins android- to the channel id, here 10000.
        assertEquals(10000, YSGame.getChannelId());
        assertEquals("android-10000", YSGame.getPf());

        YSGame.onPlatformLogin(1);
        YSGame.onLogout();
        assertEquals(0, loginRecord().platform);
    }

    @Test
    public void wakeUpWithAnotherAccountShowsTheDialog() {
        install(WECHAT);
        YSGame.onPlatformLogin(1);

        // A wake-up intent with the logged-in account's open id shows no dialog; a different open
        // id for the same platform shows the alert.
        game.newIntent(new Intent().putExtra("platform", 1).putExtra("open_id", loginRecord().open_id));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        game.newIntent(new Intent().putExtra("platform", 1).putExtra("open_id", "ANOTHER"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前登录帐号不一致！", shadowOf(dialog).getMessage());
    }

    @Test
    public void sharesEndInOnGameShare() throws Exception {
        install(QQ);
        File photo = new File(YSGame.instance.getFilesDir(), "shot.png");
        assertTrue(photo.createNewFile());

        // Expected native results in order: SendQQ_ANDROID 0, the photo share 0, the missing photo
        // -1, SendToWeChat_ANDROID before its package is installed 2000, and the photo share after
        // installing it 0.
        YSGame.SendQQ_ANDROID(0, "title", "desc", "http://example.com", "http://example.com/i.png", 25);
        YSGame.SendQQWithPhoto_ANDROID(1, photo.getPath());
        YSGame.SendQQWithPhoto_ANDROID(1, photo.getPath() + ".missing");
        YSGame.SendToWeChat_ANDROID(0, "title", "desc", "ext", "action", new byte[4], 4);
        install(WECHAT);
        YSGame.SendToWeChatWithPhoto_ANDROID(1, "MSG_INVITE", new byte[4], 4);

        assertEquals(List.of("onGameShare 0", "onGameShare 0", "onGameShare -1", "onGameShare 2000", "onGameShare 0"), nativeCalls("onGameShare"));
        // Scene 1 gives QQScene_QZone for the photo share and WechatScene_Timeline for the other
        // photo share, whose image length of 4 is logged.
        assertTrue(logs("WGPlatform").contains("WGSendToQQWithPhoto QQScene_QZone " + photo.getPath()));
        assertTrue(logs("WGPlatform").contains("WGSendToWeixinWithPhoto WechatScene_Timeline MSG_INVITE 4"));
    }

    @Test
    public void feedbackIsSentUnlessEmpty() {
        YSGame.onUserFeedBack("the map is too dark");
        // Both messages are logged under the tag with its trailing space, the first with true and
        // the empty one with false, so an empty message is not sent.
        YSGame.onUserFeedBack("");

        assertEquals(List.of("返回的参数 true内容the map is too dark", "返回的参数 false内容"), logs("onUserFeedBack "));
    }
}
