package com.tencent.game.ys;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Installed by YSGame.handleCrash on low-memory devices: a crash is logged, the game is scheduled
 * to start again, and the crash goes on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(YSGame.S_LOGTAG, "crash in " + thread.getName(), ex);
        YSGame.restartApplication(3000);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public static class memInfo {
        // MemTotal of /proc/meminfo, in KB
        public static long getmem_TOTAL() {
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("MemTotal:")) {
                        return Long.parseLong(line.replaceAll("\\D", ""));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 0;
        }

        // the memory the system has available, in KB
        public static long getmem_UNUSED(Context context) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info.availMem / 1024;
        }
    }
}
