package com.taltavik.gamemanager.decorations;

public class SkeletonResources
{
}
