/*
 * Checks, under Robolectric and the shared base class, how the trace listener's callbacks set the
 * static flags in StatusManage and how gathered GPS fixes reach the map polyline and
 * CurrentLocation. Tests feed fixes with gpsFix, let simulated time pass with passSeconds, then
 * read the polyline on the tracing screen's map or the static location fields. StatusManage and
 * CurrentLocation are static and outlive a single callback, so a test sets any flag it depends on
 * to the opposite value first; otherwise the assertion after the callback would show no change.
 */
package com.misalia.marauder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.misalia.marauder.activity.TracingActivity;
import com.misalia.marauder.listener.MyTraceListener;
import com.misalia.marauder.model.CurrentLocation;
import com.misalia.marauder.model.StatusManage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class TraceServiceTest extends AppTestBase {

    @Test
    public void theTraceCallbacksKeepTheFlagsAnd12002RestartsTheTrace() {
        // The assertion after idling shows the trace is already started before any activity
        // exists, so that start comes only from tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StatusManage.isTraceStrated);
        Robolectric.buildActivity(TracingActivity.class).setup();
        move();
        assertTrue(StatusManage.isStart.get());
        assertFalse(StatusManage.isProcessing.get());

        // Clearing the flag first means the later assertion shows that code 12002 itself starts a
        // new trace. isStart drops at once, but the restart only happens once the looper runs.
        StatusManage.isTraceStrated = false;
        new MyTraceListener().onStartGatherCallback(12002, "");
        assertFalse(StatusManage.isStart.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StatusManage.isTraceStrated);
    }

    /**
     * Each callback gets one code that sets a flag and one that clears it. For example, 10006
     * leaves a preset isStart true, while 10002 leaves both isTraceStrated and isStart false.
     */
    @Test
    public void eachStatusCodeSetsItsFlags() {
        MyTraceListener listener = new MyTraceListener();
        listener.onStartTraceCallback(10003, "");
        assertTrue(StatusManage.isTraceStrated);
        StatusManage.isStart.set(true);
        listener.onStartTraceCallback(10006, "");
        assertTrue(StatusManage.isStart.get());
        StatusManage.isTraceStrated = false;
        listener.onStartTraceCallback(10002, "");
        assertFalse(StatusManage.isTraceStrated);
        assertFalse(StatusManage.isStart.get());

        StatusManage.isTraceStrated = true;
        listener.onStopTraceCallback(11001, "");
        assertTrue(StatusManage.isTraceStrated);
        listener.onStopTraceCallback(11004, "");
        assertFalse(StatusManage.isTraceStrated);

        // isProcessing is preset to true, so the assertion shows that gather code 12003 clears it
        // while setting isStart.
        StatusManage.isProcessing.set(true);
        listener.onStartGatherCallback(12003, "");
        assertTrue(StatusManage.isStart.get());
        assertFalse(StatusManage.isProcessing.get());
        listener.onStartGatherCallback(12001, "");
        assertFalse(StatusManage.isStart.get());

        listener.onStopGatherCallback(13001, "");
        assertTrue(StatusManage.isStart.get());
        listener.onStopGatherCallback(13002, "");
        assertFalse(StatusManage.isStart.get());
    }

    /**
     * 12000 fixes, each 1e-5 degrees of latitude apart, leave the page index at 3 after the first
     * fetch, yet the polyline holds every point.
     */
    @Test
    public void aTrackOfMoreThanOnePageIsDrawnWholeAtEveryFetch() {
        TracingActivity activity = Robolectric.buildActivity(TracingActivity.class).setup().get();
        move();
        for (int i = 0; i < 12000; i++) {
            gpsFix(30 + i * 1e-5, 120, 0);
        }
        passSeconds(3);
        List<LatLng> points = polyline(((MapView) activity.findViewById(R.id.tracing_mapView)).getMap()).getPoints();
        assertEquals(12000, points.size());
        assertEquals(3, app.app_baiduUtil.baidu_pageIndex);

        // A second fetch must redraw the whole track and not add to it: there are still 12000
        // points, and the last is at 30 + 11999 * 1e-5 = 30.11999.
        passSeconds(3);
        points = polyline(((MapView) activity.findViewById(R.id.tracing_mapView)).getMap()).getPoints();
        assertEquals(12000, points.size());
        assertEquals(30 + 11999 * 1e-5, points.get(11999).latitude, 1e-9);
    }

    /**
     * Of five fixes, the repeat right after 30.1,120.1 and the 0,0 fix are dropped, which leaves
     * 30.1, 30.2, 30.1. A repeat that is not next to its match stays in.
     */
    @Test
    public void zeroAndRepeatedPointsAreLeftOutOfTheTrack() {
        TracingActivity activity = Robolectric.buildActivity(TracingActivity.class).setup().get();
        move();
        gpsFix(30.1, 120.1, 0);
        gpsFix(30.1, 120.1, 0);
        gpsFix(0, 0, 0);
        gpsFix(30.2, 120.2, 0);
        gpsFix(30.1, 120.1, 0);
        passSeconds(3);
        List<LatLng> points = polyline(((MapView) activity.findViewById(R.id.tracing_mapView)).getMap()).getPoints();
        assertEquals(3, points.size());
        assertEquals(30.2, points.get(1).latitude, 0);
        assertEquals(30.1, points.get(2).latitude, 0);
    }

    @Test
    public void whileNotGatheringTheLatestStoredPointIsThePosition() {
        shadowOf(Looper.getMainLooper()).idle();
        app.app_baiduUtil.baidu_start();
        shadowOf(Looper.getMainLooper()).idle();
        gpsFix(30.7, 120.7, 0);
        // Gathering is stopped and the cached latitude is zeroed, so the values read after the
        // timer fires can only come from the stored point.
        new MyTraceListener().onStopGatherCallback(0, "");
        CurrentLocation.latitude = 0;

        // No activity is open here, so the test sets the timer itself before letting three seconds
        // pass.
        app.app_baiduUtil.setTimer(3, 3);
        passSeconds(3);
        assertEquals(30.7, CurrentLocation.latitude, 0);
        assertEquals(120.7, CurrentLocation.longitude, 0);
    }
}
