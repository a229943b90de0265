package com.taltavik.gamemanager;

public abstract class EntityMapInfo
{
}
