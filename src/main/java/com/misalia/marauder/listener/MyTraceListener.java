package com.misalia.marauder.listener;

import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.model.StatusManage;

public class MyTraceListener implements OnTraceListener {
    /**
     * 绑定服务回调接口
     *
     * @param errorNo  状态码
     * @param message  消息
     */
    @Override
    public void onBindServiceCallback(int errorNo, String message) {
    }

    /**
     * 开启服务回调接口
     *
     * @param errorNo  状态码
     * @param message  消息
     */
    @Override
    public void onStartTraceCallback(int errorNo, String message) {

        // Success and any code of 10003 or above both mark the trace service as started.
        if (0 == errorNo || 10003 <= errorNo) {
            StatusManage.isTraceStrated = true;
        }

        // isStart is cleared for every result except 10006.
        if (10006 != errorNo) {
            StatusManage.isStart.set(false);
        }

    }

    /**
     * 停止服务回调接口
     *
     * @param errorNo  状态码
     * @param message  消息
     */
    @Override
    public void onStopTraceCallback(int errorNo, String message) {
        // Both 0 and 11004 mark the service as stopped.
        if (0 == errorNo || 11004 == errorNo) {
            StatusManage.isTraceStrated = false;
        }
    }

    /**
     * 开启采集回调接口
     *
     * @param errorNo  状态码
     * @param message  消息
     */
    @Override
    public void onStartGatherCallback(int errorNo, String message) {

        // Both 0 and 12003 mean gathering is on.
        if (errorNo == 0 || 12003 == errorNo) {
            StatusManage.isStart.set(true);
        } else {
            StatusManage.isStart.set(false);
            // 12002 also asks for a trace restart.
            if (12002 == errorNo)
                ((MarauderApplication) MarauderApplication.getAppContext()).app_baiduUtil.restart_trace();
        }

        // Cleared on every outcome so that the next start or stop can be issued.
        StatusManage.isProcessing.set(false);

    }

    /**
     * 停止采集回调接口
     *
     * @param errorNo  状态码
     * @param message  消息
     */
    @Override
    public void onStopGatherCallback(int errorNo, String message) {

        // 0, 13002 and 13003 mean gathering is off; any other code keeps it marked as running.
        if (errorNo == 0 || 13003 == errorNo || 13002 == errorNo) {
            StatusManage.isStart.set(false);
        } else {
            StatusManage.isStart.set(true);
        }

        StatusManage.isProcessing.set(false);

    }

    /**
     * 推送消息回调接口
     *
     * @param messageType 消息类型
     * @param pushMessage  消息
     */

    @Override
    public void onPushCallback(byte messageType, PushMessage pushMessage) {
    }

    /**
     * 初始化BOS回调接口
     *
     * @param errorNo  状态码
     * @param message  消息
     */
    @Override
    public void onInitBOSCallback(int errorNo, String message) {
    }
}
