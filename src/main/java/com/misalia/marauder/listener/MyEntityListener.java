/*
 * Receives realtime locations from the tracing SDK, stores each usable one in the static
 * CurrentLocation fields and moves the map to it. A fix is dropped when its status is nonzero,
 * when it sits at the zero point, or when map conversion returns null. With the application's
 * baidu_staicline flag off, the marker is updated only once getCurrentTime() is more than 10 past
 * TracingActivity.xTime. With the flag on, the map is animated to the point on every fix.
 */
package com.misalia.marauder.listener;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.TraceLocation;
import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.Utils.CommonUtil;
import com.misalia.marauder.Utils.MapUtil;
import com.misalia.marauder.activity.TracingActivity;
import com.misalia.marauder.model.CurrentLocation;

public class MyEntityListener extends OnEntityListener {

    @Override
    public void onReceiveLocation(TraceLocation location) {

        super.onReceiveLocation(location);

        try {

            if (0 != location.getStatus() || CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                return;
            }

            LatLng currentLatLng = MapUtil.convertTraceLocation2Map(location);
            if (null == currentLatLng) {
                return;
            }

            // CurrentLocation is written before the map checks, so it is updated even when MapUtil
            // has no instance.
            CurrentLocation.locTime = CommonUtil.toTimeStamp(location.getTime());
            CurrentLocation.latitude = currentLatLng.latitude;
            CurrentLocation.longitude = currentLatLng.longitude;
            float mCurrentDirection = location.getDirection();

            if (null != MapUtil.getInstance()) {
                if (!(((MarauderApplication) MarauderApplication.getAppContext()).app_baiduUtil.baidu_staicline)) {

                    if ((CommonUtil.getCurrentTime() - TracingActivity.xTime) > 10)
                        MapUtil.getInstance().updateMapLocation(currentLatLng, mCurrentDirection);
                } else {
                    MapUtil.getInstance().animateMapStatus(currentLatLng);

                }
            }

        } catch (Exception e) {

        }
    }
}
