package com.taltavik.newgameproject;

public class FollowCameraObject
{
}
