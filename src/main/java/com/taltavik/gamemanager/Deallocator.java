package com.taltavik.gamemanager;

public class Deallocator {
}
