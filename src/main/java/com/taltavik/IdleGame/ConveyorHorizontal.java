/*
 * Horizontal lane of boxes that writes nothing to storage. Boxes enter at position 0, and advance
 * adds speed times the frame scale until each reaches its slot. popReady removes the head box once
 * it reaches the end of the lane at capacity * spacing * 2. draw clamps every box's x to maxX.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class ConveyorHorizontal {
    public Bitmap sprite;
    public Bitmap[] sprites;
    public int capacity;
    public final float ratio = 0.5f;
    /**
     * Static and shared by all instances; each constructor sets it to half the box bitmap width
     * times ratio.
     */
    public static float spacing = 0;
    public CQueue queue;
    public float speed;


    public ConveyorHorizontal(int size, int s, float speed) {
        capacity = size;
        this.speed = speed;
        queue = new CQueue(size);
        sprite = BitmapCacher.boxBitmap;
        spacing = sprite.getWidth()/2 * ratio;
    }

    public ConveyorHorizontal(int size, int s, float speed,boolean set) {
        capacity = size;
        this.speed = speed;
        queue = new CQueue(size);
        sprite = BitmapCacher.boxBitmap;
        spacing = sprite.getWidth()/2 * ratio;
        if (set){
        sprites = new Bitmap[size];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = BitmapCacher.getRandomBoxBitmap();
        }}
    }

    public int fillQueue(int amount) {
        while (amount > 0 && queue.size() < capacity) {
            queue.enqueue(0);
            amount--;
        }
        return amount;
    }

    /**
     * Dequeues exactly the current count, leaving head and tail at -1.
     */
    public void clear(){
        int j = queue.size();
        for (int i = 0; i < j; i++) {
            queue.dequeue();
        }
    }

    public void draw(PolygonSpriteBatch g, float x, float y, float maxX) {
        if (queue.isEmpty()) return;
        int i = queue.head;
        while (i != queue.tail) {
            float p = queue.values[i];
            if (sprites != null)
                Bitmap.drawBitmapTransformed(g, sprites[i], Math.min(x + p,maxX), y, 0, 0, 0, ratio, ratio);
            else
                Bitmap.drawBitmapTransformed(g, sprite, Math.min(x + p,maxX), y, 0, 0, 0, ratio, ratio);
            i = i + 1;
            i = i % queue.capacity;
        }
        float p = queue.values[i];
        if (sprites != null)
            Bitmap.drawBitmapTransformed(g, sprites[i], Math.min(x + p,maxX), y, 0, 0, 0, ratio, ratio);
        else {
            Bitmap.drawBitmapTransformed(g, sprite, Math.min(x + p,maxX) , y, 0, 0, 0, ratio, ratio);
        }
    }

    public boolean popReady() {
        // With capacity 3 and spacing 10, the head is removed once its position reaches 60.
        if (queue.size() > 0 && queue.peek() >= capacity * spacing *2) {
            queue.dequeue();
            return true;
        } else return false;
    }


    public void advance() {
        if (queue.isEmpty()) return;
        int i = queue.head;
        int j = 0;
        while (i != queue.tail) {
            float p = queue.values[i];
            // Slots count back from the end: with capacity 3 and spacing 10 the head stops at 60,
            // the next box at 40 and the third at 20, so boxes entering at 0 line up behind one
            // another.
            float max = 0 + (capacity - j) * spacing *2;
            if (p < max) {
                float np = p + speed * GameGDX.instance.getFrameScale();
                queue.values[i] = np;
            }
            i = i + 1;
            j = j + 1;
            i = i % queue.capacity;
        }
        // The tail box is handled after the loop because the loop stops before it.
        float p = queue.values[i];
        float max = 0 + (capacity - j) * spacing*2;
        if (p < max) {
            float np = p + speed * GameGDX.instance.getFrameScale();
            queue.values[i] = np;
        }
    }
}
