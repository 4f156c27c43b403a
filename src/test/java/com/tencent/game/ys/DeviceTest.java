/*
 * Robolectric tests of YSGame's static device helpers: location, the waiting dialog, the embedded
 * web view, screenshots, the assistant view, the wake lock, the Wi-Fi check, image conversion,
 * file copying and storage queries. Effects are checked through shadows and through the log lines
 * that record each call into the native side. Each test starts the game afresh through
 * GameTest.startGame, and idle() drains the main looper after calls whose work runs on the UI
 * thread.
 */
package com.tencent.game.ys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxWebViewHandler;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

public class DeviceTest extends GameTest {
    /**
     * The four signature bytes that open a PNG file; isPng compares only these, not the rest of
     * the image.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private YSGame activity;

    @Before
    public void start() {
        activity = startGame();
    }

    /**
     * Reads the whole file and copies out its first four bytes; a file shorter than four bytes
     * makes arraycopy throw instead of returning false.
     */
    private static boolean isPng(File file) throws Exception {
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(file.toPath()), 0, head, 0, 4);
        return java.util.Arrays.equals(PNG, head);
    }

    @Test
    public void locationFixReachesNativeAndStopsTheService() {
        // Permission is granted before the request so that the update registration can succeed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.93);
        fix.setLatitude(22.54);

        // The looper is idled after the request and again after the fix, so that work posted to
        // the main thread has run before the asserts.
        YSGame.getLBSInfo();
        idle();
        locations.simulateLocation(fix);
        idle();

        // The expected line gives longitude before latitude with six decimals; the three trailing
        // spaces separate three empty place names. The empty listener list shows the service was
        // stopped after its first fix.
        assertTrue(nativeCalls().contains("onLBSSucess 113.930000 22.540000   "));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // With GPS disabled, a second request finds no provider; the count of onLBSSucess lines
        // stays at one, so that failed request reaches no onLBSSucess call and registers no
        // listener.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        YSGame.getLBSInfo();
        idle();
        assertEquals(1, nativeCalls().stream().filter(c -> c.startsWith("onLBSSucess")).count());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void waitingDialogShowsAndGoes() {
        // A first argument of 1 shows a dialog whose content is a ProgressBar, and 0 dismisses
        // that same dialog, so the reference taken here is checked again afterwards.
        YSGame.ShowWaiting(1, "loading");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);

        YSGame.ShowWaiting(0, "");
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webViewFollowsTheGamesCalls() {
        // The handler holds one web view at a time: adding UID 8 while UID 7 is shown leaves mUID
        // at 7 and the first URL loaded, and every later call made with UID 8 is ignored.
        Cocos2dxWebViewHandler handler = new Cocos2dxWebViewHandler();
        // Argument order, as the layout asserts show: UID, left, top, width, height, then after an
        // unchecked value the content and a flag that is true for a URL and false for HTML.
        handler.javaAddWebView(7, 10, 20, 300, 200, 100, "http://example.com/", true);
        handler.javaAddWebView(8, 0, 0, 1, 1, 100, "http://other.example.com/", true);
        WebView view = Cocos2dxWebViewHandler.mWebView;
        ShadowWebView web = shadowOf(view);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertSame(Cocos2dxWebViewHandler.mLayout, view.getParent());
        assertEquals(7, Cocos2dxWebViewHandler.mUID);
        assertEquals("http://example.com/", web.getLastLoadedUrl());
        assertArrayEquals(new int[] {300, 200, 10, 20}, new int[] {place.width, place.height, place.leftMargin, place.topMargin});

        WebViewClient client = web.getWebViewClient();
        // A custom-scheme URL is intercepted without loading anything and reaches
        // fireBrowserEventMessage with type 1, whose result 1 is logged after the arrow; an http
        // URL is instead loaded into the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, "ysgame://buy/1"));
        assertEquals("http://example.com/", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/next"));
        assertEquals("http://example.com/next", web.getLastLoadedUrl());
        assertTrue(nativeCalls().contains("fireBrowserEventMessage 1 ysgame://buy/1 -> 1"));
        // Page start shows the waiting dialog and page finish dismisses it, each once the looper
        // has run.
        client.onPageStarted(view, "http://example.com/next", null);
        idle();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        client.onPageFinished(view, "http://example.com/next");
        idle();
        assertFalse(waiting.isShowing());

        handler.javaMoveWebView(8, 0, 0, 0, 0);
        handler.javaMoveWebView(7, 1, 2, 3, 4);
        // javaMoveWebView takes left, top, width and height in that order and sets the right and
        // bottom margins to zero; the UID 8 move before it changed nothing.
        assertArrayEquals(new int[] {3, 4, 1, 2, 0, 0}, new int[] {place.width, place.height, place.leftMargin, place.topMargin, place.rightMargin, place.bottomMargin});
        // History entries are pushed so the view has a page to go back to; the single reload
        // counted shows that the UID 8 refresh was dropped.
        web.pushEntryToHistory("http://example.com/");
        web.pushEntryToHistory("http://example.com/next");
        handler.javaGoBackWebView(7);
        handler.javaGoFrontWebView(7);
        handler.javaRefreshWebView(8);
        handler.javaRefreshWebView(7);
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {web.getGoBackInvocations(), web.getGoForwardInvocations(), web.getReloadInvocations()});
        handler.javaHideWebView(7);
        assertEquals(View.INVISIBLE, view.getVisibility());
        handler.javaShowWebView(8);
        assertEquals(View.INVISIBLE, view.getVisibility());
        handler.javaShowWebView(7);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Removal detaches the view from mLayout and destroys it.
        handler.javaRemoveWebView(7);
        assertNull(view.getParent());
        assertTrue(web.wasDestroyCalled());

        // With the flag false the content is loaded as HTML data, and a link followed inside that
        // view is also loaded through loadDataWithBaseURL, so its last data equals the URL itself.
        handler.javaAddWebView(9, 0, 0, 100, 100, 100, "<p>news</p>", false);
        WebView html = Cocos2dxWebViewHandler.mWebView;
        assertEquals("<p>news</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(html).getLastLoadDataWithBaseURL().data);
        handler.javaRemoveWebView(9);
    }

    @Test
    public void shootScreenWritesAPng() throws Exception {
        File shot = new File(activity.getFilesDir(), "shot.png");

        // Only the PNG signature of the written file is checked, not its size or pixels.
        YSGame.shootScreen(shot.getPath());

        assertTrue(isPng(shot));
    }

    @Test
    public void assistantWakeLockAndWifi() {
        // Setting the assistant twice must not break removal: after setAssistant(0) no view with
        // the tag is left in the decor view.
        YSGame.setAssistant(1);
        YSGame.setAssistant(1);
        View decor = activity.getWindow().getDecorView();
        assertNotNull(decor.findViewWithTag("Cocos2dxGameJoyAssistant"));
        YSGame.setAssistant(0);
        assertNull(decor.findViewWithTag("Cocos2dxGameJoyAssistant"));

        YSGame.enableLockScreen(1);
        // getLatestWakeLock returns the most recently created lock, which is the one
        // enableLockScreen(1) acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        YSGame.enableLockScreen(0);
        assertFalse(lock.isHeld());

        // isWIFI gives 0 until the connectivity shadow holds a connected TYPE_WIFI network, then
        // 1.
        assertEquals(0, YSGame.isWIFI());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, YSGame.isWIFI());
    }

    @Test
    public void filesAndStorage() throws Exception {
        File image = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // convertImg rewrites the file in place at the same path as PNG, keeping the 4-pixel width
        // of the JPEG it replaces.
        YSGame.convertImg(image.getPath());
        assertTrue(isPng(image));
        assertEquals(4, BitmapFactory.decodeFile(image.getPath()).getWidth());

        // getSDPath gives an empty string while external storage is not mounted, and the external
        // storage directory once it is.
        assertEquals("", YSGame.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        assertEquals(sd.toString(), YSGame.getSDPath());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), YSGame.getConfigDataPath());

        File copy = new File(activity.getFilesDir(), "copy.png");
        assertTrue(YSGame.copyFile(image.getPath(), copy.getPath()));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
        // A source that does not exist makes copyFile return false rather than throw.
        assertFalse(YSGame.copyFile(image.getPath() + ".missing", copy.getPath()));
        File apk = new File(activity.getFilesDir(), "game.apk");
        // fetchGamePackage returns 0 and writes a byte-for-byte copy of the installed APK found at
        // getApkPath.
        assertEquals(0, YSGame.fetchGamePackage(apk.getPath()));
        assertArrayEquals(Files.readAllBytes(new File(YSGame.getApkPath()).toPath()), Files.readAllBytes(apk.toPath()));

        // With 40960 available blocks getSDCardMem gives 40960 × BLOCK_SIZE / 1024 KB;
        // canAutoInstall gives 1 there and 0 with 40959 blocks, so 40960 sits exactly on its
        // threshold.
        ShadowStatFs.registerStats(sd, 100000, 40960, 40960);
        assertEquals(40960L * ShadowStatFs.BLOCK_SIZE / 1024, activity.getSDCardMem());
        assertEquals(1, YSGame.canAutoInstall());
        ShadowStatFs.registerStats(sd, 100000, 40959, 40959);
        assertEquals(0, YSGame.canAutoInstall());
    }
}
