/*
 * Shows the upgrade download's notification under a single fixed id, so each update replaces the
 * one before. showBackground starts the bar at 0% and updateProgress redraws the ongoing bar.
 * showInstall swaps in a done icon with a tap that opens the package installer, and cancel removes
 * whichever of these is showing.
 */
package com.didichuxing.upgrade.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.util.FileUtil;

/**
 * The notification of a download that runs behind the dialog: progress, then a tap to install.
 */
public class DownloadManager {

    private static final int NOTIFICATION_ID = 0x75706772;
    private static final String CHANNEL_ID = "upgrade";
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void showBackground(Context context) {
        updateProgress(context, 0);
    }

    /**
     * progress is a percent of 100; for 42 the bar sits at 42 and the text gets "42%".
     */
    public void updateProgress(Context context, int progress) {
        notify(context, builder(context, android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.downloading_tips))
                .setContentText(context.getString(R.string.download_progress_tv, progress + "%"))
                .setProgress(100, progress, false)
                .setOngoing(true));
    }

    public void cancel(Context context) {
        manager(context).cancel(NOTIFICATION_ID);
    }

    public void showInstall(Context context, String apkPath) {
        PendingIntent install = PendingIntent.getActivity(context, 0, FileUtil.getInstallIntent(context, apkPath),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Not ongoing and auto-cancelled, so the user can swipe it away, and a tap both opens the
        // installer and clears it.
        notify(context, builder(context, android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.go_to_install))
                .setContentIntent(install)
                .setAutoCancel(true));
    }

    private NotificationCompat.Builder builder(Context context, int icon) {
        // Channels exist only from Android 8, and creating an existing channel again changes
        // nothing, so it is done on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.upgrade_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps repeated progress updates from sounding or vibrating again.
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(icon).setOnlyAlertOnce(true);
    }

    private void notify(Context context, NotificationCompat.Builder builder) {
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
