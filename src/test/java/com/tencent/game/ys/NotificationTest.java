/*
 * Robolectric tests of the game's scheduling calls: onGameNotify, clearGame, ClearNotifications,
 * registerPush, restartApplication, reStartGame and launchInstall. Alarms are fired by sending
 * their PendingIntent, so AlarmReceiver runs as it would on a device. Results are read from the
 * alarm and notification shadows, from XGPushManager's static collections and from its log lines.
 */
package com.tencent.game.ys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

public class NotificationTest extends GameTest {
    private YSGame activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        activity = startGame();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the next alarm as Android does when its time comes. */
    private ShadowAlarmManager.ScheduledAlarm fireNextAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        idle();
        return alarm;
    }

    @Test
    public void gameNotifyWithinAWeekIsAnAlarmThatPostsTheNotification() throws Exception {
        // The delay is in seconds: 60 becomes a trigger at now + 60000 ms on the elapsed-realtime
        // clock, read here before the call.
        long now = SystemClock.elapsedRealtime();
        YSGame.onGameNotify(3, 60, "troops are ready");

        ShadowAlarmManager.ScheduledAlarm alarm = fireNextAlarm();

        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);
        // The first argument of onGameNotify becomes the notification id; the title is the app's
        // label and the content intent opens SplashActivity, as AlarmReceiver builds them.
        Notification posted = notifications.getNotification(3);
        assertEquals("战争总动员", shadowOf(posted).getContentTitle());
        assertEquals("troops are ready", shadowOf(posted).getContentText());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void gameNotifyBeyondAWeekIsALocalPushMessage() {
        // Eight days is past the one-week limit, so no alarm is set and the text goes to
        // XGPushManager as a local notification, its time formatted as yyyyMMdd HH:mm with the app
        // label prefixed.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 8 * 86400);

        YSGame.onGameNotify(4, 8 * 86400, "come back");

        assertNull(alarms.getNextScheduledAlarm());
        String expected = String.format("addLocalNotification %d%02d%02d %02d:%02d 战争总动员: come back", at.get(Calendar.YEAR),
                at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        assertTrue(logs("XGPushManager").contains(expected));
    }

    @Test
    public void clearNotificationsCancelsAlarmsNotificationsAndLocalMessages() throws Exception {
        // The setup leaves one of each kind of pending item: a posted notification (id 0), a
        // pending alarm (id 1), a local message (id 9) and the kill alarm from clearGame;
        // ClearNotifications(2) must remove them all.
        YSGame.onGameNotify(0, 10, "first");
        fireNextAlarm();
        YSGame.onGameNotify(1, 20, "second");
        YSGame.onGameNotify(9, 8 * 86400, "later");
        YSGame.clearGame();

        YSGame.ClearNotifications(2);

        assertNull(alarms.getNextScheduledAlarm());
        assertNull(notifications.getNotification(0));
        assertTrue(XGPushManager.localMessages.isEmpty());
    }

    @Test
    public void clearGameKillsTheProcessThreeMinutesOn() throws Exception {
        long now = SystemClock.elapsedRealtime();
        // clearGame schedules a kill alarm 180000 ms, three minutes, ahead; firing it makes
        // AlarmReceiver kill the process id carried in its intent, here the test's own.
        YSGame.clearGame();

        ShadowAlarmManager.ScheduledAlarm alarm = fireNextAlarm();

        assertEquals(now + 180000, alarm.triggerAtTime);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void registerPushTagsTheAccountAndVersion() {
        // The first XGPushManager log line, written at game start, carries the device token that
        // getDeviceToken must return; registerPush then suffixes the account with _2 and tags both
        // it and version 1.0.
        List<String> started = logs("XGPushManager");
        String token = started.get(0).substring("registerPush token=".length());

        YSGame.registerPush("player");

        assertTrue(logs("XGPushManager").contains("registerPush account=player_2"));
        assertTrue(XGPushManager.tags.containsAll(List.of("player_2", "1.0")));
        assertEquals(token, YSGame.getDeviceToken());
    }

    @Test
    public void restartReloginAndInstall() {
        // restartApplication uses an RTC alarm on wall-clock time; the >= allows for time passing
        // between reading now and scheduling.
        long now = System.currentTimeMillis();
        YSGame.restartApplication(5000);
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, restart.type);
        assertTrue(restart.triggerAtTime >= now + 5000);
        assertEquals(YSGame.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        // reStartGame starts an activity for the relogin URI, which the manifest resolves to
        // SplashActivity, and finishes YSGame.
        YSGame.reStartGame();
        Intent relogin = shadowOf(activity).getNextStartedActivity();
        assertEquals("tencentysgame://relogin_ysgame", relogin.getDataString());
        assertEquals(SplashActivity.class.getName(), activity.getPackageManager().resolveActivity(relogin, 0).activityInfo.name);
        assertTrue(activity.isFinishing());

        // launchInstall turns the path into a file URI with the package-archive MIME type.
        YSGame.launchInstall("/sdcard/ys.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///sdcard/ys.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
