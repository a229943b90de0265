package com.taltavik.newgameproject.hud;

import app.hud.HudBitmaps;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;

/**
 * The help prompts over the on-screen controls: app.hud.HudBitmaps under the names the
 * DpadController/VirtualJoystick use (its twin HudControls calls HudBitmaps at the same places):
 * jump prompt = first, direction prompt = second, shoot prompt = third; a press on a button
 * clears that button's prompt flag.
 */
public class HUDHelpPrompts extends HudBitmaps {

    public static void drawJumpPrompt(PolygonSpriteBatch batch, Vector22 position) {
        paintFirst(batch, position);
    }

    public static void drawDpadPrompt(PolygonSpriteBatch batch, Vector22 position) {
        paintSecond(batch, position);
    }

    public static void drawJoystickPrompt(PolygonSpriteBatch batch, Vector22 position) {
        paintSecond(batch, position);
    }

    public static void drawShootPrompt(PolygonSpriteBatch batch, Vector22 position) {
        paintThird(batch, position);
    }

    public static void onJumpPressed() {
        clearSecondFlag();
    }

    public static void onDpadPressed() {
        clearThirdFlag();
    }

    public static void onJoystickPressed() {
        clearThirdFlag();
    }

    public static void onShootPressed() {
        clearFourthFlag();
    }
}
