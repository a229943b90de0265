package com.taltavik.newgameproject;

public class CameraObject
{
}
