/*
 * Holds the three marker icons as shared static descriptors that stay null until init runs, so
 * init must come before MapUtil adds a marker with them.
 */
package com.misalia.marauder.Utils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.misalia.marauder.R;

/**
 * 地图标记的图标
 */
public class BitmapUtil {

    public static BitmapDescriptor bmArrowPoint = null;
    public static BitmapDescriptor bmStart = null;
    public static BitmapDescriptor bmEnd = null;

    public static void init() {
        bmArrowPoint = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point);
        bmStart = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        bmEnd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
    }
}
