package com.taltavik.gamemanager;

public class DeallocateStatic {
}
