package com.taltavik.platform;

public interface AnimationEventListener
{
}
