/*
 * Used only as a started service. Each start command queues one download of APK_URL with
 * DownloadManager, with a notification during and after the download, and then stops the service.
 * START_NOT_STICKY keeps the system from recreating it after it is killed.
 */
package com.misalia.marauder.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * 下载新版本：交给系统的DownloadManager，然后结束服务
 */
public class UpdateService extends Service {

    public static final String APK_URL = "http://www.tracker-server.example:8080/marauder/marauder.apk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
        request.setTitle("Marauder");
        request.setDescription("正在下载新版本");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // stopSelf(startId) stops the service only if no later start has arrived; the download
        // itself carries on in DownloadManager.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
