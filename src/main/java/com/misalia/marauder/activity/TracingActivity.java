/*
 * Shows the device's live track on a map and lets the user share it through WeChat or save part of
 * it as a named route. While the activity is started, RealTimeLocRunnable reposts itself every 3
 * seconds on a main-thread Handler. Each run re-queries the app-wide history-track request from a
 * fixed start time to now, on page 1. Server replies for the share code and the route save arrive
 * in HttpUtil subclasses, which post message codes 1 to 4 to tracing_handler; the dialogs and
 * toasts are shown from there. State is shared with other classes through the application's
 * app_baiduUtil, the static TrackPoints lists and this class's public static fields.
 */
package com.misalia.marauder.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TransportMode;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.R;
import com.misalia.marauder.Utils.BitmapUtil;
import com.misalia.marauder.Utils.CommonUtil;
import com.misalia.marauder.Utils.MapUtil;
import com.misalia.marauder.Utils.SensorUtil;
import com.misalia.marauder.Utils.Util;
import com.misalia.marauder.http.HttpUtil;
import com.misalia.marauder.model.Rec_Tracks;
import com.misalia.marauder.model.StopOrDelay;
import com.misalia.marauder.model.TrackPoints;
import com.misalia.marauder.receiver.SDKReceiver;
import com.misalia.marauder.service.UpdateService;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 鹰眼轨迹页面
 * 1. 每3秒调用接口，查询轨迹
 */
public class TracingActivity extends BaseActivity {

    public static Overlay tracing_overlay;
    public static Overlay end_overlay;

    private MarauderApplication traceActivity_App = null;
    private MapUtil traceActivity_mapUtil = null;
    private AlertDialog dialog;

    /**
     * Created with the default Handler constructor while the activity is being built, so it is
     * bound to the main looper and the polling runnable runs on the UI thread.
     */
    private RealTimeHandler traceActivity_realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable traceActivity_realTimeLocRunnable = null;
    /**
     * Start of the track query window. It is restored across recreation through
     * onSaveInstanceState, and RealTimeLocRunnable never moves it, so every poll fetches from this
     * fixed start up to the current time.
     */
    private long traceActivity_saveInstanceTime;
    /**
     * Zero means no recording is in progress. save_rec_tracks keeps only trace points whose
     * location time is not earlier than this value.
     */
    private long recStartTime = 0; // 定制路线开始录制时间
    private boolean isRecording = false;
    /**
     * Set once a WeChat share request is sent; nothing in this class sets it back to false. While
     * it is true, onStop leaves the app-level timer running.
     */
    private boolean bSendByWeixin = false;
    /**
     * Local version compared against the server's version_id in QueryUpdateInfo.
     */
    private double version = 1.0;
    /**
     * Share duration choice: 1 or -1, set by the radio group in showCustomizeDialog and turned
     * into a code by GetHashCode.setExpire_time.
     */
    private long during_time = 1;
    /**
     * Refreshed on every touch of the map; it is public static so code outside this activity can
     * read the time of the last touch.
     */
    public static long xTime;
    public static boolean first_time = true;
    /**
     * True from onResume until onStop.
     */
    public static boolean isRunning;

