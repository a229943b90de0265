/*
 * MessageDynamicPanel holds the state of one on-screen message: its text, start and current
 * position, velocity, RGB colour, alpha and timing. Both constructors set the fields through
 * initialize. MessageQueueDynamicPanel.update then moves the message, counts down remainingTime,
 * and fades alpha toward speed or toward zero.
 */
package com.taltavik.DynamicPanels.ui;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Vector22;

public class MessageDynamicPanel {
    public Vector22 position;
    public Vector22 startPosition;
    public Vector22 velocity;
    public String text;
    public int duration;
    public int elapsed;
    public boolean arrived;
    public int red;
    public int green;
    public int blue;
    public float alpha;
    public float maxAlpha;
    public GameFont font;
    public boolean persistent;
    public boolean scrolls; // moves vertically only, until threshold is travelled
    public float threshold; // vertical distance to travel while scrolls is true
    public float scrollTime;
    public int remainingTime;
    public float speed;
    public boolean alphaSet = false;

    public MessageDynamicPanel(String text, int remainingTime, Vector22 start, Vector22 speed, int r, int g, int b, float alpha, boolean scrolls, float threshold) {
        initialize(text, remainingTime, start, speed, r, g, b, alpha, scrolls, threshold);
    }

    /**
     * Makes a white, motionless, non-scrolling message with alpha 0; speed is the alpha target
     * that the queue's fade-in eases toward.
     */
    public void setup(String text, int duration, Vector22 position, float speed) {
        initialize(text, duration, position, Vector22.ZERO, 255, 255, 255, 0, false, 0);
        this.duration = duration;
        this.speed = speed;
    }

    /**
     * Builds new Vector22 instances from the given vectors, fixes maxAlpha at 255 and sets
     * duration equal to remainingTime, which the queue uses to detect the first second.
     */
    public final void initialize(String text, int remainingTime, Vector22 startPosition, Vector22 speed, int r, int g, int b, float alpha, boolean scrolls, float threshold) {
        this.text = text;
        this.remainingTime = remainingTime;
        position = new Vector22(startPosition);
        this.startPosition = new Vector22(startPosition);
        velocity = new Vector22(speed);
        blue = b;
        green = g;
        red = r;
        this.alpha = alpha;
        maxAlpha = 255;
        this.scrolls = scrolls;
        this.threshold = threshold;
        scrollTime = scrollTime;
        duration = remainingTime;

    }

    /**
     * Sets remainingTime and duration to the same value, so the fade windows in the queue are
     * measured from the start.
     */
    public MessageDynamicPanel(String text, int duration, Vector22 position, float speed) {
        setup(text, duration, position, speed);
    }

}
