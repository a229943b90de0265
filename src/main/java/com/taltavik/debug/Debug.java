package com.taltavik.debug;

public class Debug {
}
