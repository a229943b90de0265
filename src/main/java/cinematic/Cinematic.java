package cinematic;

import app.collections.ObjectList;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import util.PropertyMap;

/**
 * A cinematic node of the map ("cinematicNode" layer, "Animation_Node"/"Cinematic_Node" names).
 * Its attributes hold the lines it plays on other entities, one attribute per line:
 * "entityName.property" = "time:value|time:value" (see CinematicTimeLine), plus "duration"
 * (seconds; the last key when absent), "owner" (the entity that receives the events of the
 * driven entities), "loop" and "autoStart".
 * <p>
 * linkAll gives each named entity a CinematicTimeLineManager. activate starts the entities
 * (GameEntity.onCinematicStarted), CinematicManager.update runs the clock, and at the end the
 * entities are told it finished (or it starts over when looping). Switches start it with
 * "activate" (value 1), stop it with "deactivate" or any other "activate" value, and turn it
 * around with "reverse".
 */
public class Cinematic extends GameEntity {

    public String ownerName;
    public float duration;
    public float time;
    public boolean playing;
    public boolean reversed;
    public boolean loop;
    public boolean autoStart;
    public float[] bounds;

    /** Line data by entity name: a PropertyMap of property -> keys. */
    public PropertyMap lineData = new PropertyMap();
    /** The entities linked to this cinematic. */
    public ObjectList entities = new ObjectList();

