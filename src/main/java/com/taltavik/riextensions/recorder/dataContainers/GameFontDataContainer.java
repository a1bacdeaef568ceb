/*
 * Recorder container for text glyphs that keeps positions, angles, states and string-cache
 * references but drops the scale and z arrays.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class GameFontDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6929685098267757690L;

    public GameFontDataContainer()
    {
        super(RecorderConfig.bufferSize);

        scales = null;
        zValues = null;
    }

    /**
     * Writes one glyph into the slot chosen by (time - startTime) modulo bufferSize, so start must
     * run first. Text is stored as its index in the shared cache plus one, which leaves 0 for
     * slots without text or when the full cache refused the string.
     */
    public void recordGlyph(long time, MetaDataContainer stringCache, String text, float x, float y, float rotation, int id)
    {
        currentIndex = (short) ((time - startTime) % RecorderConfig.bufferSize);
        lastTime = time;

        angles[currentIndex] = (short) (rotation * 100);

        int txtId = stringCache.indexOf(text);
        if (txtId == -1)
        {
            stringCache.add(text);
            txtId = stringCache.indexOf(text);
        }

        counts[currentIndex] = (short) (txtId + 1);
        xPositions[currentIndex] = (short) x;
        yPositions[currentIndex] = (short) y;

        states[currentIndex] = (short) id;
    }

    public GameFontDataContainer(int maxFrames)
    {
        super(maxFrames);

        scales = null;
        zValues = null;
    }

}
