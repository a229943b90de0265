package com.taltavik.platform;

public class SpriteFrame {
}
