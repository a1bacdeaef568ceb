/*
 * Recorder container that drops the inherited scale and angle arrays after the base constructor
 * allocates them, keeping positions, z values, states and counts.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class DecoPolyDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6729685098267757690L;

    public DecoPolyDataContainer(int maxFrames)
    {
        super(maxFrames);

        scales = null;
        angles = null;
    }

    public DecoPolyDataContainer()
    {
        super(RecorderConfig.bufferSize);

        scales = null;
        angles = null;
    }

}
