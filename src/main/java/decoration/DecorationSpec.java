/*
 * Holds one decoration type's settings read from a JSON node and turns the scene's colliders into
 * candidate placement points. The constructor runs the parse helpers in order. Each helper catches
 * its own exceptions, so a missing or malformed key leaves that field at its default. Random
 * values for rotation, scale, draw order and amount are drawn once, at construction.
 * generatePointsOnTerrain samples the shallow edges of each collider outline, while
 * generateColumnPoints steps down its left and right bounds; both replace points on every call and
 * skip colliders whose name contains any ignored substring.
 */
package decoration;

import util.GameUtils;
import app.collections.ObjectList;
import collision.PolygonCollider;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;

public class DecorationSpec {

    public float randomRotation = 0;
    public float randomAmount;
    public float minRotation;
    public float maxRotation;
    public float minScale;
    public float maxScale;
    public float attachGroupMin;
    public float attachGroupMax;
    public float drawOrderMin;
    public float drawOrderMax;
    public float scaleFactor = 1f;
    public float randomDrawOrder;
    public float offsetX;
    public float offsetY;
    public boolean aboveTerrain;
    public boolean attachFromBottom;
    public boolean ignoreTerrainRotation;
    public boolean bossLevel;
    public float halfDistance;
    public Color tintColor;
    public float distance;
    public ObjectList points;
    public Vector22 point;
    public String[] ignoredColliders;
    public boolean encapsulate;
    public boolean topLeft;
    public boolean topRight;

