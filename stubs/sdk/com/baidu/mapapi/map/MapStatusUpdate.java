/* Stand-in for the Baidu map SDK, which no registry serves: where the map is asked to look. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    /* The centre asked for, or the box to fit, whichever the update was made from. */
    public final LatLng target;
    public final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, LatLngBounds bounds) {
        this.target = target;
        this.bounds = bounds;
    }
}
