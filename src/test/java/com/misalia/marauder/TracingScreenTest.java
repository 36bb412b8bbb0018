/*
 * Drives the tracing screen under Robolectric against the local TrackerServer held by the base
 * class. It covers opening the screen, drawing the gathered track, moving the marker, switching
 * transport mode, recording and saving routes, sharing through a proxied WeChat API, SDK broadcast
 * toasts, the GPS prompt, and closing with an update download. Each test opens a new
 * TracingActivity through open(), feeds fixes and simulated time, then checks map overlays,
 * toasts, dialogs or the server's shares and routes. Effects on the server are checked through
 * await conditions, not asserted at once.
 */
package com.misalia.marauder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TransportMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalia.marauder.activity.TracingActivity;
import com.misalia.marauder.model.CurrentLocation;
import com.misalia.marauder.model.StatusManage;
import com.misalia.marauder.service.UpdateService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import tracker.TrackerServer;

public class TracingScreenTest extends AppTestBase {

    /**
     * setup() takes the activity through creation and resume, so the map and toolbar views exist
     * before a test touches them. Each call gives a separate screen.
     */
    private TracingActivity open() {
        return Robolectric.buildActivity(TracingActivity.class).setup().get();
    }

    private BaiduMap map(TracingActivity activity) {
        return ((MapView) activity.findViewById(R.id.tracing_mapView)).getMap();
    }

    @Test
    public void startOpensTheTracingScreenAndClearsSingleUseShares() throws Exception {
        // Two shares for this user are posted before the screen opens, one with expire_time 1 and
        // one with -1. Opening must delete only the first, leaving one share whose expire_time is
        // -1.
        post("GetQueryCode", "{\"entity_name\":\"" + me + "\",\"entity_alias\":\"a\",\"expire_time\":1,\"rec_entity\":\"" + me + "\"}");
        post("GetQueryCode", "{\"entity_name\":\"" + me + "\",\"entity_alias\":\"b\",\"expire_time\":-1,\"rec_entity\":\"" + me + "\"}");

        TracingActivity activity = open();

        await(() -> server.shares.size() == 1);
        assertEquals(-1, server.shares.values().iterator().next().expire_time);
        assertTrue(StatusManage.isTraceStrated);
        // assertSame on the classes requires exactly the support Toolbar and not a subclass.
        assertSame(activity.findViewById(R.id.toolbar).getClass(), android.support.v7.widget.Toolbar.class);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(map(activity));
    }

    @Test
    public void gatheredFixesAreDrawnAsTheTrackEveryThreeSeconds() {
        TracingActivity activity = open();
        move();
        gpsFix(30.1, 120.1, 0);
        gpsFix(30.2, 120.2, 0);
        gpsFix(30.3, 120.3, 0);

        passSeconds(3);

        List<LatLng> points = polyline(map(activity)).getPoints();
        assertEquals(3, points.size());
        assertEquals(30.1, points.get(0).latitude, 0);
        assertEquals(120.3, points.get(2).longitude, 0);
        assertEquals(30.3, map(activity).mapStatus.target.latitude, 0);
    }

    @Test
    public void aFixMovesAndTurnsTheMarkerUnlessTheMapWasJustTouched() {
        TracingActivity activity = open();
        move();
        gpsFix(30.5, 120.5, 45);
        passSeconds(3);
        assertEquals(30.5, CurrentLocation.latitude, 0);
        Marker marker = (Marker) TracingActivity.end_overlay;
        assertEquals(120.5, marker.getPosition().longitude, 0);
        assertEquals(45, marker.getRotate(), 0.5);

        turnDevice(180);
        assertEquals(180, Math.abs(marker.getRotate()), 1);

        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.tracing_mapView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        gpsFix(30.6, 120.6, 90);
        passSeconds(3);
        turnDevice(0);

        assertEquals(30.6, CurrentLocation.latitude, 0);
        marker = (Marker) TracingActivity.end_overlay;
        assertEquals(180, Math.abs(marker.getRotate()), 1);
    }

