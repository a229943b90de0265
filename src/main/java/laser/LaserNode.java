/*
 * Turret nodes that pair up and fire a LaserBeam between them on a timed cycle. After every object
 * exists, a node whose belongsTo attribute names others becomes the masterNode of each named node
 * that has none; that named node then adds its beam to the scene and starts its trigger countdown.
 * Each frame a node with a master keeps the beam quad on the line between the two positions and
 * alternates two timers, one for waiting and one for firing. Switch and cinematic events can set
 * the beam's hit state directly, and a switch activate takes the node out of the timed cycle.
 * Damage counts only while the beam is hitting, and at zero HP the node, its master and its slave
 * are destroyed. Settings come from a shared CSV config and can be overridden per map object.
 */
package laser;

import cinematic.Cinematic;
import collision.EntityCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.VfxSpec;
import enemies.EnemyBase;
import enemies.SpriteRenderer;
import debug.ErrorLog;

public class LaserNode extends EnemyBase {
    /**
     * Shared by all nodes: loadConfig loads it once, and _deallocateStatic releases it.
     */
    public static ConfigFile nodeConfig;
    /**
     * Set on a node named in another node's belongsTo list; a node with a masterNode owns the live
     * beam and runs the firing timers.
     */
    public LaserNode masterNode;
    /**
     * The node this one was linked to in linkToMasters; updateAiState turns this node to face
     * opposite it.
     */
    public LaserNode slaveNode;
    public boolean deallocating = false;
    public boolean isVisible = true;
    public boolean isAnimated = true;
    public LaserBeam laser;
    /**
     * triggerTimer counts the wait before firing and durationTimer the firing time; updateAiState
     * runs them in turn, stopping one when it restarts the other.
     */
    public FrameTimer triggerTimer;
    public FrameTimer durationTimer;
    public float triggerDelay;
    public float laserDuration;
    public AdditiveVFX muzzleVFX;
    public VfxSpec explosionVFX;
    public Bone muzzleBone;
    /**
     * Set by destroyNode; it stops path following in updateAiState.
     */
    public boolean removed = false;
    /**
     * Once a switch activate event arrives, nothing in this class clears it after construction,
     * and the timer cycle no longer changes the beam or the animation.
     */
    public boolean isActivatedBySwitch = false;

    public LaserNode(MapObjectData entityMapInfo) {
        super(337, entityMapInfo);
        this.targetable = false;
        GameAssets.loadLaserNodeSkeleton();

        this.animation = new SkeletonEntity(this, GameAssets.laserNodeSkeleton);
        collision = new EntityCollider(this);
        collision.setCollisionLayer("enemyLayer");

        // Order matters: the config must load before the fields fall back on it, and the fields
        // must load before the timers, which take triggerDelay and laserDuration.
        loadConfig();
        loadFieldsFromEntityMap();

        // Animated nodes start in the anticipation state; the others sit in the slave state.
        if(isAnimated) this.animation.onStateChanged(GameConstants.MasterSlaveIds.masterAnticipationId, false, -1);
        else this.animation.onStateChanged(GameConstants.MasterSlaveIds.slaveId, false, -1);
        this.currentHP = this.maxHP;

        triggerTimer = new FrameTimer(triggerDelay);
        durationTimer = new FrameTimer(laserDuration);

        rotation = GeometryUtils.normalizeAngle(rotation);

        // Bone B marks where the muzzle effect is spawned when the node fires.
        muzzleBone = animation.spineAnimation.skeleton.findBone("B");
        isActivatedBySwitch = false;
        this.targetable = true;
    }
    public static void loadConfig() {
        // Loaded once for all nodes; later calls reuse it until _deallocateStatic clears it.
        if (nodeConfig != null) return;

        nodeConfig = new ConfigFile("Configs/GameObjects/laserNode.csv");
    }

