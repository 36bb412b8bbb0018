/*
 * Two static lists shared across the app: converted map points and raw track points. clearAll
 * empties both together so they stay paired.
 */
package com.misalia.marauder.model;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.TrackPoint;

import java.util.ArrayList;
import java.util.List;

public class TrackPoints extends ArrayList {

    public static List<LatLng> trackPoints = new ArrayList<LatLng>();
    public static List<TrackPoint> tracePoints = new ArrayList<TrackPoint>();

    public static void clearAll() {
        trackPoints.clear();
        tracePoints.clear();
    }
}
