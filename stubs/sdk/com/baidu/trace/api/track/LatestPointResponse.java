/* Stand-in for the Baidu trace SDK, which no registry serves: the answer to a latest-point query. */
package com.baidu.trace.api.track;

public class LatestPointResponse {

    private final int status;
    private final LatestPoint latestPoint;

    public LatestPointResponse(int status, LatestPoint latestPoint) {
        this.status = status;
        this.latestPoint = latestPoint;
    }

    public int getStatus() {
        return status;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
