package com.taltavik.gamemanager;

public class SkeletonAnimation
{
}
