package com.taltavik.platform;
// H10 SURVEY PLACEHOLDER, being replaced
public interface GUIObjectEventListener {
}
