package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.credits.GameplayView;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Vector22;
import app.collections.ObjectList;

/**
 * LightningChain manages a series of linked lightning bolt visual effects.
 * <p>
 * It starts from a given target and chains to others up to a maximum number,
 * using the provided bolt settings and control timing.
 */
public class LightningChain {

    // === Internal State ===
    public int boltCount = 0;                         // Number of chained bolts created
    public int maxBolts = 5;                          // Max chain length
    public float boltRange;                           // Range passed to each spawned bolt
    public String boltName;                           // Name passed to each spawned bolt
    public FrameTimer boltTimer;                      // Timer controlling when next bolt spawns
    public ObjectList bolts = new ObjectList();       // Active bolts in the chain
    public ObjectList hitTargets = new ObjectList();  // Targets already struck (to avoid rehits)
    public VfxSpec boltStyle;                         // Parsed bolt settings
    public CombatEntity lastTarget;                   // Last struck target in the chain

    // === Constructor ===
    public LightningChain(String boltName, String style, float range, float tickTime, int maxCount) {
        this.boltName = boltName;
        this.boltStyle = VfxSpec.parse(style);
        this.boltTimer = new FrameTimer(tickTime);
        this.maxBolts = maxCount;
        this.boltRange = range;
    }

    // === Add Bolt to Chain ===
    public void addBolt(LightningBolt bolt) {
        bolts.add(bolt);
    }

    // === Clear All Active Bolts ===
    public void clearBolts() {
        // Always takes index 0. removeBolt shrinks the list, and the last removal resets the
        // chain. Order is onDestroy, return to the pool, then unlist.
        while (bolts.size() > 0) {
            ((LightningBolt) bolts.get(0)).onDestroy();
            LightningBoltPool.releaseBolt((LightningBolt) bolts.get(0));
            removeBolt((LightningBolt) bolts.get(0));
        }
    }

    // === Paint All Active Bolts ===
    public void paintBolts(PolygonSpriteBatch p, Vector22 c) {
        for (int i = 0; i < bolts.size(); i++) {
            ((LightningBolt) bolts.get(i)).paint(p, c);
        }
    }

    // === Remove Bolt from List ===
    public void removeBolt(LightningBolt b) {
        bolts.remove(b);

        // An empty chain resets fully, which lets startChain begin a new one.
        if (bolts.size() == 0) {
            boltTimer.stop();
            lastTarget = null;
            hitTargets.clear();
            boltCount = 0;
        }
    }

    // === Start a New Chain Starting From a Target ===
    public void startChain(CombatEntity startTarget) {
        // A new chain starts only when no bolts remain; a null spawn changes nothing.
        if (bolts.size() > 0) return; // Already chaining

        // The first bolt comes from the player and gets index 0, because boltCount is read before
        // it is incremented.
        LightningBolt firstBolt = LightningBoltPool.spawnBolt(GameplayView.levelWorld.getPlayer(), startTarget, boltName, boltStyle, boltRange, boltCount);
        if (firstBolt != null) {
            addBolt(firstBolt);
            boltTimer.restart();
            lastTarget = startTarget;
            hitTargets.add(startTarget);
            boltCount++;
        }
    }

    // === Chain Update Logic — Called Every Frame ===
    public void updateChain() {
        // If it's time for the next bolt and we haven't hit the max yet
        if (boltTimer.tick() && boltCount < maxBolts && lastTarget != null) {
            // maxBolts caps the bolts spawned in this chain, not the bolts alive. hitTargets is
            // passed to the search.
            CombatEntity nextTarget = GameScene.getInstance().findNearestTarget(lastTarget, hitTargets);

            if (nextTarget != null) {
                LightningBolt next = LightningBoltPool.spawnBolt(lastTarget, nextTarget, boltName, boltStyle, boltRange, boltCount);
                if (next != null) {
                    boltCount++;
                    hitTargets.add(nextTarget);
                    lastTarget = nextTarget;
                    addBolt(next);

                    // The timer stops at five live bolts, whatever maxBolts is. In this class only
                    // startChain restarts it.
                    if (bolts.size() == 5) {
                        boltTimer.stop(); // Limit on simultaneous bolts
                    }
                }
            }
        }

        // Update or remove each bolt in the chain
        for (int i = 0; i < bolts.size(); i++) {
            ((LightningBolt) bolts.get(i)).update();

            if (((LightningBolt) bolts.get(i)).shouldRemove()) {
                ((LightningBolt) bolts.get(i)).onDestroy();
                LightningBoltPool.releaseBolt((LightningBolt) bolts.get(i));
                removeBolt((LightningBolt) bolts.get(i));
                // Steps back so the bolt that shifted into slot i is not skipped.
                i--; // Adjust for removal
            }
        }
    }
}
