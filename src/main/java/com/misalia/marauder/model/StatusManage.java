/*
 * Process-wide flags shared by the listeners; three are atomic so threads can compare-and-set
 * them.
 */
package com.misalia.marauder.model;

import java.util.concurrent.atomic.AtomicBoolean;

public class StatusManage {

    public static AtomicBoolean isProcessing = new AtomicBoolean(false);
    public static AtomicBoolean isMoving = new AtomicBoolean(false);
    public static AtomicBoolean isStart = new AtomicBoolean(false);
    public static boolean isTraceStrated = false;
}
