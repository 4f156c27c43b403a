package com.tencent.game.ys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends GameTest {
    private static final String WECHAT = "com.tencent.mm", QQ = "com.tencent.mobileqq";
    private YSGame activity;

    @Before
    public void start() {
        activity = startGame();
        YSGame.onLogout();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static LoginRet record() {
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        return ret;
    }

    private static String token(LoginRet ret, int type) {
        return ret.token.stream().filter(t -> t.type == type).findFirst().get().value;
    }

    private static TokenRet tokenRet(int type) {
        return record().token.stream().filter(t -> t.type == type).findFirst().get();
    }

    private static List<String> calls(String prefix) {
        return nativeCalls().stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    private static String lastAuth() {
        List<String> auths = calls("onAuthSucess");
        return auths.get(auths.size() - 1);
    }

    @Test
    public void loginHandsTheAccountToNativeAndRegistersPush() {
        install(WECHAT);
        install(QQ);

        YSGame.onPlatformLogin(1);
        LoginRet wx = record();
        assertEquals(1, wx.platform);
        String access = token(wx, 3);
        assertEquals("onAuthSucess " + wx.open_id + " " + access + " " + token(wx, 5) + " " + access + " " + wx.pf + " 1", lastAuth());
        assertTrue(logs("XGPushManager").contains("registerPush account=" + wx.open_id + "_2"));
        assertTrue(logs("XGPushManager").contains("setTag 1.0"));

        YSGame.onPlatformLogin(2);
        LoginRet qq = record();
        assertEquals(2, qq.platform);
        assertEquals("onAuthSucess " + qq.open_id + " " + token(qq, 1) + "  " + token(qq, 2) + " " + qq.pf + " 2", lastAuth());
    }

    @Test
    public void loginWithoutTheAppFailsAndLogsOut() {
        YSGame.onPlatformLogin(1);

        assertTrue(calls("onAuthSucess").isEmpty());
        List<String> sdk = logs("WGPlatform");
        assertEquals("WGLogout", sdk.get(sdk.size() - 1));
        assertEquals(0, record().platform);
    }

    @Test
    public void updateAuthDataFollowsTheLoginRecord() {
        install(WECHAT);
        install(QQ);
        long now = System.currentTimeMillis() / 1000;

        YSGame.onPlatformLogin(1);
        YSGame.updateAuthData();
        assertEquals(2, calls("onAuthSucess").size());

        // an expired WeChat access token is refreshed (2007) and the new one handed on (2005)
        String expired = tokenRet(3).value;
        tokenRet(3).expiration = now - 1;
        YSGame.updateAuthData();
        assertEquals(3, calls("onAuthSucess").size());
        assertNotEquals(expired, tokenRet(3).value);
        assertTrue(lastAuth().contains(" " + tokenRet(3).value + " "));

        // an expired QQ access token (1007) means a new QQ login
        YSGame.onPlatformLogin(2);
        String oldOpenId = record().open_id;
        tokenRet(1).expiration = now - 1;
        YSGame.updateAuthData();
        assertNotEquals(oldOpenId, record().open_id);
        assertTrue(lastAuth().startsWith("onAuthSucess " + record().open_id));

        // a QQ pay token that ends within two hours keeps the native side's login as it is
        int before = calls("onAuthSucess").size();
        tokenRet(2).expiration = now + 3600;
        YSGame.updateAuthData();
        assertEquals(before, calls("onAuthSucess").size());
    }

    @Test
    public void refreshTokensOnlyForTheirOwnPlatform() {
        install(WECHAT);
        install(QQ);

        YSGame.onPlatformLogin(2);
        String qqOpenId = record().open_id;
        YSGame.refreshWXToken();
        assertEquals(1, calls("onAuthSucess").size());
        YSGame.refreshQQToken();
        assertNotEquals(qqOpenId, record().open_id);
        assertEquals(2, calls("onAuthSucess").size());

        YSGame.onPlatformLogin(1);
        String wxOpenId = record().open_id, access = tokenRet(3).value;
        YSGame.refreshQQToken();
        assertEquals(wxOpenId, record().open_id);
        YSGame.refreshWXToken();
        assertNotEquals(access, tokenRet(3).value);
        assertEquals(4, calls("onAuthSucess").size());
    }

    @Test
    public void logoutInstalledPfAndChannel() {
        assertEquals(0, YSGame.IsInstalled_Android(1));
        install(WECHAT);
        assertEquals(1, YSGame.IsInstalled_Android(1));
        assertEquals(0, YSGame.IsInstalled_Android(2));
        assertEquals(10000, YSGame.getChannelId());
        assertEquals("android-10000", YSGame.getPf());

        YSGame.onPlatformLogin(1);
        YSGame.onLogout();
        assertEquals(0, record().platform);
    }

    @Test
    public void wakeUpWithAnotherAccountShowsTheDialog() {
        install(WECHAT);
        YSGame.onPlatformLogin(1);

        game.newIntent(new Intent().putExtra("platform", 1).putExtra("open_id", record().open_id));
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
        File photo = new File(activity.getFilesDir(), "shot.png");
        assertTrue(photo.createNewFile());

        YSGame.SendQQ_ANDROID(0, "title", "desc", "http://example.com", "http://example.com/i.png", 25);
        YSGame.SendQQWithPhoto_ANDROID(1, photo.getPath());
        YSGame.SendQQWithPhoto_ANDROID(1, photo.getPath() + ".missing");
        YSGame.SendToWeChat_ANDROID(0, "title", "desc", "ext", "action", new byte[4], 4);
        install(WECHAT);
        YSGame.SendToWeChatWithPhoto_ANDROID(1, "MSG_INVITE", new byte[4], 4);

        assertEquals(List.of("onGameShare 0", "onGameShare 0", "onGameShare -1", "onGameShare 2000", "onGameShare 0"), calls("onGameShare"));
        assertTrue(logs("WGPlatform").contains("WGSendToQQWithPhoto QQScene_QZone " + photo.getPath()));
        assertTrue(logs("WGPlatform").contains("WGSendToWeixinWithPhoto WechatScene_Timeline MSG_INVITE 4"));
    }

    @Test
    public void feedbackIsSentUnlessEmpty() {
        YSGame.onUserFeedBack("the map is too dark");
        YSGame.onUserFeedBack("");

        assertEquals(List.of("返回的参数 true内容the map is too dark", "返回的参数 false内容"), logs("onUserFeedBack "));
    }
}
