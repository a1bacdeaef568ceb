package com.taltavik.riextensions.recorder.dataContainers;

/**
 * Adds no fields and keeps every base array, so base record works unchanged.
 */
public class TouchDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 7329685098267757690L;
}
