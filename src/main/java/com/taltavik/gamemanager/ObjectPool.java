package com.taltavik.gamemanager;

public class ObjectPool
{
}
