/*
 * Runs a map platform whose behavior comes from the "type" attribute, stored as type 0 to 5:
 * default, breakable, descending, floating, bouncing and laser. activate() runs the per-type
 * reaction to the player and sets playerOnTop, which update() reads and then clears at its end, so
 * the flag lasts only until the next update. update() moves the platform by path, type rules and
 * movementSpeed, and carries the player by the platform's change since lastX and lastY.
 * animationStateComplete chains the break, bounce and laser animations back to idleAnim, and
 * switch events can break or restore the platform, play an animation spec or change its speed.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import app.entity.SpineAnimationData;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.water.WaterSurface;
import collision.BoundingBoxCollider;
import util.GameUtils;

public class PlatformObject extends CombatEntity {

    // Animation IDs
    public static final int idleAnim        = GameUtils.stringToId("idle");
    public static final int breakAnim       = GameUtils.stringToId("break");
    public static final int shakeAnim       = GameUtils.stringToId("shake");
    public static final int appearAnim      = GameUtils.stringToId("appear");
    public static final int bounceAnim      = GameUtils.stringToId("bounce");
    public static final int anticipationAnim= GameUtils.stringToId("anticipation");
    public static final int idleOnAnim      = GameUtils.stringToId("idleOn");

    public float launchVelocity = 3.0f;

    public float swayAngle; //sway

    public float swayAmplitude = 8.0f; //sway amplitude
    public float floatVelocity; //target vertical velocity while floating

    public float descendSpeed = 1.0f; // descend speed
    public float ascendSpeed = 1.0f; // ascend speed

    /**
     * Stops the break completion from playing appearAnim, so a platform broken by a switch stays
     * broken until a switch sets "break" to false.
     */
    public boolean brokenBySwitch = false; //set when broken through a switch event

    public FrameTimer shakeTimer;
    public FrameTimer twitchTimer;

    public boolean settled; //set to true once the floating platform came to rest
    public boolean launched; //set to true if launched
    public boolean playerOnTop; //set to true if player on it
    public boolean canLaunch = true;

    /**
     * Position at the end of the last update; the change from it is what the player is carried by.
     */
    public float lastX;
    public float lastY;
    /**
     * Rest height: descending platforms rise back to it, floating platforms sway around it and
     * reset it where they bounce.
     */
    public float baseY;

    /**
     * The WaterSurface the platform entered, kept so its splash fires once on entry and once on
     * leaving.
     */
    public CombatEntity riddenBy;

    public PlatformObject(SpineAnimationData animationData, MapObjectData mapObjectData) {
        super(374,mapObjectData);
        this.animation = new SkeletonEntity(this, animationData);
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
        ((BoundingBoxCollider) collision).setName("onlyWithPlayer");
        ((BoundingBoxCollider) collision).setOffset(15);

        animation.onStateChanged(idleAnim, false, -1);
        type = 0;
        String platformType = (String) mapObjectData.attributes.get("type","default");
        if(platformType.equalsIgnoreCase("breakable")){
            type = 1;
            // Only breakable platforms create shakeTimer, so the null checks in update and
            // onSwitchEvent skip the shake logic for all other types.
            shakeTimer = new FrameTimer(Float.parseFloat((String) mapObjectData.attributes.get("shakeTime","2")));
        } else if(platformType.equalsIgnoreCase("descending")) {
            type = 2;
            descendSpeed = Float.parseFloat((String) mapObjectData.attributes.get("descendSpeed","1"));
            ascendSpeed = Float.parseFloat((String) mapObjectData.attributes.get("ascendSpeed","2"));
        }else if(platformType.equalsIgnoreCase("floating")){
            type = 3;
            // Only floating platforms create twitchTimer, and only the type 3 code in update uses
            // it. The default "0.15f" parses to 0.15 because Float.parseFloat accepts a trailing
            // f.
            twitchTimer = new FrameTimer(Float.parseFloat((String) mapObjectData.attributes.get("twitchDuration","0.15f")));
        }else if(platformType.equalsIgnoreCase("bouncing")){
            type = 4;
        }else if(platformType.equalsIgnoreCase("laser")){
            type = 5;
        }
        baseY = this.position.y;
        movementSpeed = Float.parseFloat((String) mapObjectData.attributes.get("speed","1"));

        //to calculate the player displacement
        this.lastX = this.position.x;
        this.lastY = this.position.y;

    }

    public final void playBreak(){
        collision.setName("ignoreCollisions");
        animation.onStateChanged(breakAnim, false, 1);
    }

    public final float smoothVelocity(float VELOCITY){
        return  GeometryUtils.lerp(velocity.y,VELOCITY,0.1f);
    }

    public final void oscillate(){
        // Height stays within swayAmplitude of baseY, 8 by default, as the angle cycles.
        position.y = baseY - swayAmplitude *  GeometryUtils.sinDegrees(swayAngle);
        float WAVE_SPEED = 0.05f; // speed of sine wave
        float newAngle = GeometryUtils.lerp( 5.0f, 3.0f, WAVE_SPEED);
        swayAngle = GeometryUtils.normalizeAngle(swayAngle + newAngle);
    }

    public void activate(){
        if(type == 1){
            brokenBySwitch = false;
            this.animation.onStateChanged(shakeAnim,false,-1);

            // If shaker is not active, setup new shaker
            if(!shakeTimer.isRunning()){
                shakeTimer.restart();
            }

        }else if(type == 3){
            // canLaunch is cleared here and set again by update in a frame without the player, so
            // staying on the platform launches it only once.
            if(!launched && canLaunch){
                canLaunch = false;
                launched = true;
                launchFloat();
            }
        }else if(type == 4){
            ChildEntity child = GameplayView.levelWorld.getPlayer();
            if(!( child.stateMachine.isInState(4) || child.stateMachine.isInState(3) || child.stateMachine.isInState(16) || child.stateMachine.isInState(15))){
                child.bounceRequested = true;
                child.stateMachine.jump(true);
                this.animation.onStateChanged(bounceAnim,false,1);
            }

        }else if(type == 5){
            if(this.animation.width == idleAnim){
                this.animation.onStateChanged(anticipationAnim,false,3);

            }
        }
        playerOnTop = true;
    }

    public final void launchFloat(){
        settled = false;
        twitchTimer.restart();
        floatVelocity = launchVelocity;
    }

    public final void playAnimSpec(String anim){
        // The spec is "name*count", e.g. "open*2" plays stringToId("open") with 2 as the last
        // argument; a spec without '*' throws ArrayIndexOutOfBoundsException and a non-integer
        // count throws NumberFormatException. Specs containing "entry" get two immediate animation
        // updates.
        String animations[] = anim.split("\\*");
        animation.onStateChanged(GameUtils.stringToId(animations[0]), true, Integer.parseInt(animations[1]));
        if (anim.contains("entry")){
            animation.update();
            animation.update();
        }
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
        if(trackId == 6969){
            playAnimSpec(eventName);
        }
    }

    @Override
    public void animationStateComplete(int timeStateId) {
        if(type == 1 ){
            if(timeStateId == breakAnim){
                // A switch break skips appearAnim, but the collision name is set back to
                // "onlyWithPlayer" either way.
                if(!brokenBySwitch){
                    animation.onStateChanged(appearAnim,false,1);
                }
                collision.setName("onlyWithPlayer");
            }else if(timeStateId == appearAnim){
                animation.onStateChanged(idleAnim,false,-1);
            }
        }
        if(type == 4){
            if(timeStateId == bounceAnim){
                animation.onStateChanged(idleAnim,false,-1);

            }
        }
        if(type == 5){
            if(timeStateId == anticipationAnim){
                animation.onStateChanged(idleOnAnim,false,1);
            }if(timeStateId == idleOnAnim){
                animation.onStateChanged(idleAnim,false,-1);
            }

        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch,Vector22 cameraPosition) {
        if(Logger.debugDraw) {
            Bitmap.drawLine(polygonSpriteBatch, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 150, 0, 255);

            Bitmap.drawLine(polygonSpriteBatch, right - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, top - cameraPosition.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch, right - cameraPosition.x, bottom - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public boolean isBodyTouched(CombatEntity collidingEntity) {
        if(collidingEntity.collision instanceof BoundingBoxCollider){
            return collision.collidesWith(collidingEntity.collision.colliders.getCollider(0));
        }
        return false;
    }

    @Override
    public boolean onCollision( CombatEntity gameObject) {
        onCollisionBodyToBody(gameObject);
        return false;
    }

    @Override
    public boolean onCollisionBodyToBody( CombatEntity gameObject) {
        // An ID 375 entity is treated as a WaterSurface; the riddenBy check makes the entry splash
        // fire once until update clears riddenBy.
        if(gameObject.ID == 375 && riddenBy == null){
            ((WaterSurface)gameObject).applySplash(this);
            riddenBy = gameObject;

        }
        return super.onCollisionBodyToBody(gameObject);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchInstance, String s, String s2) {
        // "animToSet" is matched case-sensitively and "break" ignoring case; "break" with "true"
        // also stops a running shake so update cannot break the platform again.
        if(s.equals("animToSet")){
            playAnimSpec(s2);
        }else if(s.equalsIgnoreCase("break") && s2.equals("true")){
            playBreak();
            if(shakeTimer != null){
                shakeTimer.stop();
            }
            brokenBySwitch = true;
        }else if(s.equalsIgnoreCase("break") && s2.equals("false")){
            animation.onStateChanged(appearAnim,false,1);
            collision.setName("onlyWithPlayer");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector2) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, vector2);
        collision.draw(polygonSpriteBatch, vector2);
        drawBounds(polygonSpriteBatch,vector2);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        //Collision Update
        distanceFromCenterToBottom =  collision.getTop() - this.position.y ;
        distanceFromCenterToTop = this.position.y - collision.getBottom();

        //movement update
        if(pathWay != null) {
            float previousSpeed = this.velocity.y;
            // For floating platforms the path may steer x, but y stays under the float logic
            // below.
            this.velocity = pathWay.computeVelocity(this.position, this.velocity, this.movementSpeed, this.pathType);
            //to make sure y-axis is handled by the update and not the pathway
            if (type == 3){this.velocity.y = previousSpeed;}
        }
        if(type == 2){
            // velocity.y is descendSpeed while the player is on, then -ascendSpeed until
            // position.y is back at or below baseY; both are scaled by movementSpeed further down.
            if(playerOnTop){
                this.velocity.y = descendSpeed;
            }else{
                if(position.y > baseY){
                    this.velocity.y = -ascendSpeed;
                }else{
                    this.velocity.y = 0.0f;
                }
            }
        }

        if(shakeTimer != null && shakeTimer.tick()){
            shakeTimer.stop();
            playBreak();
        }

        // In a frame without the player the shake is cancelled, so a breakable platform only
        // breaks if the player stays on for the whole shake time.
        if (shakeTimer != null && shakeTimer.isRunning() && !playerOnTop) {
            animation.onStateChanged(idleAnim, false, -1);
            shakeTimer.stop();
        }

        if(type==3){
            if(!playerOnTop){
                canLaunch =  true;
            }
            if(launched || !settled){
                // The position change is applied to the player and added to lastY, so the carry
                // step at the end of update does not move the player by it a second time.
                float originalY = this.position.y;
                this.velocity.y = smoothVelocity(floatVelocity);

                this.position.y += this.velocity.y;
                if (playerOnTop){
                    GameplayView.levelWorld.getPlayer().position.y += this.position.y - originalY;
                    lastY += this.position.y - originalY;
                }

            }else{
                oscillate();
            }
            if(twitchTimer.tick()) {
                twitchTimer.stop();
                launched = false;
                // When the twitch ends, the target velocity reverses at half strength: velocity.y
                // 2.4 gives floatVelocity -1.2.
                floatVelocity = -this.velocity.y / 2;
            }
            // Once position.y reaches the WaterSurface collider's bottom, the platform splashes
            // again and clears riddenBy.
            if(riddenBy != null && this.position.y <= riddenBy.collision.getBottom()) {
                ((WaterSurface) riddenBy).applySplash(this);
                riddenBy = null;
            }
            if(!twitchTimer.isRunning() && !settled){
                if (riddenBy == null || this.position.y < riddenBy.collision.getBottom()) {
                    // A bounce under 2 in magnitude stops the float: velocity.y 1.5 settles at 0,
                    // while 3 becomes -1.5 and the platform keeps moving, with baseY at the bounce
                    // point.
                    if (Math.abs(this.velocity.y) < 2.0f ) {
                        this.velocity.y = 0.0f;
                        settled = true;

                    }
                    swayAngle = 0.0f;
                    this.velocity.y = -this.velocity.y / 2.0f;
                    baseY = this.position.y;
                    launched = false;
                }
            }
        }
        if(type == 5 && this.animation.width == idleOnAnim){
            if(playerOnTop){
                PlayerCharacter player = (PlayerCharacter) GameplayView.levelWorld.getPlayer();
                // While idleOnAnim plays, the player takes 10 damage on every update it stands
                // here, unless its state machine is in state 4.
                if(!player.stateMachine.isState(4)){
                    player.takeDamage(this,10.0f);
                }
            }

        }
        position.x += this.velocity.x * this.movementSpeed;
        position.y += this.velocity.y * this.movementSpeed;

        animation.nativeHandle.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.update();
        collision.updateBounds();

        if(playerOnTop){
            // The player moves by the platform's displacement: going from lastX 100 to 103 shifts
            // the player 3 to the right.
            float playerX = GameplayView.levelWorld.getPlayer().position.x + ( this.position.x -  lastX);
            float playerY = GameplayView.levelWorld.getPlayer().position.y + ( this.position.y -  lastY);
            GameplayView.levelWorld.getPlayer().moveTo(playerX, playerY);
        }

        lastX = position.x;
        lastY = position.y;
        // Cleared on each update; activate() has to set it again for the next update to count the
        // player as on top.
        playerOnTop = false;
    }

    @Override
    public void updateObjectBounds() {

        if(this.collision != null) {
            // Half-extents come from the animation size times scale: getHeight 40 with scale 1
            // gives left x-40 and right x+40.
            this.left = this.position.x - this.animation.getHeight() * 2 * getScaleX() / 2;
            right = this.position.x + this.animation.getHeight() * 2 * getScaleX() / 2;
            top = this.position.y - this.animation.getWidth() * 2 * getScaleY() / 2;
            bottom = this.position.y + this.animation.getWidth() * 2 * getScaleY() / 2;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchInstance, String property, float value) {

        super.onSwitchEvent(switchInstance, property, value);
        // After the superclass handles the event, "speed" sets movementSpeed, which scales both
        // velocity components in update.
        if(property.equalsIgnoreCase("speed")){
            movementSpeed = value;
        }
    }
}
