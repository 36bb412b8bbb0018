/*
 * A single shared instance drives one MapView at a time. init binds a view and forgets the marker
 * of the previous map. updateMapLocation adds the device's arrow marker once, then only moves and
 * turns it, and centres the map on it. drawTracingTrack clears the map, adds the start marker and
 * the line, and reuses updateMapLocation for the last point. It hands the line and the device
 * marker to TracingActivity's static fields. The last direction is kept in mCurrentDirection, so a
 * redrawn track keeps the marker's heading.
 */
package com.misalia.marauder.Utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.TraceLocation;
import com.misalia.marauder.activity.TracingActivity;

import java.util.List;

/**
 * 轨迹页面的地图：本设备的标记和轨迹
 */
public class MapUtil {

    private static MapUtil INSTANCE = new MapUtil();

    private MapView mapView = null;
    public BaiduMap map_BaiduMap = null;
    private Marker mMoveMarker = null;
    private float mCurrentDirection = 0;

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    public void init(MapView view) {
        mapView = view;
        map_BaiduMap = mapView.getMap();
        // The old marker belongs to the previous map, so the next update must add a new one.
        mMoveMarker = null;
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public static LatLng convertTraceLocation2Map(TraceLocation location) {
        if (null == location) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
        return new LatLng(traceLatLng.latitude, traceLatLng.longitude);
    }

    /**
     * 移动本设备的标记并转向direction，地图以其为中心
     */
    public void updateMapLocation(LatLng currentPoint, float direction) {
        mCurrentDirection = direction;
        if (null == mMoveMarker) {
            mMoveMarker = (Marker) map_BaiduMap.addOverlay(new MarkerOptions().position(currentPoint)
                    .icon(BitmapUtil.bmArrowPoint).rotate(direction).zIndex(9));
        } else {
            mMoveMarker.setPosition(currentPoint);
            mMoveMarker.setRotate(direction);
        }
        animateMapStatus(currentPoint);
    }

    public void animateMapStatus(LatLng point) {
        map_BaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    /**
     * 画轨迹：起点标记、轨迹线，终点为本设备的标记（保持其朝向），地图以终点为中心
     */
    public void drawTracingTrack(List<LatLng> points, int zIndex) {
        // clear also removes the moving marker, so it is nulled here and updateMapLocation adds it
        // afresh at the end; points must not be empty, since the first one is read.
        map_BaiduMap.clear();
        mMoveMarker = null;
        map_BaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(BitmapUtil.bmStart).zIndex(zIndex));
        // A line needs two points; with one point, only the start marker and the device marker are
        // drawn, both at the same place.
        if (points.size() >= 2) {
            // Width 10 in semi-transparent red, with alpha 0xAA of 0xFF.
            TracingActivity.tracing_overlay = map_BaiduMap.addOverlay(new PolylineOptions().width(10)
                    .color(0xAAFF0000).zIndex(zIndex).points(points));
        }
        updateMapLocation(points.get(points.size() - 1), mCurrentDirection);
        // The device marker made by updateMapLocation at the last point doubles as the track's end
        // marker.
        TracingActivity.end_overlay = mMoveMarker;
    }
}
