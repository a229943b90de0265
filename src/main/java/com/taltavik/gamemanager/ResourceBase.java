package com.taltavik.gamemanager;

import com.taltavik.platform.SpineSkeletonWrapper;
import engine.Resource;
import engine.Tile;

/**
 * Base for a resource attached to a GameEntity. dispose releases the entity, tile grid, Spine
 * wrapper and Resource.
 */
abstract public class ResourceBase {

    public int width;
    public int height;
    public int layer;

    public boolean disposing = false;


    public GameEntity gameObject;
    public Tile[][] grid;
    public Rect bounds;
    public Resource resource;

    public SpineSkeletonWrapper nativeHandle;
    public ParticleEntity handler;

    /**
     * The disposing flag makes a nested call during cleanup return at once. It is cleared at the
     * end, so a later dispose runs in full again. bounds and handler are not cleared.
     */
    public void dispose(){
        if(disposing)return;
        disposing = true;
        if(gameObject != null)
            gameObject._deallocateClass();
        gameObject = null;

        if(grid != null)
            Tile.disposeAll(grid);
        grid = null;

        if(nativeHandle != null)
            nativeHandle.dispose();
        nativeHandle = null;

        if(resource != null)
            resource.dispose();
        resource = null;

        disposing = false;
    }

    public void onTilesChanged(Tile[] tile, int index){
    }

    public abstract void init();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void update();

    public void onLayerChanged(int layer){
    }

    public void onActiveChanged(boolean active){

    }

    public abstract void onStateChanged(int state, boolean restart, int priority);

    public void onOffsetChanged(float x, float y){
    }

    public abstract void onIndexChanged(int index);
}
