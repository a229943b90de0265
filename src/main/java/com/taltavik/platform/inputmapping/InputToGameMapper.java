package com.taltavik.platform.inputmapping;

/**
 * InputMapper under the name some screens give it; its static switches are InputMapper's.
 */
public class InputToGameMapper extends InputMapper {
    private InputToGameMapper() {
        super(null);
    }
}
