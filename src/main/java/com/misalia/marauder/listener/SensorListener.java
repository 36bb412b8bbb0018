/*
 * Turns accelerometer and magnetic field readings into orientation angles and treats the device as
 * moved when any angle changes by more than 2 degrees. On such a change it turns the map marker to
 * the new heading while TracingActivity is running and sets StatusManage.isMoving. It stops sensor
 * listening when gathering is on and TracingActivity is not running, and it starts tracing through
 * the application when isStart is false. The AtomicBoolean gate drops events that arrive while one
 * is being handled instead of queueing them.
 */
package com.misalia.marauder.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.mapapi.model.LatLng;
import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.Utils.CommonUtil;
import com.misalia.marauder.Utils.MapUtil;
import com.misalia.marauder.Utils.SensorUtil;
import com.misalia.marauder.activity.TracingActivity;
import com.misalia.marauder.model.CurrentLocation;
import com.misalia.marauder.model.StatusManage;

import java.util.concurrent.atomic.AtomicBoolean;

public class SensorListener implements SensorEventListener {


    /**
     * Angles in degrees from the last change that passed the 2-degree test, not from the last
     * event.
     */
    private Double lastX = 0.0;
    private Double lastY = 0.0;
    private Double lastZ = 0.0;

    /**
     * Latest readings of each sensor. Both feed every orientation computation, so an event of one
     * type reuses the other's last values, which start as zeros.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];

    private AtomicBoolean isOnSensor = new AtomicBoolean(false);


    @Override
    public void onSensorChanged(SensorEvent event) {

        if (isOnSensor.compareAndSet(false, true)) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values;
            }

            float[] values = new float[3];
            float[] R = new float[9];
            // Passing null skips the inclination matrix. getOrientation fills azimuth, pitch and
            // roll in radians.
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);

            double currentX = Math.toDegrees(values[0]);
            double currentY = Math.toDegrees(values[1]);
            double currentZ = Math.toDegrees(values[2]);

            // Example: azimuth moving from 10.0 to 12.5 degrees passes; 10.0 to 11.9 with pitch
            // and roll steady is ignored, and the last values stay.
            if (Math.abs(currentX - lastX) > 2 ||
                    Math.abs(currentY - lastY) > 2 ||
                    Math.abs(currentZ - lastZ) > 2) {

                if (TracingActivity.isRunning) {
                    if ((CommonUtil.getCurrentTime() - TracingActivity.xTime) > 10) {

                        // The heading comes from the azimuth (values[0]), cut to an int.
                        int mCurrentDirection = (int) currentX;
                        if (!(CommonUtil.isZeroPoint(CurrentLocation.latitude, CurrentLocation.longitude)))
                            MapUtil.getInstance().updateMapLocation(new LatLng(CurrentLocation.latitude, CurrentLocation.longitude), mCurrentDirection);
                    }
                }

                // Only a change made while isMoving is false runs this block. Listening stops only
                // if gathering is already on and TracingActivity is not running.
                if (StatusManage.isMoving.compareAndSet(false, true)) {
                    if (StatusManage.isStart.get() && !TracingActivity.isRunning) {
                        SensorUtil.stopListening();
                    }
                }

                if (!(StatusManage.isStart.get())) {
                    ((MarauderApplication) MarauderApplication.getAppContext()).app_baiduUtil.baidu_start();
                }

                lastX = currentX;
                lastY = currentY;
                lastZ = currentZ;
            }
            isOnSensor.set(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


}