    public Cinematic(String id, float[] position, float[] bounds, PropertyMap attributes, GameScene gameScene, MapObjectData mapInfo) {
        super();
        this.name = id;
        this.entityMapInfo = mapInfo;
        this.storedEntityMapInfo = mapInfo;
        this.setPosition(position);
        this.bounds = bounds;

        ownerName = (String) attributes.get("owner");
        loop = Boolean.parseBoolean((String) attributes.getOrDefault("loop", "false"));
        autoStart = Boolean.parseBoolean((String) attributes.getOrDefault("autoStart", "false"));

        float lastKey = 0;
        Object[] keys = attributes.keyArray();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            int dot = key.lastIndexOf('.');
            if (dot <= 0 || dot == key.length() - 1) continue;
            String entityName = key.substring(0, dot);
            String property = key.substring(dot + 1);
            String data = (String) attributes.get(key);
            PropertyMap lines = (PropertyMap) lineData.get(entityName);
            if (lines == null) {
                lines = new PropertyMap();
                lineData.put(entityName, lines);
            }
            lines.put(property, data);
            for (String k : data.split("\\|")) {
                int colon = k.indexOf(':');
                if (colon > 0) lastKey = Math.max(lastKey, Float.parseFloat(k.substring(0, colon).trim()));
            }
        }
        duration = Float.parseFloat((String) attributes.getOrDefault("duration", "" + lastKey));
    }

    public int getUID() {
        return UID;
    }

    /** Gives every named entity that exists its lines; entities not in the map are skipped. */
    public void link() {
        Object[] names = lineData.keyArray();
        for (int i = 0; i < names.length; i++) {
            GameEntity entity = (GameEntity) GameScene.entityMap.get(names[i]);
            if (entity == null || entities.contains(entity)) continue;
            CinematicTimeLineManager manager = new CinematicTimeLineManager(this);
            PropertyMap lines = (PropertyMap) lineData.get(names[i]);
            Object[] properties = lines.keyArray();
            for (int j = 0; j < properties.length; j++) {
                manager.addTimeLine(CinematicTimeLine.create((String) properties[j], (String) lines.get(properties[j]), this));
            }
            entity.addCinematicData(getUID(), manager);
            entities.add(entity);
        }
    }

    public void activate() {
        time = reversed ? duration : 0;
        playing = true;
        Object[] list = entities.toArray();
        for (int i = 0; i < list.length; i++) {
            ((GameEntity) list[i]).onCinematicStarted(this);
        }
    }

    public void deactivate() {
        if (!playing) return;
        playing = false;
        Object[] list = entities.toArray();
        for (int i = 0; i < list.length; i++) {
            GameEntity entity = (GameEntity) list[i];
            if (entity.currentEntityTimeLineManager != null && entity.currentEntityTimeLineManager.cinematic == this) {
                entity.currentEntityTimeLineManager.isPlaying = false;
            }
            entity.onCinematicFinished(this);
        }
    }

    public void reverse() {
        reversed = !reversed;
        Object[] list = entities.toArray();
        for (int i = 0; i < list.length; i++) {
            ((GameEntity) list[i]).onCinematicReversed(this);
        }
    }

    public void removeEntity(GameEntity entity) {
        entities.remove(entity);
    }

    /** Runs the clock; called by CinematicManager.update every frame. */
    public void updateCinematic() {
        if (!playing) return;
        float dt = Gdx.graphics != null ? Gdx.graphics.getDeltaTime() : 0;
        time += reversed ? -dt : dt;
        if ((!reversed && time >= duration) || (reversed && time <= 0)) {
            time = reversed ? 0 : duration;
            if (loop) {
                activate();
            } else {
                deactivate();
            }
        }
    }

    /** Jumps to the end: the entities take their last values and are told it finished. */
    public void skip() {
        if (!playing) return;
        time = reversed ? 0 : duration;
        Object[] list = entities.toArray();
        for (int i = 0; i < list.length; i++) {
            GameEntity entity = (GameEntity) list[i];
            if (entity.currentEntityTimeLineManager != null && entity.currentEntityTimeLineManager.cinematic == this) {
                entity.currentEntityTimeLineManager.currentTime = time;
                entity.currentEntityTimeLineManager.apply();
            }
        }
        deactivate();
    }

    public boolean contains(float x, float y) {
        if (bounds == null || bounds.length < 4) return false;
        return x >= position.x + bounds[0] && x <= position.x + bounds[2]
                && y >= position.y + bounds[1] && y <= position.y + bounds[3];
    }

    /** True when the node's rectangle (its position alone without bounds) meets the rect. */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (bounds == null || bounds.length < 4) {
            return position.x >= rect.left && position.x <= rect.right && position.y >= rect.top && position.y <= rect.bottom;
        }
        return position.x + bounds[2] >= rect.left && position.x + bounds[0] <= rect.right
                && position.y + bounds[3] >= rect.top && position.y + bounds[1] <= rect.bottom;
    }

    @Override
    public void onSwitchEvent(Switch_v2 linkedSwitch, String eventName, float value) {
        if (eventName.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activate();
            } else {
                deactivate();
            }
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (eventName.equalsIgnoreCase("reverse")) {
            reverse();
        }
    }

    @Override
    public void _deallocateClass() {
        playing = false;
        entities.clear();
        lineData.clear();
        super._deallocateClass();
    }

    /** The node's rectangle, yellow while playing. */
    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector22 cameraPos) {
        paintNode(batch, cameraPos.x, cameraPos.y);
    }

    public void paintNode(PolygonSpriteBatch batch, float camX, float camY) {
        if (bounds == null || bounds.length < 4) return;
        float l = position.x + bounds[0] - camX, t = position.y + bounds[1] - camY;
        float r = position.x + bounds[2] - camX, b = position.y + bounds[3] - camY;
        int green = playing ? 255 : 0;
        Bitmap.drawLine(batch, l, t, r, t, 2, 255, green, 0, 255);
        Bitmap.drawLine(batch, r, t, r, b, 2, 255, green, 0, 255);
        Bitmap.drawLine(batch, r, b, l, b, 2, 255, green, 0, 255);
        Bitmap.drawLine(batch, l, b, l, t, 2, 255, green, 0, 255);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos) {
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
        time = 0;
        playing = false;
        reversed = false;
    }

    @Override
    public void animationEvent(int animationValueID, float eventIndex, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationValueID) {
    }
}
