package com.taltavik.platform.inputmapping;

import com.taltavik.gamemanager.GameManager;

/**
 * InputMapper under the name GameGDX gives it.
 */
public class InputMapper2 extends InputMapper {
    public InputMapper2(GameManager session) {
        super(session);
    }
}
