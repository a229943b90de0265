package com.taltavik.gamemanager;

public class ColorRGBA
{
}
