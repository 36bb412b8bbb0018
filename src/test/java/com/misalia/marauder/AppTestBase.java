/*
 * Every test starts from the same point. A local TrackerServer runs, and the app is pointed at its
 * port. The application is the one Robolectric created, and the shared static flags, track points,
 * location and TracingActivity.xTime are reset, since static fields keep their values from one
 * test to the next. Fine location is granted, the GPS provider is on, and an accelerometer and a
 * magnetometer exist for the app to find. The helpers then act as the user and the outside world
 * would: waiting on the main looper for replies, turning and moving the device, sending fixes, and
 * posting to the server as another device.
 */
package com.misalia.marauder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.misalia.marauder.model.CurrentLocation;
import com.misalia.marauder.model.StatusManage;
import com.misalia.marauder.model.TrackPoints;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import tracker.TrackerServer;

/**
 * Runs the app in Robolectric with the server stand-in on this machine, this device's sensors and
 * GPS at hand, and the app's shared flags as a new start leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected TrackerServer server;
    protected MarauderApplication app;
    protected String me;

    @Before
    public void startApp() throws Exception {
        // The port is read back through getPort, both for the app and for post.
        server = new TrackerServer(0);
        StartApp.pointAppAt(server.getPort());
        app = (MarauderApplication) RuntimeEnvironment.getApplication();
        // The entity name that BaiduUtil derived at start-up; tests use it to tell this device's
        // shares from the others.
        me = app.app_baiduUtil.baidu_entityName;
        StatusManage.isProcessing.set(false);
        StatusManage.isMoving.set(false);
        StatusManage.isStart.set(false);
        StatusManage.isTraceStrated = false;
        TrackPoints.clearAll();
        CurrentLocation.latitude = 0;
        CurrentLocation.longitude = 0;
        com.misalia.marauder.activity.TracingActivity.xTime = 0;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Without these two, getDefaultSensor finds no sensor for SensorUtil to listen to, and
        // turnDevice would have nothing to send from.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Runs the main looper, a millisecond at a time so that views are laid out, until done holds:
     * replies from the server come on other threads.
     */
    protected static void await(BooleanSupplier done) {
        // Ten seconds of real time, not looper time, bound the wait before the assertion below
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // One millisecond of looper time per round runs work posted to the main thread, such
            // as handled replies and layout passes, without jumping delayed timers far ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the threads that carry server replies real time to finish between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with the text, and takes it, so that the next wait needs a new one. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    protected static void passSeconds(int seconds) {
        // Advances looper time only, so delayed tasks such as setTimer's repeating queries run
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lays the device flat, its top to the given azimuth in degrees, as its sensors report it. */
    protected void turnDevice(double azimuth) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Gravity lies along z, so the device is flat and face up. The horizontal field has length
        // 30 and points along the device's y axis at azimuth 0, turning away as the azimuth grows.
        // At 90 it is (-30, 0), with north to the device's left, so its top faces east. The z
        // value of -40 makes the field dip downward.
        double a = Math.toRadians(azimuth);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{(float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -40}).build());
        // Delivers both readings to the registered listener before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A movement that the sensors see, which starts gathering this device's fixes. */
    protected void move() {
        // Two readings with headings 90 degrees apart; the wait holds until the app has set
        // isStart.
        turnDevice(0);
        turnDevice(90);
        await(StatusManage.isStart::get);
    }

    protected void gpsFix(double latitude, double longitude, float bearing) {
        gpsFix(latitude, longitude, bearing, System.currentTimeMillis());
    }

    protected void gpsFix(double latitude, double longitude, float bearing, long time) {
        // The four-argument form lets a test give a fix an earlier or spaced time in milliseconds.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setBearing(bearing);
        fix.setTime(time);
        shadowOf(locationManager()).simulateLocation(fix);
        // Runs the location listeners that the simulated fix was handed to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Polyline polyline(BaiduMap map) {
        // The first polyline among the map's overlays, or null when no line is drawn.
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                return (Polyline) overlay;
            }
        }
        return null;
    }

    protected static AlertDialog dialog() {
        // The most recently shown dialog, which after a click is the one that click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(AlertDialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
    }

    /** Posts to the server stand-in as another device's app would. */
    protected String post(String name, String json) throws Exception {
        // Uses the app's own HTTP client and blocks until the reply, so the server's records are
        // already updated when post returns.
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/marauder/" + name)
                .post(RequestBody.create(MediaType.parse("text/html; charset=utf-8"), json)).build();
        return com.misalia.marauder.http.HttpUtil.client.newCall(request).execute().body().string();
    }
}
