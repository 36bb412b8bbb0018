/*
 * Stand-in for the Baidu trace SDK, which no registry serves: how a track query is to be cleaned
 * up. The stand-in answers with the points as recorded, so it keeps only what is read back.
 */
package com.baidu.trace.model;

public class ProcessOption {

    private boolean needMapMatch;
    private TransportMode transportMode;

    public void setRadiusThreshold(int radiusThreshold) {
    }

    public void setNeedDenoise(boolean needDenoise) {
    }

    public void setNeedVacuate(boolean needVacuate) {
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
