/*
 * Combat entity that draws nothing; while active it spawns a SniperMarkerSingle missile into the
 * game scene each time its timer expires, until shotsLeft reaches zero. The constructor order
 * matters: loadConfig reads the shot count and intervals, initialize builds the interval list and
 * timer from them, and then the bounds are set. An "activate" event, from a cinematic or a switch,
 * refills shotsLeft from shotsPerBurst.
 */
package enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.MapObjectData;
import cinematic.Cinematic;

public class SniperMissileSpawner extends CombatEntity {

    public boolean active;
    public int shotsLeft;
    public SelectionList intervals;
    public Float[] timeIntervals;
    public float currentInterval;
    public FrameTimer intervalTimer;
    public static ConfigFile sharedConfig;
    public int shotsPerBurst;
    public boolean deallocating = false;

    public SniperMissileSpawner(MapObjectData mapInfo) {
        super(336, mapInfo);
        loadConfig();
        initialize();
        initBounds(mapInfo);
    }

    /**
     * Bounds are map-object offsets from the entity's position: at x 100 with bounds[0] of -20 and
     * bounds[2] of 30, left is 80 and right is 130.
     */
    private void initBounds(MapObjectData mapInfo) {
        float offsetX = position.x;
        float offsetY = position.y;
        this.left = offsetX + mapInfo.bounds[0];
        this.right = offsetX + mapInfo.bounds[2];
        this.top = offsetY + mapInfo.bounds[1];
        this.bottom = offsetY + mapInfo.bounds[3];
    }

    public static void _deallocateStatic() {
        if(sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    public final void spawnMissile(){
        GameEntity missile = new SniperMarkerSingle(1, entityMapInfo);
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), missile, missile.entityMapInfo.name, missile.entityMapInfo.attributes);
        shotsLeft--;
    }

    public void loadConfig() {
        if(sharedConfig == null){
            sharedConfig = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // A "count" attribute overrides the shared config's count, and a non-numeric value makes
        // parseInt throw. shotsPerBurst keeps this value so that activation can refill shotsLeft.
        shotsLeft = entityMapInfo.attributes.containsKey("count") ? Integer.parseInt((String) entityMapInfo.attributes.get("count")) : sharedConfig.count;
        shotsPerBurst = shotsLeft;
        // Without a timeInterval attribute, the default parses to 1.0, 2.5 and 0.5; any malformed
        // entry makes Float.parseFloat throw.
        String[] s = GeometryUtils.splitString((String) entityMapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f"), ",");
        timeIntervals =  new Float[s.length];
        for(int i = 0; i < timeIntervals.length;i++){
            timeIntervals[i] = Float.parseFloat(s[i]);
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry into this method while teardown is running and is cleared once
        // the superclass has finished.
        if(deallocating) return;
        deallocating = true;
        intervals = null;
        timeIntervals = null;
        if(intervalTimer != null){
            intervalTimer.dispose();
        }
        intervalTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {}

    @Override
    public void resetGameObject() {}

    @Override
    public boolean onCollision(CombatEntity owner) {return false;}

    @Override
    public void delayedUpdate() {}

    public void initialize(){
        // This must follow loadConfig, which fills timeIntervals; the first interval drawn sets
        // the first timer duration.
        intervals = new SelectionList(timeIntervals);
        currentInterval = (Float) intervals.getNext();
        intervalTimer = new FrameTimer(currentInterval);
        intervalTimer.restart();
    }

    @Override
    public void update() {
        if(!active) return;
        // shotsLeft drops by one per missile, so spawning stops at zero until an activate event
        // refills it.
        if(shotsLeft == 0) return;
        if(intervalTimer.advance(deltaTime)){
            currentInterval = (Float) intervals.getNext();
            intervalTimer.restart();
            // The timer restarts with the interval just drawn, so the wait before the next missile
            // is the next entry from intervals.
            intervalTimer.resetWithDuration(currentInterval);
            spawnMissile();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {}

    @Override
    public void onCinematicEvent(String arg, String[] paramsArray, Cinematic cinematic) {
        super.onCinematicEvent(arg, paramsArray, cinematic);
        // Activation also refills shotsLeft to shotsPerBurst, while deactivation only stops
        // spawning and keeps the remaining count.
        if (arg.equals("activate")) {
            active = true;
            shotsLeft = shotsPerBurst;
        }
        else if (arg.equals("deactivate")) {
            active = false;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String arg, float value) {
        if (arg.equals("activate")) {
            // A switch value of exactly 1 activates and any other value deactivates; either way,
            // shotsLeft is refilled.
            active = value == 1;
            shotsLeft = shotsPerBurst;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float start, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }


}
