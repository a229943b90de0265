/*
 * Debug view that turns asset paths into decoration entities on the current PolygonMap and
 * forwards its lifecycle and key events to decorator modules. createEntity checks for debug mode,
 * an existing map and an active entity editor. It then classifies the path as a png image, a
 * folder holding a .json/.skel skeleton, or a folder holding .xml, and hands it to
 * createAnimationEntity or createImageEntity. Both builders derive a map position from
 * DecoratorSettings, pick a name not yet in PolygonMap.entitiesByName, build a locked property
 * dictionary, create the entity, add it to the grid and its cells, and record it in
 * DebugEntityEditor.updatedEntities. keyPressed needs the module table, which deactivate sets to
 * null until the next activate.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.debug.EntityUpdatedData;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

import javax.swing.JOptionPane;

public class DebugDecorator extends DebugView {

    /**
     * Shared instance, created on demand by getInstance.
     */
    public static DebugDecorator instance;
    /**
     * Maps module names to DecoratorModules; rebuilt by initDecorators and null after deactivate.
     */
    public DictionaryKeyValue decorators;
    /**
     * Only setPlacement writes these values.
     */
    public float placementX, placementY, placementZ, placementScale;

    public DebugDecorator() {
        initDecorators();
    }

    /**
     * text points at a file inside an animation folder, and that folder's name becomes the texture
     * key; for "deco/tree/skeleton.skel", folderPath is "deco/tree" and textureName is "tree".
     */
    public static GameEntity createAnimationEntity(String text, DecoratorSettings ds) {
        String folderPath = text.substring(0, text.lastIndexOf("/"));
        String textureName = folderPath.substring(folderPath.lastIndexOf("/") + 1);

        SkeletonResources sr = null;
        String atlasPath = null;
        String animToSet = null;
        String name = null;
        // Every entry in the folder is examined: the last .json or .skel becomes atlasPath, and
        // name ends up as the last file whose path relative to the folder lacks "skeleton".
        File[] files = new File(folderPath).listFiles();
        float atlasHeight = 0;
        if (files != null) {
            for (File file : files) {
                if (file.getAbsolutePath().endsWith(".json")) {
                    atlasPath = file.getAbsolutePath();
                } else if (file.getAbsolutePath().endsWith(".skel")) {
                    atlasPath = file.getAbsolutePath();
                }


                // Separators are normalized before folderPath is stripped, so the test only sees
                // the part of the path below the folder.
                if (!file.getAbsolutePath().replace("\\", "/").replace(folderPath, "").contains("skeleton")) {
                    name = file.getName();
                }
            }
        }


        if (atlasPath != null) {
            try {
                // The last argument selects JSON skeleton data when the file found was .json and
                // binary data when it was .skel.
                sr = new SkeletonResources(folderPath, ds.scale, atlasPath.endsWith(".json"));
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                // On a load failure the user gets a dialog and no entity is created.
                return null;
            }
        }

        if (sr != null) {
            // The first animation in the skeleton data becomes the entity's animation, and
            // atlasHeight is half the skeleton height.
            animToSet = ((Animation) sr.skeletonData.getAnimations().get(0)).getName();
            atlasHeight = sr.skeletonData.getHeight() / 2.0f;
        }

        // widthFactor shifts x by a fraction of the skeleton width; with position.x 100, width 200
        // and widthFactor -0.5, screenToMapX receives 0.
        float x = Utility.screenToMapX(ds.position.x + sr.skeletonData.getWidth() * ds.widthFactor);
        // Centered placement also subtracts half of getHeight(), multiplied by ds.scale.
        float y = ds.centered ? Utility.screenToMapY(ds.position.y - (atlasHeight) * ds.scale + sr.skeletonData.getHeight() * ds.heightFactor) : Utility.screenToMapY(ds.position.y + sr.skeletonData.getHeight() * ds.heightFactor);
        float z = ds.position.z;


        // Append a counter to the base name until no entity uses it
        String uniqueName = name;
        // If "tree.png" is taken, the candidates become "tree.png1", then "tree.png2", and so on.
        int i = 0;
        name_genereator:
        while (true) {
            if (PolygonMap.entitiesByName.get(uniqueName) != null) {
                i++;
                uniqueName = name + i;
            } else {
                break name_genereator;

            }
        }


        DictionaryKeyValue dic = new DictionaryKeyValue();
        dic.put("type", "decorationAnimation");
        dic.put("name", uniqueName);

        // Vectors are stored as strings in the "(x,y,z)" form.
        dic.put("position", "(" + x + "," + y + "," + z + ")");
        dic.put("rotation", "(0,0,0)");
        dic.put("scale", "(1,1,1)");
        dic.put("tint", "(0.733226,0.733226,0.733226,1.0)");

        dic.put("texture", textureName);
        dic.put("attributes", "animToSet=" + animToSet);


        dic.lock();
        // The skeleton resources are stored under the same key as the dictionary's texture entry
        // before the entity is created.
        PolygonMap.getInstance().skeletons.put(textureName, sr);
        GameEntity e = PolygonMap.getInstance().createDecorationAnimation(dic, false);
        e.create();
        PolygonMap.getInstance().grid.add(e);
        // Tint and rotation are set directly on the entity after creation, not passed through the
        // dictionary.
        e.tintColor = ds.tintColor;
        e.rotation = ds.rotation;


        // Register the entity in every grid cell it occupies
        for (int b = 0; b < e.cellID.length; b++) {
            try {
                // Each occupied cell's entity array grows by one slot and the entity goes at the
                // end; a failure in one cell is printed and the remaining cells are still handled.
                PolygonMap.getInstance().grid.cells[e.cellID[b]].entities = Utility.expandArray(PolygonMap.getInstance().grid.cells[e.cellID[b]].entities, 1);
                PolygonMap.getInstance().grid.cells[e.cellID[b]].entities[PolygonMap.getInstance().grid.cells[e.cellID[b]].entities.length - 1] = e;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        EntityUpdatedData entityUpdatedData = new EntityUpdatedData(e);
        // ref holds the base file name, not the numbered unique name.
        entityUpdatedData.attributeString = ",type=decorationAnimation,texture=" + textureName + ",animToSet=" + animToSet + ",ref=" + name + ",hashCode=" + e.hashCode();
        entityUpdatedData.sourcePath = folderPath;

        DebugEntityEditor.updatedEntities.put(e, entityUpdatedData);

        return e;

    }

    /**
     * str keeps the original path, while text is replaced by the unique entity name.
     */
    public static GameEntity createImageEntity(String text, DecoratorSettings ds) {

        String str = text;

        Bitmap b = new Bitmap(text);
        float x = Utility.screenToMapX(ds.position.x + b.getWidth() * ds.widthFactor);
        // With centered on, half the bitmap height times scale is subtracted: position.y 300,
        // height 64, scale 2 and heightFactor 0 give 300 - 64 = 236 before screenToMapY.
        float y = ds.centered ? Utility.screenToMapY(ds.position.y - b.getHeight() / 2.0f * ds.scale + b.getHeight() * ds.heightFactor) : Utility.screenToMapY(ds.position.y + b.getHeight() * ds.heightFactor);
        float z = ds.position.z;


        // Append a counter to the path until no entity uses it
        int i = 0;
        name_genereator:
        while (true) {
            // The entity name here is the full path, so the candidates run "a/b/rock.png",
            // "a/b/rock.png1" and so on.
            if (PolygonMap.entitiesByName.get(text) != null) {
                i++;
                text = str + i;
            } else {
                break name_genereator;

            }
        }


        // The texture key is the file name taken from the original path, not from the numbered
        // name.
        String textureName = str.substring(str.lastIndexOf("/") + 1);


        DictionaryKeyValue dic = new DictionaryKeyValue();
        dic.put("type", "decorationImage");
        dic.put("name", text);

        dic.put("position", "(" + x + "," + y + "," + z + ")");
        dic.put("rotation", "(0,0,0)");
        // Unlike animation entities, which get (1,1,1) and pass ds.scale to SkeletonResources,
        // images carry the settings scale in the dictionary.
        dic.put("scale", "(" + ds.scale + "," + ds.scale + "," + ds.scale + ")");

        dic.put("texture", textureName);
        dic.put("attributes", "");


        dic.lock();
        PolygonMap.getInstance().bitmaps.put(textureName, b);
        GameEntity e = PolygonMap.getInstance().createDecorationImage(dic);
        e.create();


        PolygonMap.getInstance().grid.add(e);
        e.rotation = ds.rotation;


        // Register the entity in every grid cell it occupies
        for (int bb = 0; bb < e.cellID.length; bb++) {
            try {
                // The same per-cell append as in createAnimationEntity: the array grows by one and
                // the entity fills the last slot.
                PolygonMap.getInstance().grid.cells[e.cellID[bb]].entities = Utility.expandArray(PolygonMap.getInstance().grid.cells[e.cellID[bb]].entities, 1);
                PolygonMap.getInstance().grid.cells[e.cellID[bb]].entities[PolygonMap.getInstance().grid.cells[e.cellID[bb]].entities.length - 1] = e;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        e.tintColor = ds.tintColor;


        EntityUpdatedData entityUpdatedData = new EntityUpdatedData(e);
        entityUpdatedData.attributeString = ",type=decorationImage,texture=" + textureName + ",hashCode=" + e.hashCode();
        entityUpdatedData.sourcePath = str;

        DebugEntityEditor.updatedEntities.put(e, entityUpdatedData);
        return e;

    }

    /**
     * Returns null unless debug mode is on, a map exists and the entity editor is active.
     */
    public static GameEntity createEntity(String name, DecoratorSettings ds) {

        if (!Debug.debugMode) return null;
        if (PolygonMap.getInstance() == null) return null;

        if (!DebugEntityEditor.isActive) return null;

        // Backslashes are converted so the "/" searches below also work on Windows-style paths.
        String text = name.replace("\\", "/");
        String type = "default";

        // text must contain a "/"; otherwise lastIndexOf returns -1 and substring throws.
        String folderPath = text.substring(0, text.lastIndexOf("/"));


        File[] files = new File(folderPath).listFiles();

        // A .png path is an image regardless of its folder; otherwise the first matching file in
        // the listing decides between animation and VFX.
        if (text.endsWith(".png")) {
            type = "decorationImage";
        } else if (files != null) {
            for (File file : files) {
                if (file.getAbsolutePath().endsWith(".json") || file.getAbsolutePath().endsWith(".skel")) {
                    type = "decorationAnimation";
                    break;
                } else if (file.getAbsolutePath().endsWith(".xml")) {
                    type = "decorationVFX";
                    break;
                }
            }
        }


        // decorationVFX matches no case and falls through to the null at the end, just like
        // default.
        switch (type) {
            case "decorationAnimation": {
                return createAnimationEntity(text, ds);
            }
            case "decorationImage": {
                return createImageEntity(text, ds);
            }

            case "default": {
                return null;
            }

        }

        return null;
    }

    public static DebugDecorator getInstance() {
        // The first call also runs initDecorators through the constructor.
        if (DebugDecorator.instance == null) {
            DebugDecorator.instance = new DebugDecorator();
        }
        return DebugDecorator.instance;
    }


    @Override
    public void activate(String s) {
        // The module table is rebuilt first, so activate works after an earlier deactivate; each
        // module then loads from s.
        initDecorators();
        for (Object id : decorators.getAllKeys()) {
            DecoratorModules cm = (DecoratorModules) decorators.get((String) id);
            cm.load(s);
        }
    }

    @Override
    public void deactivate(String s) {
        for (Object id : decorators.getAllKeys()) {
            DecoratorModules cm = (DecoratorModules) decorators.get((String) id);
            // Every module is destroyed before the table is dropped.
            cm.destroy();
        }
        decorators = null;

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void update() {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }


    @Override
    public void keyTyped(int keyCode, int modifiers) {

    }

    @Override
    public void keyPressed(int keyCode, int modifiers) {

        // Every registered module sees every key press.
        Object[] obj = decorators.getAllKeys();


        for (Object id : obj) {
            DecoratorModules cm = (DecoratorModules) decorators.get((String) id);
            cm.handleKey(keyCode);
        }
    }


    @Override
    public void keyReleased(int keyCode, int modifiers) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pauseView() {

    }


    public void setPlacement(float x, float y, float z, float s) {
        placementX = x;
        placementY = y;
        placementZ = z;
        placementScale = s;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void exitView() {

    }

    @Override
    public void resumeView() {

    }


    @Override
    public void onTextInput(int id, String text) {

    }

    @Override
    public void onSelection(int id, int index, String[] options) {

    }

    public final void initDecorators() {
        // The table holds one module, VerticalDecorator's shared instance.
        decorators = new DictionaryKeyValue();
        decorators.put("Vertical Decorator", VerticalDecorator.getInstance());
    }

}
