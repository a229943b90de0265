package com.taltavik.platform;

/**
 * Told by GameGDX of every pointer's presses, moves and releases (in UI coordinates), and once
 * per fixed step.
 */
public interface TouchListener {
    void onPointerPress(int pointer);

    void onPointerEvent(int pointer, int x, int y);

    void onPointerRelease(int pointer);

    void update();
}
