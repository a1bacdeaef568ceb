/*
 * Recorder container with the full inherited sample arrays, each sized to
 * RecorderConfig.bufferSize, and no extra fields.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class CameraDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6629685098267757690L;

    public CameraDataContainer()
    {
        super(RecorderConfig.bufferSize);
    }
}