    private void loadFieldsFromEntityMap() {
        // Each value comes from the map attributes when the key is present, and otherwise from
        // nodeConfig.
        this.maxHP = entityMapInfo.attributes.containsKey("HP") ? Float.parseFloat((String) entityMapInfo.attributes.get("HP")) : nodeConfig.hp;
        this.damage = entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat((String) entityMapInfo.attributes.get("damage")) : nodeConfig.damage;
        this.movementSpeed = entityMapInfo.attributes.containsKey("movespeed") ? Float.parseFloat((String) entityMapInfo.attributes.get("movespeed")) : nodeConfig.speed;
        // Boolean.parseBoolean gives false for anything other than a case-insensitive "true",
        // including a missing entry; Integer.parseInt below throws on a missing or non-integer
        // timer value. Only explosionVFX has a built-in default.
        this.isVisible = Boolean.parseBoolean((String) (entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes : nodeConfig.properties).get("isVisible"));
        this.triggerDelay = Integer.parseInt((String) (entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes : nodeConfig.properties).get("triggerTimer"));
        this.laserDuration = Integer.parseInt((String) (entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes : nodeConfig.properties).get("laserDurationTimer"));
        this.isAnimated = Boolean.parseBoolean((String) (entityMapInfo.attributes.containsKey("isAnimated")? entityMapInfo.attributes : nodeConfig.properties).get("isAnimated"));
        this.explosionVFX = VfxSpec.parse((String) (entityMapInfo.attributes.containsKey("explosionVFX")?entityMapInfo.attributes.get("explosionVFX"):nodeConfig.properties.getOrDefault("explosionVFX", "inAirExplosionBIG")));
    }

    // Builds the beam quad from this node to its master, offset to each side of the line.
    private void updateLaserPoints() {
        // Half-width of the beam quad: each long side sits 8 units from the centre line.
        float offsetThickness = 8;
        float offsetX = 0;
        float offsetY = 0;

        float angle =  GeometryUtils.atanDegrees((this.position.y-masterNode.position.y)/(this.position.x-masterNode.position.x));

        // (sin, cos) scaled by 8 is perpendicular to the line at this angle, so the quad's long
        // sides run parallel to it.
        float a_offsetX = offsetThickness*GeometryUtils.sinDegrees(angle);
        float a_offsetY = offsetThickness*GeometryUtils.cosDegrees(angle);

        float b_offsetX = (masterNode.position.x - this.position.x);
        float b_offsetY = (masterNode.position.y - this.position.y);


        // Vertices are relative to this node's position: 0 and 1 straddle this node, 2 and 3 the
        // master. Example: a master 100 units to the right at the same y gives angle 0, offsets
        // (0, 8), and vertices (0,8), (0,-8), (100,-8), (100,8), a box 100 long and 16 high.
        float[][] vertices = new float[4][2];

        vertices[0][0] = offsetX-a_offsetX ;
        vertices[0][1] = offsetY+a_offsetY;

        vertices[1][0] = offsetX+a_offsetX;
        vertices[1][1] = offsetY-a_offsetY;

        vertices[2][0] = b_offsetX+a_offsetX ;
        vertices[2][1] = b_offsetY-a_offsetY;

        vertices[3][0] = b_offsetX-a_offsetX;
        vertices[3][1] = b_offsetY+a_offsetY;

        laser.setCollisionPoints(new float[]{this.position.x,this.position.y}, vertices);
        // The beam gets references to both positions, not copies.
        laser.setEndpoints(this.position, masterNode.position);
    }

    public static void _deallocateStatic()
    {
        // Disposes the shared config so that the next loadConfig reads it again.
        if (nodeConfig != null) nodeConfig.dispose();
        nodeConfig = null;
    }

    public static void _initStatic()
    {
        nodeConfig = null;
    }

    @Override
    public void onAnimationComplete(int state) {
    }

    /**
     * Reaches only one step: this node and its direct master and slave; the guard in destroyNode
     * keeps any node from being destroyed twice.
     */
    public final void destroyChain() {
        destroyNode();
        if (masterNode != null) {
            masterNode.destroyNode();
        }
        if (slaveNode != null) {
            slaveNode.destroyNode();
        }
    }

