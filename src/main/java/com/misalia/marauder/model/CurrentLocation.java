/*
 * Holds the last known position and its time as shared static fields.
 */
package com.misalia.marauder.model;

public class CurrentLocation {
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static long locTime = 0L;
}
