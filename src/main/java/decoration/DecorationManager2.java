/*
 * Keeps one shared set of decoration specs, recomputes their placement points from the scene's
 * polygon colliders on tick event 113, and hands the pending results to removeExisting on event
 * 167. getInstance creates the instance lazily. The static pendingPaths holds what
 * spawnDecorations last returned and survives clear. While RemoteDebugger has entries,
 * applyDecorations only samples terrain edges and trims them to the crop bounds, spawning nothing.
 */
package decoration;

import app.collections.ObjectList;
import util.PropertyMap;
import collision.PolygonCollider;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import debug.RemoteDebugger;

public class DecorationManager2 extends DecorationLoader {

    public static DecorationManager2 instance;
    public static DecorationManager2 getInstance() {
        if (instance == null)
            instance = new DecorationManager2();
        return instance;
    }

    public static PropertyMap pendingPaths = new PropertyMap();
    public PropertyMap decorators;
    public ObjectList points;

    public DecorationManager2() {
        decorators = new PropertyMap();
        points = new ObjectList();
    }

    @Override
    public void clear(){
        // Only the static reference is dropped, so the next getInstance builds a new object; this
        // object's decorators and points stay as they are.
        instance = null;
    }

    @Override
    public void saveTo(String saveFileName) {
        // Despite the method name, decorators is replaced by what loadAll returns for the
        // "Vertical Decorator" type under the folder saveFileName + "/pathDeco".
        decorators = loadAll("Vertical Decorator", saveFileName + "/pathDeco");
    }

    @Override
    public void onTick(int eventId) {
        if(eventId == 113){
            try {
                applyDecorations();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(eventId == 167){
            removeExisting(pendingPaths);
            // A fresh map replaces the old one, so the same entries are not passed to
            // removeExisting twice.
            pendingPaths = new PropertyMap();
        }
    }

    public final ObjectList removeOutsideBounds(ObjectList m_points){
        float left = GeometryUtils.cameraX(DecorationManager.getInstance().cropLeft);
        float right = GeometryUtils.cameraY(DecorationManager.getInstance().cropRight);

        float top = GeometryUtils.cameraX(DecorationManager.getInstance().cropTop);
        float bottom = GeometryUtils.cameraY(DecorationManager.getInstance().cropBottom);

        // Walking backward lets remove(i) run without shifting entries not yet visited. A point
        // stays only when x lies between left and top and y lies between right and bottom, in
        // either order: with left 0 and top 100, x 50 stays and x 120 is removed.
        for(int i = m_points.size() - 1; i >= 0; --i){
            Vector22 v = (Vector22) m_points.get(i);
            if(!( ( v.x >= left && v.x <= top) || (v.x >= top && v.x <= left)) || !( ( v.y >= right && v.y <= bottom) || (v.y >= bottom && v.y <= right)))m_points.remove(i);
            else System.out.println();
        }

        return m_points;
    }

    public ObjectList collectSegments() {
        ObjectList segments = new ObjectList();

        ObjectList levelData = GameScene.getInstance().colliders;

        for (int i = 0; i < levelData.size(); ++i)
            segments.add(
                    (PolygonCollider) levelData.get(i)
            );

        return segments;
    }

    public final void applyDecorations(){
        if (RemoteDebugger.getInstance().entries.size() > 0) {
            ObjectList segments = collectSegments();
            for (int index = 0; index < decorators.toArray().length; index++) {
                DecorationSpec spec = (DecorationSpec) decorators.toArray()[index];
                spec.generatePointsOnTerrain(segments);
                removeOutsideBounds(spec.points);
            }
            System.out.println();
            return;
        }
        if (pendingPaths.size() > 0) {
            // Previous spawn results go to removeExisting before new ones are spawned.
            removeExisting(pendingPaths);
            pendingPaths = new PropertyMap();
        }

        ObjectList segments = collectSegments();
        for (int index = 0; index < decorators.toArray().length; index++) {
            DecorationSpec spec = (DecorationSpec) decorators.toArray()[index];
            spec.generateColumnPoints(segments);
        }
        pendingPaths = spawnDecorations(decorators);
    }
}