    public final void linkToMasters()
    {
        // belongsTo holds comma-separated entity names, each of which must map to a LaserNode in
        // GameScene.entityMap; that is why this runs from onCreatedAllObjects, once all objects
        // exist.
        String masterNodeStrings = (String) entityMapInfo.attributes.get("belongsTo");

        String[] masters = GeometryUtils.splitString(masterNodeStrings, ",");
        for (String masterLink : masters) {
            LaserNode masterCandidate = (LaserNode) GameScene.entityMap.get(masterLink);

            // The named node takes this one as its master only if it has none yet, and then owns
            // the beam to this node. With several names, slaveNode ends up as the last one linked.
            if (masterCandidate.masterNode == null) {
                masterCandidate.masterNode = this;
                slaveNode = masterCandidate;
                this.animation.onStateChanged(GameConstants.MasterSlaveIds.slaveId, false, -1);

                // The beam sits one draw step below the lower of the two nodes and is shown only
                // when both nodes are visible.
                masterCandidate.laser.setDrawOrder(Math.min(masterCandidate.drawOrder, masterCandidate.masterNode.drawOrder) - 1);
                masterCandidate.laser.setVisible(masterCandidate.isVisible && masterCandidate.masterNode.isVisible);

                GameScene.getInstance().addEntity(masterCandidate.laser);

                // The beam geometry is set and the trigger countdown starts as soon as the pair is
                // linked.
                masterCandidate.updateLaserPoints();
                masterCandidate.triggerTimer.restart();
            } else {
                ErrorLog.log("Only One slave Allowed for node = " + name);
            }
        }
    }
    public final void destroyNode()
    {
        // A node already marked for removal returns here, so repeated calls add no second
        // explosion.
        if (shouldRemove()) {
            return;
        }
        setRemove(true);
        VfxSpec.create(explosionVFX, position.x, position.y, false, 1, 0, 1, false, this, false, null);
        if(muzzleVFX!=null) muzzleVFX.setRemove(true);
        if (laser != null) laser.setRemove(true);
        removed = true;
        breakFromParent();
    }

