/*
 * Recorder container that adds per-slot color and alpha arrays, sized like the inherited sample
 * arrays so all of them share one slot index.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class BitmapDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6529685098267757690L;

    //Bitmap Data

    public short[] colors;
    public short[] alphas;

    public BitmapDataContainer()
    {
        super(RecorderConfig.bufferSize);

        colors = new short[RecorderConfig.bufferSize];
        alphas = new short[RecorderConfig.bufferSize];
    }

    /**
     * Sizes every array to maxFrames instead of RecorderConfig.bufferSize; nothing in the shown
     * record methods writes colors or alphas.
     */
    public BitmapDataContainer(int maxFrames)
    {
        super(maxFrames);

        colors = new short[maxFrames];
        alphas = new short[maxFrames];

        counts = new short[maxFrames];
    }

}
