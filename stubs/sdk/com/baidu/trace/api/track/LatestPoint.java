/* Stand-in for the Baidu trace SDK, which no registry serves: the newest recorded point. */
package com.baidu.trace.api.track;

public class LatestPoint extends TrackPoint {

    public LatestPoint(TrackPoint point) {
        super(point.getLocation(), point.getLocTime());
    }
}
