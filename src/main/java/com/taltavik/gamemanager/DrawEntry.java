/*
 * One item queued on OverlayLayer: a skeleton resource, a text line, and whether the text is
 * drawn.
 */
package com.taltavik.gamemanager;

public class DrawEntry {
    public String text;
    public boolean visible;
    public ResourceBase entity;
}