    /**
     * 处理微信分享及路线保存结果
     */
    public Handler tracing_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 is posted by QueryHashCode when a hash code arrives. 2, 3 and 4 are posted
            // by Save_Rec_Trace for server result 0, result 1, and any other result or an
            // unreadable reply. Sending these through the handler moves UI work onto the main
            // thread.
            switch (msg.what) {
                case 1 :
                    sendByWeixin();
                    break;
                case 2:
                    // At this point dialog holds the route-name dialog from showRecConfirmDialog,
                    // because that was the last dialog assigned to the field.
                    dialog.dismiss();
                    Toast.makeText(MarauderApplication.getAppContext(),"路线保存成功！",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The route name is taken, and the name dialog is still open. Confirming
                    // resends the same save_Rec_Tracks object, with its already-built trace
                    // detail, as an overwrite request.
                    new AlertDialog.Builder(TracingActivity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage("该路线名称已存在，是否覆盖？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first save attempt sends 1; 0 here marks the resend as
                                    // an overwrite of the existing name.
                                    save_Rec_Tracks.setUpdate_or_insert(0);
                                    Gson save_gson = new Gson();
                                    String save_json = save_gson.toJson(save_Rec_Tracks);
                                    save_record_trace.url = "http://www.tracker-server.example:8080/marauder/SaveRecTrace";
                                    save_record_trace.makeRequest(save_json);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling leaves the non-cancelable name dialog open, so
                                    // the user can type another name or press its no button.
                                    return;
                                }
                            })
                            .create().show();
                    break;
                case 4:
                    dialog.dismiss();
                    Toast.makeText(MarauderApplication.getAppContext(),"路线保存失败！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private FloatingActionButton fab;
    private SDKReceiver main_Receiver;
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private QueryHashCode query_hash_code = new QueryHashCode();
    private String str_hash_code = "";
    private String wechatTitle = "";
    private Rec_Tracks save_Rec_Tracks = new Rec_Tracks();
    private Save_Rec_Trace save_record_trace = new Save_Rec_Trace();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//如果是横向布局
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){//如果是竖向布局
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The option object is read from the shared request, changed, and written back below, so
        // the next poll uses the new mode.
        ProcessOption processOption = traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.getProcessOption();

        switch (item.getItemId()) {
            case R.id.driving :
                // Toggles between the two modes. Walking turns map matching off and driving turns
                // it on, the same pairing init applies, and the icon then shows the mode now
                // active.
                if(traceActivity_App.app_baiduUtil.isWalking){
                    traceActivity_App.app_baiduUtil.isWalking = false;
                    processOption.setNeedMapMatch(true);
                    processOption.setTransportMode(TransportMode.driving);
                    item.setIcon(R.mipmap.ic_local_taxi_white_36dp);
                    Toast.makeText(MarauderApplication.getAppContext(),"切换到车行模式", Toast.LENGTH_SHORT).show();
                }else{
                    traceActivity_App.app_baiduUtil.isWalking = true;
                    processOption.setNeedMapMatch(false);
                    processOption.setTransportMode(TransportMode.walking);
                    item.setIcon(R.mipmap.ic_directions_walk_white_36dp);
                    Toast.makeText(MarauderApplication.getAppContext(),"切换到步行模式", Toast.LENGTH_SHORT).show();
                }
                traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.setProcessOption(processOption);
                break;
            case R.id.recording :
                // A second tap while a recording is running does nothing. The indefinite snackbar
                // stays until its stop action is pressed.
                if(!isRecording){
                    isRecording = true;
                    recStartTime = CommonUtil.getCurrentTime();
                    Snackbar.make(fab, "正在录制路线............", Snackbar.LENGTH_INDEFINITE)
                            .setAction("结束录制", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Five or fewer live track points count as too short. For
                                    // example, 5 points resets the recording, while 6 opens the
                                    // naming dialog.
                                    if(TrackPoints.trackPoints == null || TrackPoints.trackPoints.size() <= 5){
                                        isRecording = false;
                                        recStartTime = 0;
                                        Toast.makeText(MarauderApplication.getAppContext(),"路线太短，不予保存！", Toast.LENGTH_SHORT).show();
                                    }else{
                                        showRecConfirmDialog();
                                    }
                                }
                            }).show();
                }
                break;
            // This is the last case, so there is nothing to break out of.
            case R.id.setting :
                startActivity(new Intent(TracingActivity.this, ShareManagementActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracing_menu, menu);
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tracing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        // These action strings are what SDKReceiver is registered for. The receiver is
        // unregistered in onDestroy.
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        main_Receiver = new SDKReceiver();
        registerReceiver(main_Receiver, iFilter);
        BitmapUtil.init();
        traceActivity_App = (MarauderApplication) getApplicationContext();

        // 获取 SharedPreferences 对象
        SharedPreferences pref = getSharedPreferences("marauder", MODE_PRIVATE);
        // Falls back to the entity name when no alias has been saved yet. The share dialog writes
        // this key.
        traceActivity_App.app_baiduUtil.baidu_entityAlias = pref.getString("alias", traceActivity_App.app_baiduUtil.baidu_entityName);

        // 启动鹰眼轨迹，初始化轨迹追踪信息
        if (savedInstanceState != null) {
            // On recreation the saved window start and mode are restored. The defaults repeat the
            // fresh-start values.
            traceActivity_saveInstanceTime = savedInstanceState.getLong("saveInstanceTime",
                    CommonUtil.getCurrentTime() - 30L);
            traceActivity_App.app_baiduUtil.isWalking = savedInstanceState.getBoolean("isWalking", false);
        } else {
            traceActivity_saveInstanceTime = CommonUtil.getCurrentTime() - 30L;
            traceActivity_App.app_baiduUtil.isWalking = false;
            // Sent only on a fresh start, not when the activity is recreated from saved state.
            clearTmpShare();
        }

        setNavIcon(MaterialMenuDrawable.IconState.X);
        setNavEventListener(null);
        initWeChat();

        List<String> permissions = new ArrayList<>();
        // Runtime permissions exist only from API 23. isNeedRequestPermissions fills the list with
        // every listed permission not yet granted and reports whether any were found.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && isNeedRequestPermissions(permissions)){
            String[] requestPermissionsArray = permissions.toArray(new String[permissions.size()]);
            this.requestPermissions(requestPermissionsArray, 0);
        }

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomizeDialog();
            }
        });

        // init runs again in onStart, so the map and track lists are reset on every start, not
        // just at creation.
        init();
        // Make sure gps is enable
        if(!Settings.Secure.isLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER)) {
            Snackbar.make(fab, "为使定位效果最佳，请开启GPS", Snackbar.LENGTH_INDEFINITE).setAction("现在开启", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent I = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(I, 0);
                }
            }).show();
        }
    }

    private void initWeChat(){
        // The API object is registered with the app id before any sendReq call in sendByWeixin.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    // Init when start!
    private void init() {
        // 初始化地图
        traceActivity_mapUtil = MapUtil.getInstance();
        traceActivity_mapUtil.init(findViewById(R.id.tracing_mapView));
        // Each touch stamps xTime with the current time.
        MapUtil.getInstance().map_BaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                xTime = CommonUtil.getCurrentTime();
            }
        });

        // Query post-processing: a radius threshold of 100, denoising and vacuating are always on.
        // Transport mode and map matching follow isWalking, with the same pairing the menu toggle
        // uses.
        ProcessOption processOption = new ProcessOption();
        processOption.setRadiusThreshold(100);
        processOption.setNeedDenoise(true);
        processOption.setNeedVacuate(true);
        if(traceActivity_App.app_baiduUtil.isWalking){
            processOption.setTransportMode(TransportMode.walking);
            processOption.setNeedMapMatch(false);
        }else{
            processOption.setTransportMode(TransportMode.driving);
            processOption.setNeedMapMatch(true);
        }

        traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.setProcessOption(processOption);
        traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.setProcessed(true);

        // Clears map overlays and the shared track lists, and resets the page index, so the next
        // query redraws from page 1.
        traceActivity_mapUtil.map_BaiduMap.clear();
        TrackPoints.clearAll();
        traceActivity_App.app_baiduUtil.baidu_pageIndex = 1;
    }

    private void clearTmpShare(){
        // Posts the entity name with result code -10 to the expire-time update endpoint. No
        // response parsing is defined here.
        StopOrDelay m = new StopOrDelay();
        m.setEntity_name();
        m.setBresult(-10);
        Gson gson = new Gson();
        String json = gson.toJson(m);
        HttpUtil http = new HttpUtil();
        http.url = "http://www.tracker-server.example:8080/marauder/UpdateByExpireTime";
        http.makeRequest(json);
    }

    @Override
    protected void addon() {
        // BaseActivity hook; it repeats the fresh-start cleanup and then asks the server for
        // update info.
        clearTmpShare();
        updateVersion();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 保存轨迹查询起始时间和出行模式
        outState.putLong("saveInstanceTime", traceActivity_saveInstanceTime);
        outState.putBoolean("isWalking", traceActivity_App.app_baiduUtil.isWalking);
    }

    /**
     * Fills the caller's list as a side effect and returns true if at least one permission is
     * missing.
     */
    private boolean isNeedRequestPermissions(List<String> permissions){
        addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
        addPermission(permissions, Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermission(permissions, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        addPermission(permissions, Manifest.permission.WAKE_LOCK);
        addPermission(permissions, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        addPermission(permissions, Manifest.permission.WRITE_SETTINGS);
        addPermission(permissions, Manifest.permission.CHANGE_CONFIGURATION);
        addPermission(permissions, Manifest.permission.SYSTEM_ALERT_WINDOW);

        return permissions.size() > 0;
    }

    private void addPermission(List<String> permissionsList, String permission){
        // checkSelfPermission exists only from API 23, so the version check keeps older devices
        // from calling it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && checkSelfPermission(permission)!=PackageManager.PERMISSION_GRANTED){
            permissionsList.add(permission);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();
        // Timer values set here are reset to 0 in onStop unless a WeChat share was sent.
        traceActivity_App.app_baiduUtil.setTimer(3, 3);
        // Polling starts every time the activity becomes visible, at a 3-second interval. The end
        // time passed here is replaced by the runnable on each run.
        startRealTimeLoc(3, traceActivity_saveInstanceTime,
                CommonUtil.getCurrentTime());

    }

    @Override
    protected void onResume() {
        super.onResume();

        isRunning = true;
        // Map and sensor work is paused and resumed together with the activity's visible
        // lifecycle.
        traceActivity_mapUtil.onResume();
        SensorUtil.startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();

        traceActivity_mapUtil.onPause();
        SensorUtil.stopListening();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Polling stops whenever the activity is no longer visible and restarts in onStart.
        stopRealTimeLoc();

        isRunning = false;
        // After a share, the app-level timer keeps running while WeChat is in front.
        if(!bSendByWeixin){
            traceActivity_App.app_baiduUtil.setTimer(0,0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // removeCallbacks has no effect if nothing is pending, so repeating the stop from onStop
        // does no harm.
        stopRealTimeLoc();
        traceActivity_mapUtil.map_BaiduMap.clear();
        TrackPoints.clearAll();
        traceActivity_App.app_baiduUtil.baidu_pageIndex = 1;
        unregisterReceiver(main_Receiver);
    }

    /**
     * Handles no messages of its own; it is used only to post and remove RealTimeLocRunnable.
     */
    private static class RealTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * 刷新间隔和时间间隔设置
     */
    private class RealTimeLocRunnable implements Runnable {

        /**
         * Only the interval set by the constructor survives; run overwrites both times before each
         * query.
         */
        private int thread_interval = 0;
        long thread_startTime;
        long thread_endTime;

        private RealTimeLocRunnable(int interval, long startTime, long endTime) {
            this.thread_interval = interval;
            this.thread_startTime = startTime;
            this.thread_endTime = endTime;
        }

        @Override
        public void run() {
            // The window is rebuilt on every run: the start stays fixed and the end moves to now.
            // With an interval of 3, each run covers 3 seconds more than the one before.
            thread_endTime = CommonUtil.getCurrentTime();
            thread_startTime = traceActivity_saveInstanceTime;
            // 清空显示
            TrackPoints.trackPoints.clear();
            TrackPoints.tracePoints.clear();

            // 从第一页取起
            traceActivity_App.app_baiduUtil.baidu_pageIndex = 1;
            traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.setPageIndex(1);
            traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.setStartTime(thread_startTime);
            traceActivity_App.app_baiduUtil.baidu_historyTrackRequest.setEndTime(thread_endTime);
            traceActivity_App.app_baiduUtil.getHistoryTrack();
            // Reschedules itself in milliseconds, so 3 becomes 3000. The chain ends only through
            // removeCallbacks in stopRealTimeLoc.
            traceActivity_realTimeHandler.postDelayed(this, thread_interval * 1000);
        }
    }

    /**
     * 开启实时轨迹查询
     */
    public void startRealTimeLoc(int interval, long startTime, long endTime) {
        traceActivity_App.app_baiduUtil.baidu_staicline = false;
        // A new runnable is created each time, and the field keeps the latest one so
        // stopRealTimeLoc can remove it.
        traceActivity_realTimeLocRunnable = new RealTimeLocRunnable(interval, startTime,
                endTime);
        // The first run is posted with no delay.
        traceActivity_realTimeHandler.post(traceActivity_realTimeLocRunnable);
    }

    /**
     * 停止实时轨迹查询
     */
    public void stopRealTimeLoc() {
        // The runnable is null until startRealTimeLoc has run once.
        if (null != traceActivity_realTimeHandler
                && null != traceActivity_realTimeLocRunnable) {
            traceActivity_realTimeHandler.removeCallbacks(traceActivity_realTimeLocRunnable);
        }
    }

    /***
     * 微信分享参数设置
     */
    private void showCustomizeDialog() {
        // Reset on every opening to the value the first radio button sets, so a previous forever
        // choice is not carried over.
        during_time = 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_setting, null);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("微信分享");
        tv.setTextSize(15);
        tv.setHeight(80);
        tv.setBackgroundColor(getResources().getColor(R.color.color_blue));
        tv.setTextColor(getResources().getColor(R.color.white));
        builder.setCustomTitle(tv);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // The shared dialog field now points at this share dialog.
        dialog = builder.show();
        ((EditText) dialogView.findViewById(R.id.editName)).setText(traceActivity_App.app_baiduUtil.baidu_entityAlias);
        ((EditText) dialogView.findViewById(R.id.editName1)).setText("给你看" + traceActivity_App.app_baiduUtil.baidu_entityAlias + "到哪儿了！");

        RadioGroup group = dialogView.findViewById(R.id.radioGroup_id);
        final int rb_15 = dialogView.findViewById(R.id.radioButton0).getId();
        final int rb_forever = dialogView.findViewById(R.id.radioButton3).getId();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other radio button leaves during_time unchanged.
                if(checkedId == rb_forever){
                    during_time = -1;
                    return;
                }
                if(checkedId == rb_15){
                    during_time = 1;
                    return;
                }
            }
        });

        dialogView.findViewById(R.id.btn_yesshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatTitle = ((EditText) dialogView.findViewById(R.id.editName1)).getText().toString();
                String name = ((EditText) dialogView.findViewById(R.id.editName)).getText().toString();

                // An empty name keeps the current alias. A non-empty one becomes the alias and is
                // saved under the preference key that onCreate reads.
                if(name != null && !name.equals("")){
                    traceActivity_App.app_baiduUtil.baidu_entityAlias = name;
                    SharedPreferences pref = getSharedPreferences("marauder", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("alias", name);
                    editor.apply();
                }

                // The share itself happens later. When the server returns a hash code,
                // QueryHashCode posts message 1 and tracing_handler calls sendByWeixin.
                getQueryCode();
                dialog.dismiss();
            }
        });
    }

    /**
     * Request body for the share-code call. Gson writes these private fields as JSON keys, so
     * renaming a field changes what the server receives.
     */
    private class GetHashCode{
        private String entity_name;
        private String entity_alias;
        private long expire_time;
        private String rec_entity;
        private String rec_alias;

        public void setEntity_name()
        {
            this.entity_name = traceActivity_App.app_baiduUtil.baidu_entityName;
        }
        public String getEntity_name()
        {
            return this.entity_name;
        }

        public void setEntity_alias()
        {
            this.entity_alias = traceActivity_App.app_baiduUtil.baidu_entityAlias;
        }
        public String getEntity_alias()
        {
            return this.entity_alias;
        }

        /**
         * Combines mode and duration. Walking with duration 1 gives 2 and walking with -1 gives
         * -2; driving with 1 gives 1 and driving with -1 gives -1.
         */
        public void setExpire_time()
        {
            if(traceActivity_App.app_baiduUtil.isWalking){
                if(during_time == 1){
                    this.expire_time = 2;
                }else{
                    this.expire_time = -2;
                }
            }else{
                if(during_time == 1){
                    this.expire_time = 1;
                }else{
                    this.expire_time = -1;
                }
            }
        }
        public long getExpire_time()
        {
            return this.expire_time;
        }

        public void setRec_entity(String rec_entity)
        {
            this.rec_entity = rec_entity;
        }
        public String getRec_entity()
        {
            return this.rec_entity;
        }

        public void setRec_alias(String rec_alias)
        {
            this.rec_alias = rec_alias;
        }
        public String getRec_alias()
        {
            return this.rec_alias;
        }
    }

    private class QueryHashCode extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson gson = new Gson();
            Tracing_HashCode result = null;
            try {
                String responseText = responce.body().string();
                result = gson.fromJson(responseText, Tracing_HashCode.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(result != null){
                // Stored before the message is posted, so sendByWeixin reads the new code.
                str_hash_code = result.getHash_code();
                final Message message = new Message();
                message.what = 1;
                tracing_handler.sendMessage(message);
            }
        }

        /**
         * Gson fills hash_code from the JSON key of the same name.
         */
        class Tracing_HashCode {
            private String hash_code;

            public void setHash_code(String h_c) {
                this.hash_code = h_c;
            }

            public String getHash_code() {
                return this.hash_code;
            }
        }
    }

    public void getQueryCode(){
        GetHashCode qry_hash_code = new GetHashCode();
        qry_hash_code.setEntity_name();
        qry_hash_code.setEntity_alias();
        qry_hash_code.setExpire_time();
        qry_hash_code.setRec_entity(traceActivity_App.app_baiduUtil.baidu_entityName);
        // The receiving entity is the device's own entity name, and the receiving alias is left
        // empty.
        qry_hash_code.setRec_alias("");

        Gson gson = new Gson();
        String json = gson.toJson(qry_hash_code);

        query_hash_code.url = "http://www.tracker-server.example:8080/marauder/GetQueryCode";
        query_hash_code.makeRequest(json);
    }

    /**
     * 微信分享
     */
    public void sendByWeixin() {
        WXWebpageObject webpage = new WXWebpageObject();
        // The share link carries the hash code from the last successful GetQueryCode reply.
        webpage.webpageUrl = "http://www.tracker-server.example:8088/manager.html?hash_code=" + str_hash_code;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "走到哪儿了?";
        // Uses the text typed in the share dialog, or a default sentence built from the alias when
        // that text is empty.
        if(wechatTitle != null && !wechatTitle.equals("")){
            msg.description = wechatTitle;
        }else{
            msg.description = "不用打电话问，给你看" + traceActivity_App.app_baiduUtil.baidu_entityAlias + "到哪儿了！";
        }

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.marauder_large);
        // The large icon is scaled to a 108 by 108 thumbnail, and the full-size bitmap is recycled
        // once the copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 108, 108, true);
        thumb.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Sends to a WeChat chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        bSendByWeixin = true;
    }

    private void showRecConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.end_recording, null);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("设置路线名称");
        tv.setTextSize(15);
        tv.setHeight(80);
        tv.setBackgroundColor(getResources().getColor(R.color.color_blue));
        tv.setTextColor(getResources().getColor(R.color.white));
        builder.setCustomTitle(tv);
        builder.setView(dialogView);
        // Not cancelable, so only the yes and no buttons close it.
        builder.setCancelable(false);
        dialog = builder.show();
        ((EditText) dialogView.findViewById(R.id.rec_editName)).setText("");

        dialogView.findViewById(R.id.btn_rec_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the name discards the recording entirely.
                isRecording = false;
                recStartTime = 0;
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_rec_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = ((EditText) dialogView.findViewById(R.id.rec_editName)).getText().toString();
                // An empty name shows a toast and leaves the dialog open.
                if(alias != null && !alias.equals("")){
                    save_rec_tracks(alias);
                }else{
                    Toast.makeText(MarauderApplication.getAppContext(),"请正确设置路线名称", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Maps the server reply to handler codes: rec_result 0 gives 2, 1 gives 3, and any other value
     * gives 4. An unreadable reply also gives 4.
     */
    private class Save_Rec_Trace extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson gson = new Gson();
            Insert_Result result = null;
            try {
                String responseText = responce.body().string();
                result = gson.fromJson(responseText, Insert_Result.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            responce.close();

            if(result != null){
                Message message = new Message();
                switch (result.getR()){
                    case 0:
                        message.what = 2;
                        break;
                    case 1:
                        message.what = 3;
                        break;
                    default:
                        message.what = 4;
                }
                tracing_handler.sendMessage(message);
            }else{
                Message message = new Message();
                message.what = 4;
                tracing_handler.sendMessage(message);
            }
        }

        class Insert_Result{
            private int rec_result;

            public void setR(int r) {
                this.rec_result = r;
            }

            public int getR() {
                return this.rec_result;
            }
        }
    }

    private void save_rec_tracks(String alias){
        // Recording ends here even when the route is then rejected as too short.
        isRecording = false;

        List<Object> paths = new ArrayList<>();
        // This length check uses the trace point list, while the stop action in
        // onOptionsItemSelected checks the live track point list.
        if(TrackPoints.tracePoints == null || TrackPoints.tracePoints.size() <= 5){
            recStartTime = 0;
            dialog.dismiss();
            Toast.makeText(MarauderApplication.getAppContext(),"路线太短，不予保存！", Toast.LENGTH_SHORT).show();
        }else{
            // 只保留录制开始之后的轨迹点
            for (TrackPoint tracepoint: TrackPoints.tracePoints) {
                if(tracepoint.getLocTime() < recStartTime){
                    paths.clear();
                    continue;
                }
                paths.add(MapUtil.convertTrace2Map(tracepoint.getLocation()));
            }
            recStartTime = 0;
            save_Rec_Tracks.setEntity_name();
            save_Rec_Tracks.setTrace_alias(alias);
            // Sent as an insert first. A result of 1 makes tracing_handler ask whether to
            // overwrite, and confirming resends the object with flag 0.
            save_Rec_Tracks.setUpdate_or_insert(1);

            Gson gson = new Gson();
            // The path list is stored as a JSON string inside the outer JSON body.
            save_Rec_Tracks.setTrace_detail(gson.toJson(paths));
            String save_json = gson.toJson(save_Rec_Tracks);
            save_record_trace.url = "http://www.tracker-server.example:8080/marauder/SaveRecTrace";
            save_record_trace.makeRequest(save_json);
        }
    }

    private void updateVersion(){
        QueryUpdateInfo query_update_info = new QueryUpdateInfo();
        query_update_info.url = "http://www.tracker-server.example:8080/marauder/GetUpdateInfo";
        // The request carries an empty body.
        query_update_info.makeRequest("");
    }

    private class QueryUpdateInfo extends HttpUtil {
        @Override
        public void parseResponseBody() {
            Gson gson = new Gson();
            VersionInfo result = null;
            try {
                String responseText = responce.body().string();
                result = gson.fromJson(responseText, VersionInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(result != null){
                // An update starts only when update_tag is positive, the parsed version_id is
                // above the local version, and timestamp is below getCurrentTime() times 1000. For
                // example, a version_id of "1.1" passes against 1.0.
                if(result.update_tag > 0){
                    double x = Double.parseDouble(result.version_id);
                    if(x > version && result.timestamp < CommonUtil.getCurrentTime() * 1000){
                        // UpdateService is started from a newly created thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent DownloadService = new Intent(TracingActivity.this, UpdateService.class);
                                startService(DownloadService);
                            }
                        }).start();
                    }
                }
            }
        }

        /**
         * Gson fills these fields from JSON keys of the same names.
         */
        class VersionInfo {
            int update_tag;
            String version_id;
            long timestamp;
        }
    }
}
