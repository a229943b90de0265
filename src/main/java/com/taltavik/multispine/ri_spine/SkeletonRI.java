package com.taltavik.multispine.ri_spine;

import app.collections.ObjectList;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.SpineSkeletonWrapper;

import java.util.HashMap;

/**
 * The game's Spine skeleton: a runtime Skeleton that also knows the wrapper that owns it, so
 * debug code that only holds the Skeleton can reach the wrapper's state.
 */
public class SkeletonRI extends Skeleton {

    /** The wrapper that created this skeleton; set by SpineSkeletonWrapper's constructors. */
    public SpineSkeletonWrapper wrapper;

    /** Entities painted at a slot's place in the draw order (SkeletonRendererRI.drawWithOffset), by slot. */
    public final HashMap<Slot, ObjectList> slotEntities = new HashMap<>();

    public SkeletonRI(SkeletonData data) {
        super(data);
    }

    public void attachToSlot(Slot slot, GameEntity entity) {
        ObjectList entities = slotEntities.get(slot);
        if (entities == null) {
            entities = new ObjectList();
            slotEntities.put(slot, entities);
        }
        entities.add(entity);
    }

    /** The entities attached to the slot, null when none; removed entities are dropped here. */
    public ObjectList getSlotEntities(Slot slot) {
        ObjectList entities = slotEntities.get(slot);
        if (entities == null) return null;
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (((GameEntity) entities.get(i)).shouldRemove()) {
                entities.removeAt(i);
            }
        }
        return entities;
    }
}
