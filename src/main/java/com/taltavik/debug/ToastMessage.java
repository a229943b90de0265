/*
 * Short on-screen text that fades out over a fixed duration. render draws the text and returns
 * false while time remains; once durationMillis has passed it draws nothing and returns true.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

class ToastMessage {
    public int x;
    public int y;
    public String text;
    public long startTime;
    public int durationMillis;
    public int alpha;

    public ToastMessage(String text, int durationMillis) {
        this.text = text;
        this.durationMillis = durationMillis;
        startTime = PlatformService.getCurrentTime();
        // The text is centered at a 0.8 scale; with screenWidth 800 and a string width of 200, x =
        // 400 - 80 = 320.
        x = (int) (GameManager.screenWidth / 2 - (Bitmap.getStringWidth(text) / 2) * 0.8f);
        y = (int) (GameManager.screenHeight / 2.0f - Bitmap.getFontHeight() * 2 * 0.8f);
        alpha = 255;
    }

    public boolean render(PolygonSpriteBatch polygonSpriteBatch, int index) {
        long timeRun = PlatformService.getCurrentTime() - startTime;
        if (timeRun > durationMillis) {
            return true;
        }
        // index lifts each toast by one 0.8-scaled line height, so several toasts stack instead of
        // overlapping.
        Bitmap.drawTextBox(polygonSpriteBatch, text, x, y - index * Bitmap.getFontHeight() * 0.8f, 255, 0, 0, alpha, 0.8f, 0, 0, 0);
        // Alpha is computed after drawing, so it takes effect on the next call; halfway through a
        // 1000 ms toast it is 127.
        alpha = (int) (255 * (1 - ((float) timeRun / durationMillis)));
        return false;
    }
}
