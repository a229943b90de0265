/*
 * Static access to a shared pool of lightning bolts: spawnBolt takes one and sets its endpoints,
 * effect, duration and highlight style, returning null when none is free; releaseBolt hands one
 * back.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import debug.DebugLog;

public class LightningBoltPool {
    public static ObjectPool pool;

    public static void clearPool(){
        if (pool != null)
            pool.dispose();
        pool = null;
    }

    public static LightningBolt spawnBolt(CombatEntity a, CombatEntity b,  String boneA,VfxSpec vfx, float duration, int highLightStyle) {
        // The pool must be assigned before this call.
        LightningBolt bolt = (LightningBolt) pool.getObject(LightningBolt.class);
        if (bolt == null) {
                DebugLog.log("LightingBolt pool empty");
                return null;
            }

        bolt.setLightiningboltEndPoint(a, b,  boneA, vfx, duration,highLightStyle);

            return bolt;
    }

    public static void releaseBolt(LightningBolt bolt){
        if (pool != null)
            pool.releaseObject(bolt);
    }
}
