/* Stand-in for the Baidu trace SDK, which no registry serves: one page of a track query's points. */
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {

    private final int status;
    private final int total;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int status, int total, List<TrackPoint> trackPoints) {
        this.status = status;
        this.total = total;
        this.trackPoints = trackPoints;
    }

    public int getStatus() {
        return status;
    }

    /** All the points that the query matched, on every page. */
    public int getTotal() {
        return total;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
