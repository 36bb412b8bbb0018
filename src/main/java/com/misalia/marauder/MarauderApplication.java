package com.misalia.marauder;

import android.app.Application;
import android.content.Context;

import com.misalia.marauder.Utils.BaiduUtil;

/**
 * The application: keeps its own context for the classes that have none and starts the trace
 * service through app_baiduUtil.
 */
public class MarauderApplication extends Application {

    private static Context appContext;

    public BaiduUtil app_baiduUtil;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        app_baiduUtil = new BaiduUtil(this);
    }
}
