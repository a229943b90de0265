package com.taltavik.gamemanager;

public class MathHelper extends GeometryUtils {
}
