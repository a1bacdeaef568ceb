/*
 * Base for fixed-size recorders that store one sample per slot in parallel short arrays, all keyed
 * by currentIndex. start sets the label and time origin and zeroes counts. record then maps each
 * timestamp into a ring of RecorderConfig.bufferSize slots and stores position, scaled angle,
 * scale, z value and status. Subclasses add arrays or null out unused ones, and the filled
 * container is written with Java serialization.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.analytics.analyticsri.compression.GzipUtils;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class RecorderDataContainer implements Serializable
{
    private static final long serialVersionUID = 7129685098267757690L;

    public short xPositions[];
    public short yPositions[];
    public short zValues[];

    //Angles are to be rounded to 2 places after decimal
    public short angles[];

    //Scales are to be rounded to 2 places after decimal
    public short scales[];

    public short states[];

    /**
     * Spine and glyph recording store a string-cache index plus one here, so zero marks a slot
     * with no reference.
     */
    public short counts[];

    public String label;

    public short currentIndex = 0;

    public long startTime;
    public long lastTime;

    public RecorderDataContainer()
    {
    }

    /**
     * maxFrames must be at least RecorderConfig.bufferSize, since record indexes modulo that value.
     */
    public RecorderDataContainer(int maxFrames)
    {
        xPositions = new short[maxFrames];
        yPositions = new short[maxFrames];
        zValues = new short[maxFrames];
        angles = new short[maxFrames];
        scales = new short[maxFrames];
        states = new short[maxFrames];
        counts = new short[maxFrames];
    }

    /**
     * Resets only counts; the other arrays keep earlier samples until they are overwritten.
     */
    public void start(String label, long time)
    {
        this.label = label;
        startTime = time;
        lastTime = startTime;

        if(counts != null)
            Arrays.fill(counts, (short) 0);
    }

    public void record(long time, float x, float y, float angle, float scale, float zValue, short status)
    {

        // time must not precede startTime, or the remainder is negative and indexing throws.
        // Samples RecorderConfig.bufferSize apart overwrite the same slot.
        this.currentIndex = (short) ((time - startTime) % RecorderConfig.bufferSize);
        this.lastTime = time;

        // Angles and scales are multiplied by 100 and truncated, so angle 1.239 stores 123 and
        // scale 0.5 stores 50; positions and z values lose their fraction.
        this.xPositions[currentIndex] = (short) x;
        this.yPositions[currentIndex] = (short) y;
        this.angles[currentIndex] = (short) (angle * 100);
        this.scales[currentIndex] = (short) (scale * 100);
        this.zValues[currentIndex] = (short) zValue;
        this.states[currentIndex] = status;
    }

    /**
     * Returns the uncompressed serialized bytes, or null if writing fails; the gzip copy is made
     * only to print both sizes.
     */
    public byte[] serialize()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try
        {
            out = new ObjectOutputStream(bos);
            out.writeObject(this);
            out.flush();
            byte rawData[] = bos.toByteArray();
            byte compData[] = GzipUtils.compress(rawData);
            System.out.println("Raw:" + rawData.length + ",Compressed:" + compData.length);
            return rawData;

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                bos.close();
            }
            catch (IOException ignored) { }
        }
        return null;
    }

    /**
     * Writes into a caller-owned stream without flushing or closing it; exceptions are printed and
     * swallowed.
     */
    public void writeTo(ObjectOutputStream out)
    {
        try
        {
            out.writeObject(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
