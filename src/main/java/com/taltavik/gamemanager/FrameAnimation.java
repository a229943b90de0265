/*
 * Plays frame-by-frame sprite animations. Each grid row holds one state's frames, and the matching
 * row of frameDurations holds their times. onTilesChanged appends rows, onStateChanged selects
 * one, and update steps through it by wall-clock time scaled by the owner's deltaTime. In this
 * class width is the current row, height the current frame, and layer the passes left before the
 * owning GameEntity is told the state completed.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends ResourceBase
{
  public boolean isClearing = false;
  public int[][] frameDurations;
  public long lastFrameTime;

  public FrameAnimation(GameEntity object)
  {
    // The grid starts with one empty slot, so the first onTilesChanged fills row 0 without
    // growing. layer starts at -1 and each finished pass lowers it to -2, -3 and so on, so it
    // never reaches 0 and the animation loops.
    grid = new SpriteFrame[1][];
    frameDurations = new int[1][];
    lastFrameTime = System.currentTimeMillis();
    layer = -1;
    this.gameObject = object;
  }

  @Override
  public void dispose()
  {
    // A call that arrives while disposal is already running returns at once, so the work is not
    // repeated.
    if (isClearing)
      return;
    isClearing = true;
    frameDurations = null;
    super.dispose();
    isClearing = false;
  }

  @Override
  public void onTilesChanged(SpriteFrame[] tiles, int duration)
  {
    if (grid[grid.length - 1] != null)
    {
      grid = GeometryUtils.growArrayMatrix(grid, 1);
      frameDurations = GeometryUtils.growIntMatrix(frameDurations, 1);
    }
    grid[grid.length - 1] = tiles;
    try
    {
      int[] durations = new int[tiles.length];
      for (int i = 0; i < tiles.length; i++)
      {
        // Integer division drops the remainder, so 100 ms over 3 frames gives 33 ms each.
        durations[i] = duration / tiles.length;
      }
      frameDurations[frameDurations.length - 1] = durations;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void init()
  {
    grid = null;
    gameObject = null;
    frameDurations = null;
  }

  @Override
  public int getWidth()
  {
    return grid[width][height].width;
  }

  @Override
  public int getHeight()
  {
    return grid[width][height].height;
  }

  @Override
  public void onStateChanged(int state, boolean overrideCurrentState, int layer)
  {
    // The frame and timer restart only for a new state, or for the same state when
    // overrideCurrentState is set; otherwise the running frame continues.
    if ((width == state && overrideCurrentState) || (width != state))
    {
      height = 0;
      this.layer = layer;
      lastFrameTime = System.currentTimeMillis();
    }
    setCurrentState(state);
  }

  @Override
  public void onIndexChanged(int layer)
  {
    this.layer = layer;
  }

  @Override
  public void update()
  {
    if (layer == 0)
      return;

    long current = System.currentTimeMillis();
    float fpsScale = 1f;
    if (gameObject != null)
      fpsScale = gameObject.deltaTime;
    // A duration of -1 holds the frame. Otherwise the frame advances once elapsed time passes
    // duration / deltaTime, so 100 ms at deltaTime 2 needs 50 ms.
    if (frameDurations[width][height] != -1 && (current - lastFrameTime) > (frameDurations[width][height] * (1.0f / (fpsScale))))
    {
      height++;

      lastFrameTime = current;
      if (height >= grid[width].length)
      {
        height = 0;
        layer--;
        if (gameObject != null && layer == 0)
        {
          gameObject.animationStateComplete(width);
        }
      }
    }
  }

  @Override
  public void onLayerChanged(int layer)
  {
    update();
  }

  @Override
  public void onActiveChanged(boolean active)
  {
    update();
  }
}
