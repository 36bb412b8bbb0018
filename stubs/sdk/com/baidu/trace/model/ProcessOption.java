/*
 * Stand-in for the Baidu trace SDK, which no registry serves: how a track query is to be cleaned
 * up. The stand-in keeps the options and answers with the points as recorded.
 */
package com.baidu.trace.model;

public class ProcessOption {

    private int radiusThreshold;
    private boolean needDenoise;
    private boolean needVacuate;
    private boolean needMapMatch;
    private TransportMode transportMode;

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
    }

    public boolean isNeedMapMatch() {
        return needMapMatch;
    }

    public void setNeedMapMatch(boolean needMapMatch) {
        this.needMapMatch = needMapMatch;
    }

    public TransportMode getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }
}