    /**
     * Takes the item from the support Toolbar's own menu, so onOptionsItemSelected gets the same
     * item whose icon the activity changes.
     */
    private static MenuItem menuItem(TracingActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void theDrivingItemTogglesWalkingAndDriving() {
        TracingActivity activity = open();
        MenuItem item = menuItem(activity, R.id.driving);
        ProcessOption option = app.app_baiduUtil.baidu_historyTrackRequest.getProcessOption();

        activity.onOptionsItemSelected(item);
        assertTrue(app.app_baiduUtil.isWalking);
        assertEquals(TransportMode.walking, option.getTransportMode());
        assertFalse(option.isNeedMapMatch());
        assertEquals(R.mipmap.ic_directions_walk_white_36dp, shadowOf(item.getIcon()).getCreatedFromResId());
        awaitToast("切换到步行模式");

        activity.onOptionsItemSelected(item);
        assertFalse(app.app_baiduUtil.isWalking);
        assertEquals(TransportMode.driving, option.getTransportMode());
        assertTrue(option.isNeedMapMatch());
        assertEquals(R.mipmap.ic_local_taxi_white_36dp, shadowOf(item.getIcon()).getCreatedFromResId());
        awaitToast("切换到车行模式");
    }

    /** Starts recording, records the fixes (one a hundredth of a degree apart) and ends it. */
    private void record(TracingActivity activity, int fixes, long fixTime) {
        // The recording item starts the recording. After three seconds, the Snackbar action ends
        // it, which leads to the naming dialog or to a refusal toast.
        activity.onOptionsItemSelected(menuItem(activity, R.id.recording));
        for (int i = 0; i < fixes; i++) {
            // Fix i sits i hundredths of a degree from 31,121; for i = 5 the latitude is 31.05,
            // the value checked on the last saved point.
            gpsFix(31 + i * 0.01, 121 + i * 0.01, 0, fixTime);
        }
        passSeconds(3);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    /**
     * Fills the name field of the dialog now showing and presses its confirm button.
     */
    private void saveAs(String name) {
        type(dialog(), R.id.rec_editName, name);
        click(dialog(), R.id.btn_rec_yes);
    }

    @Test
    public void aRecordedRouteIsSavedAndANameInUseAsksToOverwrite() {
        TracingActivity activity = open();
        move();
        record(activity, 6, System.currentTimeMillis());
        saveAs("上班");
        awaitToast("路线保存成功！");
        assertEquals(1, server.routes.size());
        TrackerServer.Route route = server.routes.get(0);
        assertEquals(me, route.entity_name);
        assertEquals("上班", route.rec_alias);
        List<LatLng> saved = new Gson().fromJson(route.rec_detail, new TypeToken<List<LatLng>>() {}.getType());
        assertEquals(6, saved.size());
        assertEquals(31.05, saved.get(5).latitude, 1e-9);

        String first = route.rec_detail;
        record(activity, 7, System.currentTimeMillis());
        saveAs("上班");
        await(() -> "该路线名称已存在，是否覆盖？".equals(shadowOf(dialog()).getMessage().toString()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("路线保存成功！");
        assertEquals(1, server.routes.size());
        assertNotEquals(first, server.routes.get(0).rec_detail);
    }

    @Test
    public void aRouteTooShortUnnamedOrRefusedIsNotSaved() {
        TracingActivity activity = open();
        move();
        long beforeRecording = System.currentTimeMillis() - 10000;
        record(activity, 5, beforeRecording);
        awaitToast("路线太短，不予保存！");

        record(activity, 1, beforeRecording);
        saveAs("");
        awaitToast("请正确设置路线名称");

        // No fix from before the recording started stays: an empty route, which the server refuses.
        saveAs("旧路");
        awaitToast("路线保存失败！");
        assertTrue(server.routes.isEmpty());
    }

    /**
     * Uses reflection to put a dynamic IWXAPI proxy into the activity's private api field. The
     * proxy records each request passed to sendReq and returns true for it, and returns false for
     * any other method, so only boolean or void methods can be called on it.
     */
    private List<BaseReq> fakeWeChat(TracingActivity activity) throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        Field api = TracingActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(activity, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0])));
        return sent;
    }

    @Test
    public void theShareButtonSendsWeChatTheShareLink() throws Exception {
        TracingActivity activity = open();
        List<BaseReq> sent = fakeWeChat(activity);

        activity.findViewById(R.id.fab).performClick();
        type(dialog(), R.id.editName, "小明");
        type(dialog(), R.id.editName1, "看我到哪儿了");
        click(dialog(), R.id.btn_yesshare);

        await(() -> !sent.isEmpty());
        TrackerServer.Share share = server.shares.values().iterator().next();
        assertEquals("小明", share.entity_alias);
        assertEquals(me, share.rec_entity);
        assertEquals(1, share.expire_time);
        WXMediaMessage message = ((SendMessageToWX.Req) sent.get(0)).message;
        assertEquals("http://www.tracker-server.example:8088/manager.html?hash_code=" + share.hash_code,
                ((WXWebpageObject) message.mediaObject).webpageUrl);
        assertEquals("看我到哪儿了", message.description);
        assertTrue(message.thumbData.length > 0);
        assertEquals("小明", app.getSharedPreferences("marauder", 0).getString("alias", null));
    }

    @Test
    public void aPermanentShareWhileWalkingHasExpireTimeMinusTwo() throws Exception {
        TracingActivity activity = open();
        fakeWeChat(activity);
        activity.onOptionsItemSelected(menuItem(activity, R.id.driving));
        activity.findViewById(R.id.fab).performClick();
        ((RadioButton) dialog().findViewById(R.id.radioButton3)).setChecked(true);
        click(dialog(), R.id.btn_yesshare);
        await(() -> !server.shares.isEmpty());
        assertEquals(-2, server.shares.values().iterator().next().expire_time);
    }

    @Test
    public void theSdkBroadcastsShowTheirToasts() {
        open();
        app.sendBroadcast(new Intent("permission check error"));
        awaitToast("apikey验证失败，地图功能无法正常使用");
        app.sendBroadcast(new Intent("network error"));
        awaitToast("网络错误");
    }

    @Test
    public void withGpsOffASnackbarOffersTheLocationSettings() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TracingActivity activity = open();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("为使定位效果最佳，请开启GPS", text.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void closingClearsSingleUseSharesAndDownloadsANewerVersion() throws Exception {
        post("GetQueryCode", "{\"entity_name\":\"" + me + "\",\"expire_time\":1,\"rec_entity\":\"" + me + "\"}");
        TracingActivity activity = open();
        await(server.shares::isEmpty);
        fakeWeChat(activity);
        activity.findViewById(R.id.fab).performClick();
        click(dialog(), R.id.btn_yesshare);
        await(() -> !server.shares.isEmpty());
        server.versionId = "2.0";

        // Clicking each ImageButton child of the toolbar presses its navigation button, which
        // closes the screen.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        // Closing must both remove the share and start the update service, and the activity is
        // left finishing.
        await(() -> server.shares.isEmpty() && shadowOf(app).peekNextStartedService() != null);
        assertTrue(activity.isFinishing());
        // Robolectric records started services without running them, so the recorded intent is
        // used to create and start UpdateService here. It must queue one download for APK_URL and
        // then stop itself.
        UpdateService service = Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        DownloadManager downloads = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(UpdateService.APK_URL, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
