/*
 * Recorder container for touch samples that uses only the inherited arrays, each sized to
 * RecorderConfig.bufferSize.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class TouchDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 7329685098267757690L;

    public TouchDataContainer()
    {
        super(RecorderConfig.bufferSize);
    }
}
