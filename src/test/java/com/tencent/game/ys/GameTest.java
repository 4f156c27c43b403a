package com.tencent.game.ys;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does, from the manifest's launcher into YSGame, and reads the logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected SplashActivity splash;
    protected ActivityController<YSGame> game;
    /** The memory the device has available; handleCrash takes less than 200 MB as a low-memory device. */
    protected long availMem = 2048L * 1024 * 1024;

    protected YSGame startGame() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availMem;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        game = Robolectric.buildActivity(YSGame.class, shadowOf(splash).getNextStartedActivity()).setup();
        return game.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** What reached the game's native side (the stand-in libYSGame logs each call). */
    protected static List<String> nativeCalls() {
        return logs(YSGame.S_LOGTAG);
    }

    protected static List<String> nativeCalls(String name) {
        return nativeCalls().stream().filter(call -> call.startsWith(name)).collect(Collectors.toList());
    }

    protected static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    /** Puts apps (WeChat, QQ) on the device. */
    protected static void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** The sign-in SDK's login record, with its tokens. */
    protected static LoginRet loginRecord() {
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        return ret;
    }

    protected static TokenRet token(int type) {
        return loginRecord().token.stream().filter(t -> t.type == type).findFirst().get();
    }
}
