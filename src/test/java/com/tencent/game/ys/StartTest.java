/*
 * Robolectric tests that start the game through the shared test base and check what start-up, the
 * activity lifecycle, a lost network and a crash on a low-memory device lead to. They read this
 * from the strings that nativeCalls() and logs(tag) return, from files on disk and from the view
 * tree. Any test that changes process-wide state, such as the default uncaught exception handler,
 * puts it back afterwards.
 */
package com.tencent.game.ys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxWebViewHandler;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends GameTest {

    @Test
    public void firstRunClearsTheDownloadCacheAndCopiesTheAssets() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File stale = new File(files, "download/stale.bin");
        File cachedApk = new File(Environment.getExternalStorageDirectory(), "tencent/ys/ys_install_1.apk");
        stale.getParentFile().mkdirs();
        cachedApk.getParentFile().mkdirs();
        // Both files must exist before the game starts, so the later assertFalse checks can show
        // that start-up deleted them; since && stops at the first failed create, either failure
        // fails here.
        assertTrue(stale.createNewFile() && cachedApk.createNewFile());

        YSGame game = startGame();

        assertSame(game, YSGame.instance);
        assertTrue(nativeCalls().contains("nativeSetApplicationVersion 1.0 1"));
        // With the default available memory no onNativeCreate call is expected, while the
        // low-memory test below sets availMem to 100 MiB and expects one.
        assertFalse(nativeCalls().contains("onNativeCreate"));
        // WGPlatform.Initialized logs this exact text from the MsdkBaseInfo it is given, so the
        // two IDs must match what the game passes in.
        assertTrue(logs("WGPlatform").contains("Initialized qqAppId=YOUR_QQ_APP_ID wxAppId=YOUR_WX_APP_ID"));
        assertTrue(logs("APMidasPayAPI").contains("init"));
        assertFalse(stale.exists());
        assertFalse(cachedApk.exists());
        // File.length() is 0 for a missing file, so each asset fails if it was not copied or was
        // copied empty, and the path is the failure message.
        for (String copied : new String[] {"music/qmzz.fdp", "music/qmzz.fev", "music/qmzz_bank01.fsb",
                "music/qmzz_bank03.fsb", "gamecmoic.ogg", "logoeffect.ogg"}) {
            assertTrue(copied, new File(files, "download/" + copied).length() > 0);
        }
        assertTrue(new File(files, "share/share_icon.png").length() > 0);
        // The engine activity adds the GL surface view to the layout it hands the web view
        // handler, so that view is expected as the layout's first child.
        assertTrue(Cocos2dxWebViewHandler.mLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // XGPushManager.registerPush logs this line before it answers, and the line must be the
        // first one logged under that tag in the run.
        assertTrue(logs("XGPushManager").get(0).startsWith("registerPush token="));
    }

    @Test
    public void removeLogoActivityFinishesTheSplash() {
        startGame();
        // The splash is expected to stay open and registered as SplashActivity.instance until
        // removeLogoActivity is called.
        assertSame(splash, SplashActivity.instance);

        YSGame.removeLogoActivity();

        assertTrue(splash.isFinishing());
        assertNull(SplashActivity.instance);
    }

    @Test
    public void lifeCycleReachesTheAudioDeviceAndTheSignInSdk() {
        startGame();
        YSGame.setAssistant(1);
        assertTrue(logs("FMODAudioDevice").contains("start"));
        assertTrue(logs("WGPlatform").contains("onResume"));

        // The extra makes the Intent's toString read "(has extras)", which the handleCallback line
        // below matches; the Intent has no platform or open_id, so WGPlatform.handleCallback sends
        // no wakeup.
        game.newIntent(new Intent().putExtra("from", "test")).pause().stop().destroy();

        assertTrue(logs("WGPlatform").contains("handleCallback Intent { (has extras) }"));
        assertTrue(logs("WGPlatform").contains("onPause"));
        assertTrue(logs("FMODAudioDevice").contains("stop"));
        // The expected text keeps WGPlatform's spelling, onDestory.
        assertTrue(logs("WGPlatform").contains("onDestory"));
        // Cocos2dxGameJoyAssistant tags its button with this string, so after destroy no assistant
        // button may be left in the window.
        assertNull(game.get().getWindow().getDecorView().findViewWithTag("Cocos2dxGameJoyAssistant"));
    }

    @Test
    public void lostConnectivityReachesNative() {
        YSGame game = startGame();
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);

        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, none));
        // Robolectric queues the broadcast on the main looper, so idle() must run before the
        // native call can be checked.
        idle();

        assertTrue(nativeCalls().contains("onNetworkLost"));
    }

    @Test
    public void lowMemoryDeviceInstallsTheCrashHandlerThatRestartsTheGame() {
        // 100 * 1024 * 1024 = 104857600 bytes, or 100 MiB, of available memory; with this value
        // start-up is expected to call onNativeCreate and to install CrashHandler.
        availMem = 100L * 1024 * 1024;
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // A recording handler is installed first so the test can see that CrashHandler hands the
        // crash on to the handler it replaced; the finally block puts back the handler that was
        // there before.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            startGame();
            assertTrue(nativeCalls().contains("onNativeCreate"));
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertSame(CrashHandler.getInstance(), handler);

            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            // The restart is read back from the next alarm scheduled with AlarmManager: the Intent
            // saved in its PendingIntent must target YSGame.
            Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(YSGame.class.getName(), restart.getComponent().getClassName());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
