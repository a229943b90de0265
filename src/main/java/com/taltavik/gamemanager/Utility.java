package com.taltavik.gamemanager;

public class Utility {
}
