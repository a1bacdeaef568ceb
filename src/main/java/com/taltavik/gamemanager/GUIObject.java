/*
 * Provides a rectangular on-screen UI element that is either blank (type 0), a single bitmap (1),
 * a cycling bitmap sequence (2) or a text box (3). Bounds are kept as min/max coordinates around a
 * center. The static factories set type, size, visibility and contents, and setPosition derives
 * the bounds from width, height, scale and stretch. Because of that, fields changed after
 * setPosition only affect the bounds once it is called again. The same bounds drive hit testing,
 * the debug outline and the SelectableButton size queries, while displayScale is a highlight
 * factor that only enlarges the drawing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject implements SelectableButton {
    public float stretch = 1;
    public short type;// 0 none, 1 bitmap, 2 bitmap frames, 3 text
    public int id;
    public float scale = 1f;
    /**
     * Multiplied into the drawing scale only, so highlighting enlarges the image without changing
     * the clickable bounds.
     */
    public float displayScale = 1;
    /**
     * Recomputed only by setPosition; they reflect scale and stretch as they were at the last
     * call.
     */
    public float minX, maxX, minY, maxY;
    public float centerX, centerY;
    public Bitmap[] bitmaps;
    public int frameIndex;
    public GUIObjectEventListener listener;
    public boolean visible;
    public boolean disposing = false;
    public String text;
    public int width,height;//used to calculate the click bounds

    /**
     * Produces an invisible type 0 element: nothing is drawn, and containsPoint rejects every
     * point until visible is set.
     */
    public static GUIObject create(int requestID, float x, float y, float w, float h) {
        GUIObject guiObject = new GUIObject(requestID);
        // The casts truncate fractional sizes, so a width of 99.9 becomes 99.
        guiObject.width = (int) w;
        guiObject.height = (int) h;
        guiObject.setPosition(x, y);
        guiObject.type = 0;
        guiObject.visible = false;
        return guiObject;
    }

    public static GUIObject fromBitmap(int requestID, float x, float y, Bitmap bitmap) {
        return fromBitmapSized(requestID, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }
    public static GUIObject fromBitmapSized(int requestID, float x, float y, Bitmap bitmap, float width, float height) {
        GUIObject guiObject = create(requestID, x, y, width, height);
        guiObject.bitmaps = new Bitmap []{bitmap};
        guiObject.frameIndex = 0;
        guiObject.type = 1;
        guiObject.visible = true;
        return guiObject;
    }

    public static GUIObject fromText(int requestID, String text, int x, int y, int width, int height) {
        return fromTextScaled(requestID, text, x, y, width, height, 1);
    }
    public static GUIObject fromTextScaled(int requestID, String text, int x, int y, int width, int height,float scale) {
        GUIObject guiObject = new GUIObject(requestID);
        guiObject.scale = scale;

        // The size is scaled here and setPosition scales it again, so the bounds span width *
        // scale² (width 100 at scale 2 spans 400), matching drawText's scale * scale text size.
        guiObject.width = (int)(width*scale);
        guiObject.height = (int)(height*scale);
        guiObject.setPosition(x, y);
        guiObject.type = 3;
        guiObject.visible = true;
        guiObject.text = text;
        return guiObject;
    }

    public static GUIObject fromFrames(int requestID, int x, int y, Bitmap[] frames) {
        // The frames array needs at least one bitmap; the first bitmap's size is used for every
        // frame.
        GUIObject object = fromFrameSet(requestID,x,y,frames,frames[0].getWidth(),frames[0].getHeight());
        object.scale = 1;
        return object;
    }

    public static GUIObject fromFramesScaled(int requestID, int x, int y, Bitmap[] frames,float scale) {
        GUIObject object = fromFrameSet(requestID,x,y,frames,frames[0].getWidth(),frames[0].getHeight());
        // The bounds were computed inside fromFrameSet while scale was still 1, so this scale
        // enlarges the drawing but not the clickable area.
        object.scale = scale;
        return object;
    }

    public static GUIObject fromFrameSet(int requestID, int x, int y, Bitmap[] bitmaps,float width,float height) {
        // Built through the single-bitmap path with a null bitmap, which is immediately replaced
        // by the whole array; visible is therefore true.
        GUIObject guiObject = fromBitmapSized(requestID, x, y, null, width, height);
        guiObject.bitmaps = bitmaps;
        guiObject.frameIndex = 0;
        guiObject.type = 2;
        return guiObject;
    }

    public static GUIObject fromLabeledFrameSet(int id, String labelText, int x, int y, Bitmap[] animFrames, float animScale,float stretchX) {
        GUIObject button = GUIObject.fromFrameSet(id, x, y, animFrames,animFrames[0].getWidth(),animFrames[0].getHeight());
        button.scale = animScale;
        button.text = labelText;
        button.stretch = stretchX;
        // Repositioning at the existing center recomputes the bounds with the new scale and
        // stretch, which fromFrameSet had built with 1 and 1. Example: 100 wide, scale 1.2 and
        // stretch 1.5 give a span of 180.
        button.setPosition(button.getCenterX(),button.getCenterY());
        return button;
    }

    public GUIObject(int id) {
        this.id = id;
        listener= null;
    }
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight()
    {
        return getMaxY()-getMinY();
    }

    public float getMinY() {
        return minY;
    }

    public int getId() {
        return id;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        drawWithAlpha(polygonSpriteBatch,255);
        drawDebugBounds(polygonSpriteBatch);
    }

    public void drawWithAlpha(PolygonSpriteBatch polygonSpriteBatch,float alpha) {
        if (type == 0 || !visible) {
            return;
        }
        else if(type == 3){
            drawText(polygonSpriteBatch);
            return;
        }
        // Draws the current frame centered on centerX/centerY, with its origin at the bitmap's
        // middle, rotation 0 and uniform scale scale * displayScale.
        Bitmap.drawRotated(polygonSpriteBatch, bitmaps[frameIndex], centerX - bitmaps[frameIndex].getWidth() / 2.0f, centerY - bitmaps[frameIndex].getHeight() / 2.0f, (float) (bitmaps[frameIndex].getWidth() / 2), (float) (bitmaps[frameIndex].getHeight() / 2), 0, scale*displayScale, scale*displayScale,alpha);
        drawDebugBounds(polygonSpriteBatch);
    }

    public void drawDebugBounds(PolygonSpriteBatch polygonSpriteBatch) {
        if (Debug.showDebugBounds) {
            // Shows the bounds as a one-pixel red outline when the global debug flag is set.
            Bitmap.drawRect(polygonSpriteBatch, minX, minY, Math.abs(minX - maxX), Math.abs(minY - maxY), 255, 0, 0, 255, 1);
        }
    }

    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
        // stretch applies to both axes. Example: width 80, scale 1, stretch 1.5 at x 100 gives
        // minX 40 and maxX 160.
        minX = (x - ((float)width * scale * stretch) / 2);
        maxX = (x + ((float)width * scale * stretch) / 2);
        minY = (y - ((float)height * scale * stretch) / 2);
        maxY = (y + ((float)height * stretch * scale) / 2);
    }

    public void nextFrame() {
        // For text, frameIndex toggles between 0 and 1, which drawText reads as the highlight
        // fill; the return below then skips frame cycling.
        if ((type == 3) && (++frameIndex > 1)) {
            frameIndex = 0;
        }

        if (type != 2) {
            return;
        }
        // Wraps to the first bitmap after the last one.
        if (++frameIndex >= bitmaps.length) {
            frameIndex = 0;
        }
    }

    public void update() {
    }

    /**
     * Disposes every bitmap and drops the listener; the flag makes a nested call return
     * immediately.
     */
    public void dispose2() {
        if (disposing)
            return;
        disposing = true;
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i].dispose();
            }
        }
        bitmaps = null;
        listener = null;
        disposing = false;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void release() {

    }

    public boolean containsPoint(int x, int y) {
        // The comparisons are strict, so a point exactly on an edge is outside; invisible elements
        // never report a hit.
        return (visible && x > this.minX && x < this.maxX && y > this.minY && y < this.maxY);
    }

    public final void drawText(PolygonSpriteBatch polygonSpriteBatch) {
        // A frameIndex of 1, set by nextFrame, fills the box green.
        if(frameIndex > 0) {
            Bitmap.fillRect(polygonSpriteBatch, minX, minY, maxX - minX, maxY - minY, 0, 255, 0, 255);
        }
        // The measured size is multiplied by scale² to match the draw scale, so the text stays
        // centered on centerX/centerY.
        float boundsX = Bitmap.defaultFont.getStringWidth(text);
        float boundsY = Bitmap.defaultFont.getLineHeight();
        Bitmap.drawText(polygonSpriteBatch, text, centerX - (boundsX*scale*scale) / 2, centerY - (boundsY*scale*scale) / 2, scale*scale);
        // Outlines all four edges of the bounds in red.
        Bitmap.drawLine(polygonSpriteBatch, minX, minY, maxX, minY, 1, 255, 0, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, maxX, minY, maxX, maxY, 1, 255, 0, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, minX, minY, minX, maxY, 1, 255, 0, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, minX, maxY, maxX, maxY, 1, 255, 0, 0, 255);
    }

    public void deallocate() {
    // An exception while disposing stops the remaining bitmaps from being disposed, but the array
    // is still dropped; unlike dispose2, the listener is kept.
    try {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                    bitmaps[i].dispose();

            }
        }
    }catch(Exception e){}
        bitmaps=null;
    }

    @Override
    public void setHighlightScale(float scale){
        this.displayScale = scale;
    }
    @Override
    public float getSelectionY() {
        return centerY;
    }

    @Override
    public float getSelectionX() {
        return centerX;
    }

    @Override
    public float getWidth() {
        // Derived from the bounds, so it includes the scale and stretch in effect at the last
        // setPosition.
        return getMaxX()-getMinX();
    }

    @Override
    public float getSelectionOffset() {
        return 0;
    }

    @Override
    public void resetHighlight(boolean b){
        displayScale = 1f;
    }

    @Override
    public boolean isHidden() {
        return !visible;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }


    @Override
    public String toString() {
        return super.toString()+" ID : "+id;
    }
}
