/*
 * Wraps this device's trace client from the tracking SDK, along with the state other classes read:
 * the entity name, the paged history request and the walking flag. The constructor derives the
 * entity name first, because the trace and the history request are built for it. It then starts
 * the trace service at once. baidu_start later turns on gathering, and starts the service again
 * only when StatusManage.isTraceStrated is false. setTimer runs a repeating position query on the
 * main looper. Replies to every call go to the three listener objects held here, which all calls
 * share.
 */
package com.misalia.marauder.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.misalia.marauder.listener.MyEntityListener;
import com.misalia.marauder.listener.MyTraceListener;
import com.misalia.marauder.listener.MyTrackListener;
import com.misalia.marauder.model.StatusManage;

import java.util.UUID;

/**
 * 鹰眼轨迹服务：本设备的轨迹客户端及其状态
 */
public class BaiduUtil {

    public String baidu_entityName;
    public String baidu_entityAlias;
    public boolean baidu_staicline = false;
    /**
     * Copied into the request only in the constructor, so a later change has no effect until it is
     * passed to setPageIndex again.
     */
    public int baidu_pageIndex = 1;
    public HistoryTrackRequest baidu_historyTrackRequest;
    public boolean isWalking = false;

    private LBSTraceClient baidu_traceClient;
    private Trace baidu_trace;
    private MyTraceListener baidu_traceListener = new MyTraceListener();
    private MyTrackListener baidu_trackListener = new MyTrackListener();
    private MyEntityListener baidu_entityListener = new MyEntityListener();
    /**
     * Bound to the main looper, so the timer task runs on the UI thread whichever thread calls
     * setTimer.
     */
    private Handler baidu_handler = new Handler(Looper.getMainLooper());
    /**
     * The task now scheduled, kept so that the next setTimer can cancel it; null when none runs.
     */
    private Runnable baidu_locTask = null;

    public BaiduUtil(Context context) {
        baidu_entityName = getDeviceId(context);
        baidu_traceClient = new LBSTraceClient(context);
        baidu_trace = new Trace(baidu_entityName);
        baidu_historyTrackRequest = new HistoryTrackRequest(baidu_entityName);
        // 每页5000个点
        baidu_historyTrackRequest.setPageSize(5000);
        baidu_historyTrackRequest.setPageIndex(baidu_pageIndex);
        baidu_traceClient.startTrace(baidu_trace, baidu_traceListener);
    }

    /**
     * 设备IMEI；读不到时（未授权或无此号）用本机保存的编号
     */
    private static String getDeviceId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Also covers a missing permission, since the SecurityException above leaves id null; an
        // empty id counts as none.
        if (id == null || id.equals("")) {
            SharedPreferences pref = context.getSharedPreferences("marauder", Context.MODE_PRIVATE);
            id = pref.getString("entity_name", null);
            if (id == null) {
                // 32 hex digits, saved so that later runs keep the same entity name even without
                // the phone permission.
                id = UUID.randomUUID().toString().replace("-", "");
                pref.edit().putString("entity_name", id).apply();
            }
        }
        return id;
    }

    /**
     * 开启采集，轨迹服务未开启时先开启服务
     */
    public void baidu_start() {
        // Checks and sets isProcessing in one step, so while it stays true any further call
        // returns without touching the client.
        if (!StatusManage.isProcessing.compareAndSet(false, true)) {
            return;
        }
        if (!StatusManage.isTraceStrated) {
            baidu_traceClient.startTrace(baidu_trace, baidu_traceListener);
        }
        baidu_traceClient.startGather(baidu_traceListener);
    }

    public void restart_trace() {
        baidu_traceClient.stopTrace(baidu_trace, baidu_traceListener);
        baidu_traceClient.startTrace(baidu_trace, baidu_traceListener);
    }

    public void getHistoryTrack() {
        baidu_traceClient.queryHistoryTrack(baidu_historyTrackRequest, baidu_trackListener);
    }

    /**
     * 每period秒查询一次本设备位置：采集中取实时定位，否则取最新轨迹点；period为0时停止
     */
    public void setTimer(long delay, final long period) {
        if (null != baidu_locTask) {
            baidu_handler.removeCallbacks(baidu_locTask);
            baidu_locTask = null;
        }
        if (period <= 0) {
            return;
        }
        baidu_locTask = new Runnable() {
            @Override
            public void run() {
                if (StatusManage.isStart.get()) {
                    baidu_traceClient.queryRealTimeLoc(baidu_entityListener);
                } else {
                    baidu_traceClient.queryLatestPoint(baidu_trackListener);
                }
                // Reschedules itself, so setTimer(0, 5) queries at once and then every 5 seconds
                // until the next setTimer call cancels it.
                baidu_handler.postDelayed(this, period * 1000);
            }
        };
        baidu_handler.postDelayed(baidu_locTask, delay * 1000);
    }
}
