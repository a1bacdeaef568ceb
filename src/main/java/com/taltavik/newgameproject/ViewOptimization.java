/*
 * Holds two static flags, off by default, that pause skeleton drawing or updating while set.
 */
package com.taltavik.newgameproject;

/**
 * Global switches read by SpineSkeleton: while set, skeletons are not drawn or not updated.
 */
public class ViewOptimization {
    public static boolean isRenderingDisabled = false;
    public static boolean isUpdateDisabled = false;
}
