package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on this machine (not a test): the launcher under Robolectric, driven by {@link GameHost} for
 * {@code run.frames} frames, with taps {@code run.taps} ("frame:x:y,..."), drags {@code run.drags}
 * ("frame:x1:y1:x2:y2,..."), keys {@code run.keys} ("frame:back,...") and saved preferences {@code run.prefs}
 * ("key=value,..."). It prints each screen switch and the game's log. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() {
        Map<String, String> prefs = new LinkedHashMap<>();
        for (String pair : list("run.prefs")) {
            String[] kv = pair.split("=", 2);
            prefs.put(kv[0], kv[1]);
        }
        TreeMap<Integer, String[]> input = new TreeMap<>();
        for (String kind : new String[] {"taps", "drags", "keys"}) {
            for (String item : list("run." + kind)) {
                String[] parts = (kind + ":" + item).split(":");
                input.put(Integer.parseInt(parts[1]) * 8 + input.size() % 8, parts);
            }
        }
        GameHost host = GameHost.start(prefs, true);
        int frames = Integer.getInteger("run.frames", 600);
        while (host.frame < frames) {
            Map.Entry<Integer, String[]> next = input.firstEntry();
            if (next != null && next.getKey() / 8 <= host.frame) {
                input.remove(next.getKey());
                String[] p = next.getValue();
                System.out.println("[host] frame " + host.frame + ": " + String.join(" ", p));
                if (p[0].equals("taps")) {
                    host.tap(Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                } else if (p[0].equals("drags")) {
                    host.drag(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
                } else {
                    host.key(p[2].equals("back") ? KeyEvent.KEYCODE_BACK : Integer.parseInt(p[2]));
                }
            } else {
                host.frame();
            }
        }
    }

    private static String[] list(String property) {
        String value = System.getProperty(property, "").trim();
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
