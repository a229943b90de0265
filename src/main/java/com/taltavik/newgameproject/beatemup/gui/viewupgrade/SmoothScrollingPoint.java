/*
 * Holds the scroll tuning state as public fields with fixed starting values, such as step at 0.1 /
 * 1.5, about 0.0667; the class has no logic of its own.
 */
package com.taltavik.newgameproject.beatemup.gui.viewupgrade;

public class SmoothScrollingPoint {
    public final float minSpeed;
    public final float maxSpeed;
    public float speed;
    public float targetSpeed;
    public final float friction;
    public float position;
    public boolean scrolling;
    public float offset;
    public float step;

    public SmoothScrollingPoint() {
        minSpeed = 1.5f;
        maxSpeed = 2000f;
        speed = 100f;
        targetSpeed = 1;
        friction = 200f;
        position = 0.5f;
        scrolling = false;
        offset = 0f;
        step = (0.1f / 1.5f);
    }
}
