/*
 * Handles two query results from the tracing SDK. onLatestPointCallback stores the newest valid
 * point, after map conversion, in the static CurrentLocation fields. onHistoryTrackCallback takes
 * one page of history points and sets CurrentLocation from the page's last point. It then appends
 * non-zero points to the shared TrackPoints lists and pages through the result by raising the
 * application's baidu_pageIndex. Once all points are read, it draws the collected track.
 */
package com.misalia.marauder.listener;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.Utils.CommonUtil;
import com.misalia.marauder.Utils.MapUtil;
import com.misalia.marauder.model.CurrentLocation;
import com.misalia.marauder.model.TrackPoints;

import java.util.List;

public class MyTrackListener extends OnTrackListener {

    /**
     * 实时定位回调接口
     *
     * @param response 实时定位结果
     * @see LatestPointResponse  实时定位回调信息
     */
    @Override
    public void onLatestPointCallback(LatestPointResponse response) {
        // A nonzero status, a missing point or a zero point returns early and leaves
        // CurrentLocation untouched.
        if (response.getStatus() != 0) {
            return;
        }
        LatestPoint point = response.getLatestPoint();
        if (point == null || CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
            return;
        }

        LatLng currentLatLng = MapUtil.convertTrace2Map(point.getLocation());
        if (null == currentLatLng) {
            return;
        }

        CurrentLocation.locTime = point.getLocTime();
        CurrentLocation.latitude = currentLatLng.latitude;
        CurrentLocation.longitude = currentLatLng.longitude;

    }

    /**
     * 历史轨迹回调接口
     *
     * @param response 历史轨迹结果
     * @see HistoryTrackResponse  历史轨迹回调信息
     */
    @Override
    public void onHistoryTrackCallback(HistoryTrackResponse response) {

        MarauderApplication app = ((MarauderApplication) MarauderApplication.getAppContext());

        try {

            // Any exception below is caught and ignored, which also ends paging for this query.
            int total = response.getTotal();

            if (response.getStatus() != 0) {
                return;
            }

            if (total == 0) {
                return;
            }

            List<TrackPoint> points = response.getTrackPoints();

            if (points != null && points.size() > 0) {

                // The page's last point is stored raw, without the map conversion used in
                // onLatestPointCallback, and before zero points are filtered out.
                CurrentLocation.latitude = points.get(points.size() - 1).getLocation().latitude;
                CurrentLocation.longitude = points.get(points.size() - 1).getLocation().longitude;
                CurrentLocation.locTime = points.get(points.size() - 1).getLocTime();

            }

            if (null != points) {

                for (TrackPoint trackPoint : points) {

                    if (!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(), trackPoint.getLocation().getLongitude())) {

                        if (TrackPoints.trackPoints.size() > 0) {
                            if (!(trackPoint.getLocation().getLatitude() == TrackPoints.trackPoints.get(TrackPoints.trackPoints.size() - 1).latitude &&
                                    trackPoint.getLocation().getLongitude() == TrackPoints.trackPoints.get(TrackPoints.trackPoints.size() - 1).longitude)) {
                                // trackPoints and tracePoints are always appended together, so
                                // their entries stay paired index by index.
                                TrackPoints.trackPoints.add(MapUtil.convertTrace2Map(trackPoint.getLocation()));
                                TrackPoints.tracePoints.add(trackPoint);
                            }
                        } else {
                            TrackPoints.trackPoints.add(MapUtil.convertTrace2Map(trackPoint.getLocation()));
                            TrackPoints.tracePoints.add(trackPoint);
                        }
                    }
                }
            }

            // 每页5000个点，未取完则继续请求下一页
            if (total > app.app_baiduUtil.baidu_pageIndex * 5000) {
                // Pre-increment, so the request names the next page and the field keeps that
                // number for the next check. Example, if the first page is index 1 and total is
                // 12000: 12000 > 5000 asks for page 2, 12000 > 10000 asks for page 3, and 12000 >
                // 15000 fails, so the track is drawn.
                app.app_baiduUtil.baidu_historyTrackRequest.setPageIndex(++app.app_baiduUtil.baidu_pageIndex);
                app.app_baiduUtil.getHistoryTrack();
            } else {
                if (TrackPoints.trackPoints.size() > 0) {
                    // The track is drawn once, after the final page, from points gathered across
                    // all pages. TrackPoints is not cleared here.
                    MapUtil.getInstance().drawTracingTrack(TrackPoints.trackPoints, 0);
                }
            }
        } catch (Exception e) {
        }
    }

}
