package com.taltavik.newgameproject;

public class ScreenPoint
{
}
