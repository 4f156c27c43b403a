package com.tencent.game.ys;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms YSGame sets: "kill" ends the game's process, any other info is posted as a
 * notification with the alarm's id.
 */
public class AlarmReceiver extends BroadcastReceiver {
    // apart from the game's own alarm ids 0..n-1
    public static final int YSGAME_KILL_ID = 10000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String info = intent.getStringExtra("info");
        if ("kill".equals(info)) {
            android.os.Process.killProcess(intent.getIntExtra("processid", 0));
            return;
        }
        int id = intent.getIntExtra("alarmid", 0);
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(info)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