    @Override
    public void _deallocateClass() {
        // Master and slave point at each other, so this flag stops their mutual _deallocateClass
        // calls from looping: the partner's call back into this node returns at once.
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (masterNode != null) masterNode._deallocateClass();
        masterNode = null;
        if (slaveNode != null) slaveNode._deallocateClass();
        slaveNode = null;
        if (laser != null) laser._deallocateClass();
        laser = null;
        if (triggerTimer != null) triggerTimer.dispose();
        triggerTimer = null;
        if (durationTimer != null) durationTimer.dispose();
        durationTimer = null;
        muzzleBone = null;
        if(muzzleVFX!=null) muzzleVFX._deallocateClass();
        muzzleVFX = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onCollisionHook(CombatEntity combatEntity) {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] subtitles, Cinematic cineRef) {

        // Cinematic events switch the beam's hit state directly, without touching the timers or
        // the animation.
        if(eventName.equals("activate"))
        {
            if(laser !=null)laser.setHitActive(true);
        }
        else if(eventName.equals("deactivate"))
        {
            if(laser !=null)laser.setHitActive(false);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entityMapInfo.attributes.get("belongsTo") != null) {
            linkToMasters();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 tableEntryInSwitch, String eventName, float value) {

        // A switch activate takes the node out of the timer cycle; a value of 1 turns the beam on
        // and any other value turns it off.
        if (eventName.equals("activate")) {
            isActivatedBySwitch = true;
            if(value == 1)
            {
                if(laser!=null) laser.setHitActive(true);
            }
            else
            {
                if(laser!=null) laser.setHitActive(false);
            }
        }
        else if(eventName.equals("movespeed"))
        {
            movementSpeed = value;
        }
        else if(eventName.equals("destroy"))
            destroyChain();
    }

    @Override
    public void onCollisionExtra(CombatEntity e)
    {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate()
    {
        // Unlike in updateAiState, bone following here also runs during cinematics; the laser
        // points and the facing are then refreshed after the timeline has moved the node.
        if(parentBone!=null)
        {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(masterNode != null) {
            updateLaserPoints();
            // The facing is the direction toward the master less 90, so a direction of 0 degrees
            // gives a rotation of -90.
            rotation = MathHelper.directionAngleBetween(this.position, masterNode.position) - 90;
        }

        syncBoneScale();
        animation.update();
        collision.update();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float deltaPX, float deltaPY, float deltaRotation, float cosTheta, float sinTheta) {

        // Rotate about the center of the parent.

        this.saveOldParameters();

        // The parameters are reused to hold the translated position, which is then handed to the
        // helpers as the point to turn about the parent.
        deltaPX = position.x += deltaPX;
        deltaPY = position.y += deltaPY;

        float newXT = parent.position.x;
        float newYT = parent.position.y;

        float cX = GeometryUtils.lerpMixX(newXT, newYT, deltaPX, deltaPY, cosTheta, sinTheta);
        float cY = GeometryUtils.lerpMixY(newXT, newYT, position.x, position.y, cosTheta, sinTheta);

        // Adding the difference leaves position at exactly (cX, cY).
        position.x += (cX - position.x);
        position.y += (cY - position.y);

        // Spatial grid cells are refreshed only when a scene exists and gameObject is set; the
        // children move after this node.
        if(GameScene.getInstance() != null && gameObject!=null) GameScene.getInstance().spatialGrid.updateEntityCells(this);
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset)
    {
        // Hidden nodes skip the skeleton, but the collider paint call runs either way.
        if (isVisible)
            SpriteRenderer.drawSkeleton(this, polygonSpriteBatch, cameraOffset);
        collision.paint(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void applyDamage(GameEntity e, float damage)
    {
        // Damage counts only while this node's beam is hitting; a node with no beam takes damage
        // at any time. At 0 HP or below, the node's chain is destroyed.
        if(laser!=null && !laser.isHitActive())
        {
            return;
        }
        showHurtEffect(e);
        currentHP -= damage;
        if (currentHP <= 0)  {
            destroyChain();
        }
    }

    @Override
    public void updateAiState() {

        // Bone following is skipped while a cinematic plays; updateAfterCinematicTimeLineUpdate
        // handles it then.
        if(parentBone!=null && !isCinematicPlaying)
        {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(removed == false && pathWay != null) followPath();
        // A node with a slaveNode faces opposite to it. Otherwise it aims at masterNode, if it
        // has one.
        if (slaveNode != null)
        {
            // Example: a slave at 30 degrees turns this node to 210.
            rotation = slaveNode.rotation + 180;
        }
        else if (masterNode != null)
        {
            rotation = MathHelper.directionAngleBetween(this.position, masterNode.position) - 90;
        }

        if(masterNode != null)
        {
            // Firing: when advance returns true and no switch has taken over, animated nodes enter
            // the firing state and spawn the muzzle effect at bone B, turned 90 from rotation at
            // scale 0.31; then the beam starts hitting and the firing timer takes over.
            if(triggerTimer.advance(deltaTime))
            {
                if(!isActivatedBySwitch)
                {
                    if (isAnimated) {
                        this.animation.onStateChanged(GameConstants.MasterSlaveIds.masterId, true, -1);
                        muzzleVFX = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE,muzzleBone.getWorldX(),muzzleBone.getWorldY(), false, -1, this.rotation + 90, 0.31f, this);
                    } else {
                        this.animation.onStateChanged(GameConstants.MasterSlaveIds.slaveId, true, -1);
                    }
                    laser.setHitActive(true);
                    durationTimer.restart();
                    triggerTimer.stop();
                }
            }

            // Stopping: when the firing time runs out, the muzzle effect is limited to one loop,
            // the idle animation returns, the beam stops hitting and the trigger wait starts
            // again.
            if(durationTimer.advance(deltaTime))
            {

                if(!isActivatedBySwitch)
                {
                    if(muzzleVFX !=null)
                    {
                        muzzleVFX.animation.setLoopCount(1);
                    }
                    if (isAnimated) {
                        this.animation.onStateChanged(GameConstants.MasterSlaveIds.masterAnticipationId, true, -1);
                    } else {
                        this.animation.onStateChanged(GameConstants.MasterSlaveIds.slaveId, true, -1);
                    }
                    laser.setHitActive(false);
                    durationTimer.stop();
                    triggerTimer.restart();
                }
            }//Stop laser

            // Runs every frame, so the beam quad follows nodes that move along a path or with a
            // bone.
            updateLaserPoints();
        }
        animation.update();
        collision.update();
    }
}
