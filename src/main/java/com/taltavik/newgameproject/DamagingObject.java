/*
 * A static damage hazard built on the enemy base class, with a box taken from map offsets around
 * its position. The constructor computes the bounds, loads the shared config and map overrides,
 * builds a placeholder resource and an environmental collision shape tagged "environmentalDamage",
 * then recomputes the bounds. Touching combat entities reach onCollisionExtra, which sends them
 * external event 10 and, for some targets, spawns an effect when their HP drops. All instances
 * share one lazily loaded static config, which _deallocateStatic disposes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.gameplay.ChildEntity;
import cinematic.Cinematic;
import collision.EnvironmentCollision;
import enemies.EnemyBase;
import util.GameUtils;
import util.PropertyMap;

public class DamagingObject extends EnemyBase{

    public int animationId;

    public static ConfigFile config;

    public boolean deallocating = false;

    public DamagingObject(MapObjectData mapObjectData) {
        super(351, mapObjectData);
        // Facing is only the sign of the map's x scale, so a negative scale faces left whatever
        // its size.
        rotation = mapObjectData.rotation[0];
        facingDirection = GeometryUtils.signOfFloat(mapObjectData.scale[0]);
        doesEnvironmentalDamage = true;
        setBoundsFromMapInfo(mapObjectData);
        // This sets animationId, which hitWithVfx later passes to VFX.createVFX, as well as HP and
        // damage.
        loadConfig();
        applyProperties(mapObjectData.attributes);
        initialize();
        updateObjectBounds();
        doesShockDamage = false;
        targetable = false;
    }

    private void setBoundsFromMapInfo(MapObjectData mapObjectData) {
            // Map bounds are offsets from the current position, so the box must be rebuilt
            // whenever the position changes; updateObjectBounds does this. Example: x 100 with
            // bounds[0] -20 and bounds[2] 30 gives left 80 and right 130.
            Vector22 position = this.position;
            float xVal = position.x;
            left = xVal + mapObjectData.bounds[0];
            right = xVal + mapObjectData.bounds[2];
            float yVal = position.y;
            top = yVal + mapObjectData.bounds[1];
            bottom = yVal + mapObjectData.bounds[3];
    }

    @Override
    public void changeState(int type) {

    }

    @Override
    public void resetGameObject() {

    }

    private void applyProperties (PropertyMap mapInfoAttributes){

    }

    private void createCollision(){
        // The collision shape is built from the raw map bounds in entityMapInfo, not from the
        // left/right/top/bottom fields set above.
        collision = new EnvironmentCollision(this,entityMapInfo.bounds );
        collision.setCollisionTag("environmentalDamage");
    }

    public static void _deallocateStatic() {
        // Setting config to null afterwards makes the next loadConfig read the file again.
        if(config!=null)
            config.dispose();
        config = null;
    }

    // Spawns the hit effect only when the event actually lowered the target's HP.
    public final void hitWithVfx(CombatEntity gameObject) {
        float prevHp = gameObject.currentHP;
        notifyHit(gameObject);
        if(prevHp > gameObject.currentHP){
            // The effect is mirrored when this object faces left and copies this object's rotation
            // and x scale.
            GameEntity v = VFX.createVFX(animationId, gameObject.position,false, 1 ,this.rotation,getScaleX(),facingDirection == -1,this);
            if(v != null)
                v.drawOrder = gameObject.drawOrder + 1;



        }
    }

    public final void notifyHit(CombatEntity gameObject) {
        gameObject.onExternalEvent(10,this);
    }

    public void loadConfig(){
          // Loaded once and shared by every instance until _deallocateStatic clears it.
          if (config == null)
              config = new ConfigFile("Configs/GameObjects/enemies/DamagingObject.csv");
          float configHp = config.hp;
          float configDamage = config.damage;

          // A map "HP" attribute overrides the config value; otherwise the config float is turned
          // into text and parsed back, so 5.0 becomes "5.0" and then 5.0. Text that is not a
          // number throws NumberFormatException.
          maxHP = currentHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", "" + configHp));
          damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", "" + configDamage));

          animationId = GameUtils.stringToId(getConfigString("animationName"));
    }

    public String getConfigString(String key) {
        // The map object's own attribute wins; the shared config value is the fallback.
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) config.values.get(key));
    }


    @Override
    public void onCinematicEvent(String event, String[] data, Cinematic cinematicRef) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float startTime) {
        if(eventName.equalsIgnoreCase("remove"))
            setRemove(startTime == 1 ? true : false);

    }

    @Override
    public void _deallocateClass() {
        // Re-entrancy guard: if the base class's deallocation calls back into this method, the
        // nested call returns at once, and the flag is cleared afterwards so a later call runs in
        // full.
        if(deallocating)
            return;
        deallocating=true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // Each call draws one edge of the bounds box, shifted by the camera, three units thick.
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, top - cameraPos.y, left - cameraPos.x, bottom - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left- cameraPos.x, top - cameraPos.y,right - cameraPos.x, top - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, bottom - cameraPos.y,right - cameraPos.x, bottom - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - cameraPos.x, bottom - cameraPos.y, right - cameraPos.x, top - cameraPos.y, 3, 255, 0, 255, 255);

    }

    @Override
    public void onCollisionExtra(CombatEntity gameObject) {
        // Targets at 0 HP or below are ignored. Human enemies get the effect (EnemyBase's own hit
        // effect skips hits from this object's ID 351). ID 100 objects are hit only when
        // canBeDamaged allows it. All others are notified without an effect.
        if(gameObject.currentHP > 0) {
            if (gameObject.enemy != null && gameObject.enemy.isHuman) {
                hitWithVfx(gameObject);
            } else if (gameObject.ID == 100) {
                if (((ChildEntity)gameObject).canBeDamaged())
                    hitWithVfx(gameObject);
            } else
                notifyHit(gameObject);
        }
    }

    @Override
    public void updateObjectBounds() {
        setBoundsFromMapInfo(entityMapInfo);

    }

    public void initialize() {
        // A resource with no animation gives the base class an object whose size comes from the
        // bounds box.
        animation = new ResourceBase() {
            @Override
            public int getWidth() {
                return (int)(bottom - top);
            }

            @Override
            public int getHeight() {
                return (int)(right - left);
            }

            @Override
            public void onStateChanged(int newStateID, boolean forceReset, int cycleToPlay) {

            }

            @Override
            public void onIndexChanged(int newIndex) {

            }

            @Override
            public void init() {

            }

            @Override
            public void update() {

            }
        };
        createCollision();
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch ppb, Vector22 cameraPos) {
        // Only the collision shape is drawn; there is no sprite.
        collision.paint(ppb, cameraPos);
    }



    @Override
    public void applyDamage(GameEntity collidingObject, float damageValue) {
        // Only entities whose type is 2 get event 12, with this object as the source.
        if (collidingObject.type == 2) {
            collidingObject.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateAiState(){
            // The collision shape is refreshed on each AI tick.
            collision.update();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate(){
}

}
