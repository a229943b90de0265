package com.taltavik.gamemanager;

public class GameState
{
}
