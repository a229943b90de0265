package com.taltavik.gamemanager;
// H10 SURVEY PLACEHOLDER, being replaced
public abstract class Screen {
    public Screen(int id, GameView owner) {}
    public Screen(int id, GameView owner, String name) {}
}
