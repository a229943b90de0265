package com.taltavik.debug;

public class DebugScreenDisplay {
}
