package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

/**
 * Floating texts (damage numbers, "+20% Damage"...). Each text moves by its velocity once a frame
 * (60 fps), lives for its duration in milliseconds and fades out over the last third of it. Drawn
 * centred on its position, offset by the camera position passed to paint.
 */
public class MessageQueue {
    public static final float FRAME_MILLIS = 1000f / 60f;

    public BitmapFont font;
    public final ArrayList<Message> messages = new ArrayList<>();

    public static class Message {
        public String text;
        public Vector22 position;
        public Vector22 velocity;
        public int red, green, blue;
        public float alpha;
        public float scale;
        public float duration;
        public float remaining;
        /** The queue's font when the text was added (a font set just for one text stays with it). */
        public BitmapFont font;
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void add(String text, int durationMillis, Vector22 position, Vector22 velocity, int r, int g, int b, float scale) {
        showText(text, durationMillis, position, velocity, r, g, b, 1f, scale);
    }

    /**
     * alpha is the text's full opacity (0 to 1).
     */
    public void showText(String text, int durationMillis, Vector22 position, Vector22 velocity, int r, int g, int b, float alpha, float scale) {
        Message message = new Message();
        message.text = text;
        message.position = new Vector22(position);
        message.velocity = new Vector22(velocity);
        message.red = r;
        message.green = g;
        message.blue = b;
        message.alpha = alpha;
        message.scale = scale;
        message.duration = durationMillis;
        message.remaining = durationMillis;
        message.font = font;
        messages.add(message);
    }

    public void update() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            message.position.x += message.velocity.x;
            message.position.y += message.velocity.y;
            message.remaining -= FRAME_MILLIS;
            if (message.remaining <= 0) {
                messages.remove(i);
            }
        }
    }

    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            BitmapFont font = message.font != null ? message.font : this.font;
            if (font == null) continue;
            float fade = Math.min(1f, message.remaining / (message.duration / 3f));
            int a = (int) (255 * message.alpha * Math.max(0f, fade));
            float x = message.position.x - cameraPosition.x - font.getStringWidth(message.text) * message.scale / 2f;
            float y = message.position.y - cameraPosition.y;
            font.drawString(message.text, batch, x, y, message.red, message.green, message.blue, a, message.scale);
        }
    }

    public void draw(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        paint(batch, cameraPosition);
    }

    public void clear() {
        messages.clear();
    }

    public void restart() {
        clear();
    }

    public void deallocate() {
        clear();
        font = null;
    }
}
