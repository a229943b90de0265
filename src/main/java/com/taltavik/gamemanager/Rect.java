package com.taltavik.gamemanager;

public class Rect
{
}
