package com.taltavik.DynamicPanels;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.multispine.ri_spine.BoneRI;

/**
 * Where a panel sits, as Panel.parsePosition reads it: a fixed screen position "x,y[:hideOffScreen]",
 * or a bone of the parent's skeleton plus an offset "bonePosition:boneName:x,y:hideOffScreen".
 */
public class PanelPositionInfo {
    public Vector22 position = new Vector22(0, 0);
    public Vector22 offset = new Vector22(0, 0);
    public String boneName;
    public BoneRI bone;
    public boolean hideOffScreen;
}