    public DecorationSpec(String jsonName, JsonValue jsonValue) {
        try {
            parseRotation(jsonValue);
            parseTintColor(jsonValue);
            parseIgnoredColliders(jsonValue);
            parsePositionOffset(jsonValue);
            parseScale(jsonValue);
            parseAmount(jsonValue);
            parseDistance(jsonValue);
            parseAttachInGroups(jsonValue);
            parseDrawOrder(jsonValue);
            // JsonValue.get returns null for a missing key, so if aboveTerrain or attachFromBottom
            // is absent the exception lands in the catch below, and ignoreTerrainRotation and
            // parseBossLevel are never reached.
            aboveTerrain = Boolean.parseBoolean(jsonValue.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(jsonValue.get("attachFromBottom").asString());
            if(jsonValue.get("ignoreTerrainRotation") != null)ignoreTerrainRotation = Boolean.parseBoolean(jsonValue.get("ignoreTerrainRotation").asString());
            parseBossLevel(jsonValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void generatePointsOnTerrain(ObjectList colliders ){
        points = new ObjectList();
        for(int colliderIndex = 0; colliderIndex < colliders.size(); colliderIndex++){
            PolygonCollider collider = (PolygonCollider) colliders.get(colliderIndex);

            boolean ignore = false;
            for (String string : ignoredColliders) {
                if (collider.name.contains(string)) {
                    ignore = true;
                }
            }
            if(ignore)continue;

            // Every point of this collider gets the z returned by getColliderX, not the collider's
            // own position[2].
            float z = getColliderX(collider);
            for(int pointIndex = 0; pointIndex < collider.vertices.length; pointIndex++){
                Vector22 p0 = new Vector22(
                        GeometryUtils.screenXToWorld(collider.position[0] + collider.vertices[pointIndex].x),
                        GeometryUtils.screenYToWorld(collider.position[1] + collider.vertices[pointIndex].y),collider.position[2]
                );

                Vector22 p1;
                // The last vertex pairs with vertex 0, so the closing edge of the polygon is
                // sampled too.
                if(pointIndex == collider.vertices.length - 1){
                    p1 = new Vector22(
                            GeometryUtils.screenXToWorld(collider.position[0] + collider.vertices[0].x),
                            GeometryUtils.screenYToWorld(collider.position[1] + collider.vertices[0].y),collider.position[2]
                    );
                }else{
                    p1 = new Vector22(
                            GeometryUtils.screenXToWorld(collider.position[0] + collider.vertices[pointIndex + 1].x),
                            GeometryUtils.screenYToWorld(collider.position[1] + collider.vertices[pointIndex + 1].y),collider.position[2]
                    );
                }

                // Edge angle in degrees, negated, within -180 to 180. A level edge gives 0 or ±180
                // and is kept. An edge with dx 0 and positive dy gives -90 and is skipped, as is
                // any edge more than 45 degrees from horizontal.
                float ab = -(float) (Math.atan2(p1.y - p0.y, p1.x - p0.x) * 180.0 / Math.PI);

                // Skip steep edges
                if(ab > 45 && ab < 135){
                    continue;
                }else if(ab > 225 && ab < 315){
                    continue;
                }else if(ab < -45 && ab > -135){
                    continue;
                }else if(ab > -225 && ab < -315){
                    continue;
                }

                float dd = (float) Math.sqrt(Math.pow(p1.x - p0.x,2) + Math.pow(p1.y - p0.y,2));
                float dx = (p1.x - p0.x);
                float dy = (p1.y - p0.y);

                // Truncated to a whole count. An edge 130 long gives 3 steps, placing points at
                // one third, two thirds and the end, but never at p0; an edge shorter than 40
                // gives none.
                float steps = (int) (dd / 40f);

                for(int index = 1; index <= steps; index++){
                    float tx = dx / steps * index;
                    float ty = dy / steps * index;

                    // The sample is converted back to camera space with 15 subtracted from y. Only
                    // samples whose probe falls outside the collider's polygon are kept.
                    if(GeometryUtils.pointInPolygon(GeometryUtils.cameraX(p0.x + tx),GeometryUtils.cameraY(p0.y + ty - 15),collider.vertices,collider.position[0],collider.position[1])){

                    }else{
                        points.add(new Vector22(p0.x + tx,p0.y + ty,z));
                    }
                }

            }

        }
    }
    public void generateColumnPoints(ObjectList colliders) {
        points = new ObjectList();
        for(int colliderIndex = 0; colliderIndex < colliders.size(); colliderIndex++) {
            PolygonCollider collider = (PolygonCollider) colliders.get(colliderIndex);

            boolean ignore = false;
            for (String string : ignoredColliders) {
                if (collider.name.contains(string)) {
                    ignore = true;
                }
            }
            if (ignore) continue;
            // Each side starts at maxY and is decremented by 500 before a point is added, so maxY
            // itself is never emitted and the last point may pass minY: maxY 1200 and minY 0 give
            // y 700, 200 and -300. Points use the two-argument Vector22 constructor, with no z.
            Vector22 tl = new Vector22(collider.minX,collider.maxY);
            while(tl.y > collider.minY){
                tl.y -= 500;
                points.add( new Vector22(
                        GeometryUtils.screenXToWorld(tl.x),
                        GeometryUtils.screenYToWorld(tl.y)
                ));
            }

            Vector22 tr = new Vector22(collider.maxX,collider.maxY);
            while(tr.y > collider.minY){
                tr.y -= 500;
                points.add(new Vector22(
                        GeometryUtils.screenXToWorld(tr.x),
                        GeometryUtils.screenYToWorld(tr.y)
                ));
            }

        }
    }

    public final float getColliderX(PolygonCollider collider) {
        ObjectList gameObjects = GameScene.getInstance().entities;

        String key = collider.name;
        // The name must contain "_collider", otherwise indexOf returns -1 and substring throws.
        // "rock_collider" gives the key "rock".
        key = key.substring(0, key.indexOf("_collider"));

        for (int i = 0; i < gameObjects.size(); ++i) {
            // Matching is by substring and the first entity in list order wins, so "rock" also
            // matches an entity named "bigrock"; 0 is returned when none match.
            if (((GameEntity) gameObjects.get(i)).name.contains(key)) {
                return ((GameEntity) gameObjects.get(i)).position.z;
            }
        }
        return 0;
    }
    public final void parseAmount(JsonValue jsonValue) {
        try {
            String amountString = jsonValue.get("amount").asString();
            // Format is "min_max": "2_5" picks a value from GameUtils.randomRange(2, 5). A missing
            // key throws here and leaves randomAmount at 0.
            String[] amountSplit = amountString.split("_");
            randomAmount = GameUtils.randomRange(Float.parseFloat(amountSplit[0]), Float.parseFloat(amountSplit[1]));

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public final void parseAttachInGroups(JsonValue jsonValue) {
        try {
            if(jsonValue.get("attachInGroups") != null){
                String attachInGroups = jsonValue.get("attachInGroups").asString();
                // Uses a hyphen, not an underscore: "2-4" gives min 2 and max 4. Without the key
                // both default to 1.
                String[] split = attachInGroups.split("-");
                attachGroupMin = Float.parseFloat(split[0]);
                attachGroupMax = Float.parseFloat(split[1]);
            }else{
                attachGroupMin = 1;
                attachGroupMax = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void parseBossLevel(JsonValue jsonValue) {
        try {
            JsonValue data = jsonValue.get("BossLevel");
            if(data != null){
                // The presence of a BossLevel object alone sets bossLevel; its three flags stay
                // false unless given.
                bossLevel = true;
                if(data.get("encapsulate") != null)encapsulate = Boolean.parseBoolean(data.get("encapsulate").asString());
                if(data.get("topLeft")     != null)topLeft     = Boolean.parseBoolean(data.get("topLeft").asString());
                if(data.get("topRight")    != null)topRight    = Boolean.parseBoolean(data.get("topRight").asString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void parseDistance(JsonValue jsonValue) {
        try {
            String distanceString = jsonValue.get("Distance").asString();
            String[] distanceSplit = distanceString.split("_");
            // Only the part after the underscore is used: "0_80" gives distance 80 and
            // halfDistance 40.
            halfDistance = Float.parseFloat(distanceSplit[1]) / 2;

            distance = Float.parseFloat(distanceSplit[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void parseDrawOrder(JsonValue jsonValue) {
        try {
            if(jsonValue.get("drawOrder") != null){
                String rotationString = jsonValue.get("drawOrder").asString();

                String[] rotationSplit = rotationString.split("_");
                drawOrderMin = Float.parseFloat(rotationSplit[0]);
                drawOrderMax = Float.parseFloat(rotationSplit[1]);

                // Picked once here, not per generated point.
                randomDrawOrder = GameUtils.randomRange(drawOrderMin, drawOrderMax);
            }else{
                drawOrderMin = 0;
                drawOrderMax = 0;
                randomDrawOrder = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void parseIgnoredColliders(JsonValue jsonValue) {
        try {
            if(jsonValue.get("ignoredCollider") != null){
                // Entries are not trimmed, so "rock, tree" yields " tree" with its leading space.
                // When the key is absent, the empty array makes the name loops in the point
                // generators match nothing.
                ignoredColliders = jsonValue.get("ignoredCollider").asString().split(",");
            }else{
                ignoredColliders = new String[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void parsePositionOffset(JsonValue jsonValue) {
        try {
            String offsetString = jsonValue.get("positionOffset").asString();
            String[] rotationSplit = offsetString.split(",");
            // Comma separated and divided by 100: "50,-25" gives offsetX 0.5 and offsetY -0.25.
            offsetX = Float.parseFloat(rotationSplit[0]) / 100;
            offsetY = Float.parseFloat(rotationSplit[1]) / 100;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public final void parseRotation(JsonValue jsonValue) {
        try {
            String rotationString = jsonValue.get("rotation").asString();
            String[] rotationSplit = rotationString.split("_");
            minRotation = Float.parseFloat(rotationSplit[0]);
            maxRotation = Float.parseFloat(rotationSplit[1]);

            // Drawn once here; the min and max bounds are kept alongside it.
            randomRotation = GameUtils.randomRange(minRotation, maxRotation);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public final void parseScale(JsonValue jsonValue) {
        try {
            String scaleString = jsonValue.get("scale").asString();
            String[] scaleSplit = scaleString.split("_");
            minScale = Float.parseFloat(scaleSplit[0]);
            maxScale = Float.parseFloat(scaleSplit[1]);
            // Percent to factor: "80_120" gives a value from randomRange(80, 120) divided by 100.
            // If the key is missing, scaleFactor keeps its initial 1.
            scaleFactor = GameUtils.randomRange(minScale, maxScale) / 100;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public final void parseTintColor(JsonValue jsonValue) {
        try {
            if(jsonValue.get("tintColor") != null){
                String tintColorString = jsonValue.get("tintColor").asString();
                String[] tintColorSplit = tintColorString.split(",");
                // The four comma-separated parts go to Color unchanged, in red, green, blue, alpha
                // order.
                tintColor = new Color(
                        Float.parseFloat(tintColorSplit[0]),
                        Float.parseFloat(tintColorSplit[1]),
                        Float.parseFloat(tintColorSplit[2]),
                        Float.parseFloat(tintColorSplit[3]));
            }else{
                tintColor = new Color(255,255,255,255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
