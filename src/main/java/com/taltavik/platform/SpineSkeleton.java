package com.taltavik.platform;

public class SpineSkeleton
{
}
