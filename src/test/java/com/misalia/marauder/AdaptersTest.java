/*
 * Tests three list helpers without the server. The first is ImeiAdapterManagement, which holds
 * device adapters by position and refreshes the held ones together. The second is RouteAdapterH,
 * whose rows report radio and label clicks to a listener. The third is ZXingUtils.createQRImage,
 * given empty and non-empty content. Each adapter test builds a bare Robolectric activity for the
 * views to live in.
 */
package com.misalia.marauder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.misalia.marauder.Utils.ZXingUtils;
import com.misalia.marauder.adapter.ImeiAdapter;
import com.misalia.marauder.adapter.RouteAdapterH;
import com.misalia.marauder.model.Get_Rec_Trace;
import com.misalia.marauder.model.ImeiAdapterManagement;
import com.misalia.marauder.model.Imei_Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /** Counts how often an adapter is told that its data changed. */
    private static int[] changes(RecyclerView.Adapter<?> adapter) {
        // A one-element array, so the anonymous observer can raise the count that the caller keeps
        // reading after this returns.
        int[] count = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        });
        return count;
    }

    /**
     * Adding at a taken position replaces the adapter there, and removing position 0 drops the
     * first adapter. After the second refresh only the replacement has been notified, while first
     * and second each stay at one change.
     */
    @Test
    public void imeiAdaptersAddedByPositionAreRefreshedTogetherAndRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Imei_Data> devices = new ArrayList<>();
        ImeiAdapter first = new ImeiAdapter(activity, devices, 0);
        ImeiAdapter second = new ImeiAdapter(activity, devices, 1);
        ImeiAdapter replacement = new ImeiAdapter(activity, devices, 1);
        int[] firstChanges = changes(first);
        int[] secondChanges = changes(second);
        int[] replacementChanges = changes(replacement);
        ImeiAdapterManagement management = new ImeiAdapterManagement();

        management.addAdapter(0, first);
        management.addAdapter(1, second);
        management.dataChangeRefresh();
        assertEquals(1, firstChanges[0]);
        assertEquals(1, secondChanges[0]);

        // Position 1 is held by second, so replacement takes its place and second is no longer
        // refreshed.
        management.addAdapter(1, replacement);
        management.removeAdapter(0);
        management.dataChangeRefresh();
        assertEquals(1, firstChanges[0]);
        assertEquals(1, secondChanges[0]);
        assertEquals(1, replacementChanges[0]);
    }

    /**
     * A first radio click on an unselected row selects it, and a second click on that radio, now
     * selected, asks to display the row instead. Label clicks always display and never select, yet
     * they move the adapter's position to their row.
     */
    @Test
    public void aRouteIsSelectedByItsRadioOnceAndShownByItsLabelEveryTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Get_Rec_Trace> routes = new ArrayList<>();
        for (String name : Arrays.asList("上班", "回家")) {
            Get_Rec_Trace route = new Get_Rec_Trace();
            route.setRec_alias(name);
            routes.add(route);
        }
        RouteAdapterH adapter = new RouteAdapterH(routes);
        List<String> calls = new ArrayList<>();
        adapter.setRouteClickListener(new RouteAdapterH.RouteClickListener() {
            @Override
            public void onItemSelectClickListener(int position) {
                calls.add("select " + position);
            }

            @Override
            public void onDisplayClickListener(int position) {
                calls.add("display " + position);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Gives the RecyclerView looper time to lay out its rows, so that findViewByPosition finds
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View row = list.getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.route_h_img).performClick();
        row.findViewById(R.id.route_h_img).performClick();
        // Lets the adapter rebind the rows before their icons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("select 1", "display 1"), calls);
        assertEquals(R.mipmap.ic_radio_button_checked_black_24dp, icon(list, 1));
        assertEquals(R.mipmap.ic_radio_button_unchecked_black_24dp, icon(list, 0));

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.route_h_display).performClick();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.route_h_display).performClick();
        assertEquals(Arrays.asList("select 1", "display 1", "display 0", "display 0"), calls);
        // Row 1 was the last one selected, yet the two label clicks on row 0 leave the position at
        // 0.
        assertEquals(0, adapter.getmPosition());
    }

    /**
     * getCreatedFromResId gives the resource that the radio's drawable came from, which tells
     * checked from unchecked.
     */
    private static int icon(RecyclerView list, int position) {
        ImageView radio = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.route_h_img);
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aQrCodeIsMadeOnlyForSomeContent() {
        // Empty and null content give no image, while other content gives a bitmap.
        assertNull(ZXingUtils.createQRImage("", 100, 100));
        assertNull(ZXingUtils.createQRImage(null, 100, 100));
        assertNotNull(ZXingUtils.createQRImage("hash_code=1", 100, 100));
    }
}
