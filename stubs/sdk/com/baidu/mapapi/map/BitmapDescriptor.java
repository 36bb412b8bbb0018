/* Stand-in for the Baidu map SDK, which no registry serves: a marker's icon, by its resource. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
