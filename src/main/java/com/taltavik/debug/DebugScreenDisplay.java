/*
 * Static store that the debug overlay reads each frame. It holds plain counters, the latest value
 * under each text label, and per-class tallies of skeleton updates.
 */
package com.taltavik.debug;

import com.taltavik.platform.AnimationEventListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Per-frame debug counters and labelled values for the on-screen debug overlay. GameGDX fills it
 * while visible.
 */
public class DebugScreenDisplay {
    public static boolean visible = false;
    public static int drawCallCount;
    public static int flushCount;
    public static int skeletonUpdateCount;

    /**
     * Latest value per label, in the order the labels first came.
     */
    public static LinkedHashMap<String, Object> debugTexts = new LinkedHashMap<>();
    /**
     * Skeleton updates counted per owner class.
     */
    public static HashMap<String, Integer> skeletonUpdatesByOwner = new HashMap<>();

    public static void addDebugText(String label, Object value) {
        // Putting a label that already exists replaces its value but keeps its first place in the
        // order.
        debugTexts.put(label, value);
    }

    public static void onSkeletonUpdate(AnimationEventListener owner) {
        // Owners are keyed by simple class name, so two classes with the same simple name share
        // one count. A null owner counts under "null".
        String ownerClass = owner == null ? "null" : owner.getClass().getSimpleName();
        Integer count = skeletonUpdatesByOwner.get(ownerClass);
        skeletonUpdatesByOwner.put(ownerClass, count == null ? 1 : count + 1);
    }
}
