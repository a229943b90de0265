/*
 * Pairs a bitmap with its draw offsets, and keeps one shared static instance.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class BitmapInfo
{
  public static BitmapInfo instance = new BitmapInfo();

  public Bitmap bitmap;
  public float offsetX, offsetY;
}
