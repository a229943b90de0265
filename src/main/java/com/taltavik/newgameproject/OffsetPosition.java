package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import debug.Debugger;

/**
 * Represents a position defined with optional offsets on X and Y.
 * Usage: new OffsetPosition("10+offset,5,1.2")
 * Means X has offset, Y does not, and scale = 1.2
 */
public class OffsetPosition {
    public float posX;
    public float posY;
    public boolean xHasOffset;
    public boolean yHasOffset;
    public float scale = 1.0f;

    public OffsetPosition(String data) {
        // At least two comma-separated parts are required, and fewer throws
        // ArrayIndexOutOfBoundsException. A third part, if present, sets the scale.
        String[] parts = data.split(",");

        setPosX(parts[0]);
        setPosY(parts[1]);

        if (parts.length > 2) {
            setScale(parts[2]);
        }
    }

    /** 
     * Returns the final X position (applies the offset if flagged) 
     */
    public float getPosX() {
        if (xHasOffset) {
            // The offset moves the value toward the middle. With screenWidth 1280 and an offset of
            // 20, 100 becomes 120 and 1200 becomes 1180.
            return (posX < GameManager.screenWidth / 2f)
                    ? posX + Debugger.instance.getOffset()
                    : posX - Debugger.instance.getOffset();
        } else {
            return posX;
        }
    }

    /** 
     * Returns the final Y position (applies the offset if flagged) 
     */
    public float getPosY() {
        if (yHasOffset) {
            // Same rule as getPosX, measured against half of screenHeight.
            return (posY < GameManager.screenHeight / 2f)
                    ? posY + Debugger.instance.getOffset()
                    : posY - Debugger.instance.getOffset();
        } else {
            return posY;
        }
    }

    /** 
     * Parses and sets the scale value 
     */
    public final void setScale(String value) {
        this.scale = Float.parseFloat(value);
    }

    /** 
     * Parses and sets raw X position, checking for offset flag 
     */
    public final void setPosX(String value) {
        // Any text containing "offset" sets the flag, but only the exact "+offset" is stripped.
        // Other spellings reach parseFloat and throw.
        if (value.contains("offset")) {
            xHasOffset = true;
            value = value.replace("+offset", "");
        }
        this.posX = Float.parseFloat(value);
    }

    /** 
     * Parses and sets raw Y position, checking for offset flag 
     */
    public final void setPosY(String value) {
        if (value.contains("offset")) {
            yHasOffset = true;
            value = value.replace("+offset", "");
        }
        this.posY = Float.parseFloat(value);
    }
}
