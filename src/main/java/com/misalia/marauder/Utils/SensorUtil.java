/*
 * Registers one shared listener for the default accelerometer and magnetometer at the UI rate, and
 * unregisters it from both, through the application's context.
 */
package com.misalia.marauder.Utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.listener.SensorListener;

/**
 * 加速度和地磁传感器的监听
 */
public class SensorUtil {

    private static SensorListener sensorListener = new SensorListener();

    /**
     * Uses the application context, so it works from classes without one, but only after
     * MarauderApplication.onCreate has stored it.
     */
    private static SensorManager getSensorManager() {
        return (SensorManager) MarauderApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void startListening() {
        SensorManager sensorManager = getSensorManager();
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public static void stopListening() {
        // Unregistering by listener alone removes it from every sensor it was registered for.
        getSensorManager().unregisterListener(sensorListener);
    }
}
