package com.taltavik.debug;

public class GameError {
}
