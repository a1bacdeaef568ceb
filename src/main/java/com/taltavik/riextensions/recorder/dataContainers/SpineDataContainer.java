/*
 * Recorder container for skeletal animation sprites that adds per-slot alpha and id arrays and
 * links each sample to a spine name in a shared string cache.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.Serializable;

public class SpineDataContainer extends RecorderDataContainer implements Serializable
{
    private static final long serialVersionUID = 7229685098267757690L;

    //Spine Data

    public short alphas[];

    public int ids[];

    public SpineDataContainer()
    {
        super(RecorderConfig.bufferSize);

        this.ids = new int[RecorderConfig.bufferSize];
        this.alphas = new short[RecorderConfig.bufferSize];
        this.counts = new short[RecorderConfig.bufferSize];
    }

    public SpineDataContainer(int maxFrames)
    {
        super(maxFrames);

        this.ids = new int[maxFrames];
        this.alphas = new short[maxFrames];
        this.counts = new short[maxFrames];
    }

    /**
     * Calls record first so currentIndex points at the new slot before alpha, id and cache index
     * are written there. A flipped sprite stores its angle negated, so 30 becomes -3000. counts
     * holds the cache index plus one, and the cache keeps the largest frameCount seen for each
     * spineId.
     */
    public void recordSpine(long time, String spineId, int frameCount, MetaDataContainer stringCache, float x, float y, float angle, float scale, float zValue, int id, boolean xFlip, float alpha, short status)
    {
        this.record(time, x, y, angle * (xFlip ? -1 : 1), scale, zValue, status);

        alphas[currentIndex] = (short) (alpha * 100);
        ids[currentIndex] = id;

        int spineIndex = stringCache.indexOf(spineId);
        if (spineIndex == -1)
        {
            stringCache.add(spineId);
            spineIndex = stringCache.indexOf(spineId);
        }
        stringCache.updateMaxCount(spineId, frameCount);

        counts[currentIndex] = (short) (spineIndex + 1);
    }

}
