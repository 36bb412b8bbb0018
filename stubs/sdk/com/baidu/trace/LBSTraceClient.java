/*
 * Stand-in for the Baidu trace SDK, which no registry serves: the client and the trace service
 * behind it, on this device. While gathering it records this device's GPS fixes (Android's
 * LocationManager) as the trace entity's track points, and answers track and position queries from
 * them. Every answer comes on the main thread, as the SDK's do; 0 is success.
 */
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.TraceLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LBSTraceClient {

    /** startGather's answer while the trace service is not started. */
    public static final int SERVICE_NOT_STARTED = 12002;
    /** The answer to a position query before any fix was recorded. */
    public static final int NO_POINT = 1;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TrackPoint> points = new ArrayList<>();
    private String entityName;
    private boolean started;
    private boolean gathering;
    private Location lastFix;

    private final LocationListener recorder = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            lastFix = fix;
            points.add(new TrackPoint(new LatLng(fix.getLatitude(), fix.getLongitude()), fix.getTime() / 1000));
        }
    };

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        entityName = trace.entityName;
        started = true;
        mainHandler.post(() -> listener.onStartTraceCallback(0, "success"));
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        stopRecording();
        started = false;
        mainHandler.post(() -> listener.onStopTraceCallback(0, "success"));
    }

    public void startGather(final OnTraceListener listener) {
        if (!started) {
            mainHandler.post(() -> listener.onStartGatherCallback(SERVICE_NOT_STARTED, "trace service not started"));
            return;
        }
        if (!gathering) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, recorder, Looper.getMainLooper());
            gathering = true;
        }
        mainHandler.post(() -> listener.onStartGatherCallback(0, "success"));
    }

    public void stopGather(final OnTraceListener listener) {
        stopRecording();
        mainHandler.post(() -> listener.onStopGatherCallback(0, "success"));
    }

    private void stopRecording() {
        locationManager.removeUpdates(recorder);
        gathering = false;
        lastFix = null;
    }

    /** The entity's points between the request's start and end time, one page of them. */
    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        List<TrackPoint> found = new ArrayList<>();
        if (request.getEntityName().equals(entityName)) {
            for (TrackPoint point : points) {
                if (point.getLocTime() >= request.getStartTime() && point.getLocTime() <= request.getEndTime()) {
                    found.add(point);
                }
            }
        }
        int from = Math.min((request.getPageIndex() - 1) * request.getPageSize(), found.size());
        int to = Math.min(from + request.getPageSize(), found.size());
        final HistoryTrackResponse response = new HistoryTrackResponse(0, found.size(), new ArrayList<>(found.subList(from, to)));
        mainHandler.post(() -> listener.onHistoryTrackCallback(response));
    }

    /** This device's current fix, while gathering. */
    public void queryRealTimeLoc(final OnEntityListener listener) {
        Location fix = lastFix;
        final TraceLocation location = null == fix ? new TraceLocation(NO_POINT, 0, 0, "", 0)
                : new TraceLocation(0, fix.getLatitude(), fix.getLongitude(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime())), fix.getBearing());
        mainHandler.post(() -> listener.onReceiveLocation(location));
    }

    /** The newest point stored for the entity. */
    public void queryLatestPoint(final OnTrackListener listener) {
        final LatestPointResponse response = points.isEmpty() ? new LatestPointResponse(NO_POINT, null)
                : new LatestPointResponse(0, new LatestPoint(points.get(points.size() - 1)));
        mainHandler.post(() -> listener.onLatestPointCallback(response));
    }
}
