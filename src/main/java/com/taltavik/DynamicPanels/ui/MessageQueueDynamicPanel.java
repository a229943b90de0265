/*
 * MessageQueueDynamicPanel advances two lists of messages once per frame, with each frame counted
 * as 16.67 ms. Messages in movingPanels move and are removed when their time runs out. Messages in
 * fadingPanels do not move; their alpha eases up during the first second and down during the last
 * second. addPanel only appends to movingPanels.
 */
package com.taltavik.DynamicPanels.ui;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.ArrayList;

public class MessageQueueDynamicPanel  {
    public boolean active = false;
    /**
     * Messages that move each frame; addPanel appends here.
     */
    public ArrayList<MessageDynamicPanel> movingPanels;
    /**
     * Messages that only fade.
     */
    public ArrayList<MessageDynamicPanel> fadingPanels;

    public MessageQueueDynamicPanel() {
        movingPanels = new ArrayList<>();
        fadingPanels = new ArrayList<>();
    }

    /**
     * persistent and font are set after construction because the constructor takes neither.
     */
    public void addPanel(GameFont font, String text, int duration, Vector22 startPosition, Vector22 speed, int r, int g, int b, float alpha, boolean scrolls, float threshold, boolean persistant) {
        MessageDynamicPanel panel = new MessageDynamicPanel(text, duration, startPosition, speed, r, g, b, alpha, scrolls, threshold);
        panel.persistent = persistant;
        panel.font = font;
        movingPanels.add(panel);
    }

    public void update() {
        for (int i = 0; i < movingPanels.size(); i++) {
            MessageDynamicPanel panel = movingPanels.get(i);
            // A scrolling message moves only vertically until it has travelled threshold from its
            // start, e.g. threshold 100 at velocity.y −5 takes 20 frames. It then sets arrived
            // once and copies remainingTime into elapsed.
            if (panel.scrolls) {
                if (Math.abs(panel.position.y -panel.startPosition.y) < panel.threshold) {
                    panel.position.y += panel.velocity.y;
                } else if (!panel.arrived) {
                    panel.arrived = true;
                    panel.elapsed = panel.remainingTime;
                }
            } else {
                panel.position.x += panel.velocity.x;
                panel.position.y += panel.velocity.y;
            }


            // one frame at 60 fps, in milliseconds
            if((panel.remainingTime -= 16.666666F) <= 0){
                // Removal shifts later panels down one index, so the index steps back to update
                // the next panel in this frame.
                movingPanels.remove(panel);
                i--;
            }
        }

        for (int i = 0; i < fadingPanels.size(); i++) {
            MessageDynamicPanel panel = fadingPanels.get(i);
            // remainingTime is an int, so the compound subtraction truncates: 3000 − 16.67 =
            // 2983.33 becomes 2983, which is 17 ms per frame.
            panel.remainingTime -= 16.666666F;
            if (panel.remainingTime <= 0) {
                fadingPanels.remove(panel);
            } else if (panel.remainingTime >= panel.duration - 1000) {
                panel.alpha = GameManagerUtility.lerp(panel.alpha, panel.speed, 0.1f);
            } else if (panel.remainingTime <= 1000) {
                panel.alpha = GameManagerUtility.lerpToZero(panel.alpha, 0.05f);
            }
        }
    }


}
