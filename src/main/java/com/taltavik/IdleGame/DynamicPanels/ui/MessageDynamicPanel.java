/*
 * Holds the state of one floating text message: its text, colour, scale, position, velocity,
 * remaining and total lifetime, and fade and keep-alive flags. MessageQueueDynamicPanel moves,
 * fades, scales and draws it.
 */
package com.taltavik.IdleGame.DynamicPanels.ui;

import com.taltavik.gamemanager.Point;

public class MessageDynamicPanel {
    public String text;
    public int timeLeft;
    public int totalTime;
    public Point position;
    public Point startPosition;
    public Point velocity;
    public float opacity;
    public float scale;
    public int red;
    public int green;
    public int blue;
    public boolean moving;
    /**
     * How far, vertically from startPosition, a moving panel travels before it starts fading.
     */
    public float moveThreshold;
    public float startOffset;
    public boolean fading;
    /**
     * The timeLeft value at the moment fading began. The queue divides by it to compute opacity.
     */
    public int fadeStartTime;
    public float fadeSpeed;
    public boolean keepAlive;

    public MessageDynamicPanel(String text, int timeLeft, Point position, Point velocity, int red, int green, int blue, float scale, boolean moving, float moveThreshold) {
        init(text, timeLeft, position, velocity, red, green, blue, scale, moving, moveThreshold);
    }

    public boolean paused = false;

    /**
     * Builds new Points from position and velocity. startPosition is the reference the queue
     * measures vertical travel against. totalTime keeps the starting lifetime for the scaling
     * phases, and opacity starts at 255, fully opaque.
     */
    public final void init(String text, int timeLeft, Point position, Point velocity, int red, int green, int blue, float scale, boolean moving, float moveThreshold) {
        this.text = text;
        this.timeLeft = timeLeft;
        this.position = new Point(position);
        this.startPosition = new Point(position);
        this.velocity = new Point(velocity);
        this.blue = blue;
        this.green = green;
        this.red = red;
        this.scale = scale;
        this.opacity = 255;
        this.moving = moving;
        this.moveThreshold = moveThreshold;
        this.startOffset = startOffset;
        this.totalTime = timeLeft;
    }

}
