package com.taltavik.debug;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * What the debug display shows over the game: named values, messages that stay up for a given
 * number of milliseconds, and the entities updated and painted in the current frame (the scene
 * clears those lists at the start of each frame). debug.DebugOverlay draws it.
 */
public class DebugScreenDisplay {
    /** How long a message without its own time stays up, in milliseconds. */
    public static final int DEFAULT_TIME = 3000;

    public static boolean enabled;
    public static boolean isActive;
    public static int updatedEntityCount;
    public static final ArrayList<Object> updatedEntitiesList = new ArrayList<>();
    public static final ArrayList<Object> paintedEntitiesList = new ArrayList<>();
    /** Shown values by name, in the order first set. */
    public static final LinkedHashMap<String, String> values = new LinkedHashMap<>();
    public static final ArrayList<Message> messages = new ArrayList<>();

    /** A message and the span of time (System.currentTimeMillis) in which it is shown. */
    public static class Message {
        public final String text;
        public final long showFrom;
        public final long showUntil;

        public Message(String text, long showFrom, long showUntil) {
            this.text = text;
            this.showFrom = showFrom;
            this.showUntil = showUntil;
        }
    }

    /** Shows the message for the given milliseconds and writes it to the debug log. */
    public static void showMessage(String text, int millis) {
        long now = System.currentTimeMillis();
        addMessage(new Message(text, now, now + millis));
    }

    public static void addMessage(String text, int millis) {
        showMessage(text, millis);
    }

    public static void addDebugMessage(String text, int millis) {
        showMessage(text, millis);
    }

    public static void addMessage(Message message) {
        synchronized (messages) {
            messages.add(message);
        }
        if (Gdx.app != null) {
            Gdx.app.debug("DebugScreen", message.text);
        }
    }

    /** The messages to show now; expired ones are dropped. */
    public static ArrayList<String> currentMessages() {
        long now = System.currentTimeMillis();
        ArrayList<String> shown = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).showUntil < now) messages.remove(i);
            }
            for (Message message : messages) {
                if (message.showFrom <= now) shown.add(message.text);
            }
        }
        return shown;
    }

    public static void showText(String name, String text) {
        values.put(name, text);
    }

    public static void showValue(String name, Object value) {
        values.put(name, String.valueOf(value));
    }

    public static void addValue(String name, Object value) {
        showValue(name, value);
    }

    public static void addDebugValue(String name, Object value) {
        showValue(name, value);
    }

    public static void addUpdatedEntity(Object entity) {
        updatedEntitiesList.add(entity);
    }

    public static void addPaintedEntity(Object entity) {
        paintedEntitiesList.add(entity);
    }
}
