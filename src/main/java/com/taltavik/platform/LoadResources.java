package com.taltavik.platform;

public class LoadResources
{
}
