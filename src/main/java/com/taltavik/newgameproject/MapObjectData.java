/*
 * Holds one map object parsed from a PropertyMap of raw string values: a sprite, a spine-style
 * animation, or a set of textured polygons. Each of loadSprite, loadSpine and loadPolygons (called
 * directly or through the init-style aliases) parses keys such as "position", "bounds" and
 * "attributes" with GeometryUtils. It resolves resources through MapResources relative to mapPath,
 * then assigns most fields in one block at the end. reset and copyFrom support reusable instances:
 * reset installs fresh default arrays, and copyFrom writes element by element into the target's
 * existing arrays, so those arrays must already exist and be at least as long as the source's. The
 * static currentMapPath is shared by all instances and only loadSprite updates it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.MapResources;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.Bitmap;

import util.PropertyMap;

import debug.Logger;

public class MapObjectData
{
    /**
     * One bitmap per texture name. For polygons, index i lines up with vertices[i], triangles[i]
     * and uvs[i], and the z-sort in loadPolygons keeps them aligned.
     */
    public Bitmap[] textures;
    public float[]	position;
    public float[]	rotation;
    /**
     * Indexed [polygon][vertex][component]. The component at [i][0][2] (z of a polygon's first
     * vertex) sets the polygon order in loadPolygons.
     */
    public float[][][]	vertices;
    /**
     * Per-polygon index slices cut from one flat "triangles" list. Each slice is as long as that
     * polygon's vertex list.
     */
    public int[][]		triangles;
    public float[][][]	uvs;
    /**
     * Defaults to {1,1,1} in loadSprite when "scale" is absent, and always in loadPolygons and
     * reset.
     */
    public float		scale[];
    public float[][][]	tintColorGroups;	//tintColor groups, one list of colors per polygon
    public float[][]	tintColorRows;  	//tintColor rows, one color per polygon

    /**
     * Single RGBA tint. The loaders fall back to {1,1,1,1} when the attributes carry no
     * "tintColor".
     */
    public float[]	tintColor;
    /**
     * Parsed from "bounds". Null after loadSprite or loadSpine when the key is absent;
     * loadPolygons reads it unconditionally.
     */
    public float[]   bounds;

    public String name;
    /**
     * Built from the "attributes" string by splitting on ";" and then on "=", e.g.
     * "hidden=true;lowEndDevice=1" gives two entries.
     */
    public PropertyMap attributes;
    /**
     * The raw map passed to the last loader; toString prints it.
     */
    public PropertyMap rawData;
    public String type;
    /**
     * Filled only by loadSprite, from the raw "font" key via loadCachedResource. dispose releases
     * it.
     */
    public BitmapFont spineAnimation;
    public String attachedSpinePath;
    /** attachedSpinePath under the names the scenes read it by (set with it). */
    public String animationFile, skeletonPath;
    public boolean lowEndDevice;
    /** Map attribute "hidden" of a sprite: the scenes create no decoration image for it (GameScene/PolygonMap.createDecorationImage). */
    public boolean hidden;

    public String mapPath;

    public boolean disposed = false;

    /**
     * Written by loadSprite only, so it reflects the most recent sprite load across all instances.
     */
    public static String currentMapPath; //map path of the last loaded sprite

    /**
     * Drops array and map references and disposes the held spineAnimation. A second call is
     * harmless, because spineAnimation is already null after the first.
     */
    public void dispose(){
        if( disposed ) return;
        disposed = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tintColor = null;
        textures = null;
        if(spineAnimation != null) spineAnimation.dispose();
        spineAnimation = null;
        attributes = null;
        rawData = null;
        this.vertices = null;
        this.triangles = null;
        this.uvs = null;
        disposed = false;
    }



    public MapObjectData() { }

    /**
     * Assigns references rather than copying, so both instances share the same position, rotation,
     * scale, tintColor and bounds arrays and the same attributes map. A later copyFrom into either
     * instance writes through to both. Textures, type, rawData and the polygon data are not taken
     * over.
     */
    public MapObjectData(MapObjectData other){
        //copy the other object's details to this object
        name = other.name;
        position = other.position;
        rotation = other.rotation;
        scale = other.scale;
        tintColor = other.tintColor;
        attributes = other.attributes;
        bounds = other.bounds;
    }

    /**
     * Stores the given references as-is. Bounds, textures, type and the polygon arrays are left
     * untouched.
     */
    public void setValues(String name,float[] position,float[] rotation,float[] scale,float[] tintColor,PropertyMap attributes){
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
    }

    public Bitmap[] loadTextures(MapResources mainstage, PropertyMap rawMapObjectData)
    {
        // Splits "texture" on commas, e.g. "a.png,b.png" yields two bitmaps in that order. mapPath
        // must already be set, because each name is resolved relative to it.
        String[] textureNames = GeometryUtils.splitString((String) rawMapObjectData.get("texture"), ",");

        Bitmap[] textures = new Bitmap[textureNames.length];

        for (int i = 0; i < textureNames.length; i++)
        {
            textures[i] = mainstage.loadBitmapResource(textureNames[i],mapPath);
        }

        return textures;
    }

    /**
     * "type" must be present, since it is trimmed without a null check. "rotation", "bounds",
     * "scale", "texture" and "font" are optional.
     */
    public void loadSprite(MapResources mainStage, PropertyMap rawMapObjectData)
    {
        String name = (String)rawMapObjectData.get("name");

        // Sets the shared static as well as this instance's mapPath. loadSpine and loadPolygons
        // update only the instance field.
        mapPath = currentMapPath = (String) rawMapObjectData.get("mapPath");

        float[] position = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("position"));
        float[] rotation = (rawMapObjectData.containsKey("rotation"))?GeometryUtils.parseFloatArray((String)rawMapObjectData.get("rotation")):null;
        float[] bounds = (rawMapObjectData.containsKey("bounds"))?GeometryUtils.parseFloatArray((String)rawMapObjectData.get("bounds")):null;

        float[] scale = new float[]{1,1,1};
        if(rawMapObjectData.containsKey("scale")){
            scale = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("scale"));
        }

        PropertyMap attributes = GeometryUtils.parseKeyValues(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("attributes"),";"),"=") ;

        float[] tintColor;
        if(attributes != null && attributes.get("tintColor") != null){
            tintColor = GeometryUtils.parseFloatArray((String) attributes.get("tintColor"));
        }
        else{
            tintColor = new float[]{1,1,1,1};
        }

        Bitmap[] textures = null;

        if(rawMapObjectData.containsKey("texture")){
            textures = loadTextures(mainStage, rawMapObjectData);
        }

        String type;
        // Normalises the type, e.g. " sprite " becomes "SPRITE".
        type = (( String ) rawMapObjectData.get("type" )).trim().toUpperCase();

        if(rawMapObjectData.containsKey("font")){
            // A missing font only logs a warning; loading continues with spineAnimation null.
            spineAnimation = mainStage.loadCachedResource( ( String ) rawMapObjectData.get("font" ),mapPath);
            if(spineAnimation == null) Logger.warn("TSOP");
        }

        String attachedSpinePath = null;
        if(attributes.containsKey("attached_spine_animation_path")){
            attachedSpinePath = (String) attributes.get("attached_spine_animation_path");
        }

        // mapPath, currentMapPath and spineAnimation were already set above; everything else is
        // assigned here. The polygon-only tint arrays are cleared so a reused instance does not
        // keep them.
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        tintColorGroups = null;
        tintColorRows = null;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.rawData = rawMapObjectData;
        this.textures = textures;
        this.type = type;
        lowEndDevice = attributes.containsKey("lowEndDevice");
        // Only the string "true" (any case) makes the sprite hidden; a missing or other value
        // gives false.
        hidden = Boolean.parseBoolean((String) attributes.getOrDefault("hidden", "false"));
        this.attachedSpinePath = attachedSpinePath;
        animationFile = skeletonPath = attachedSpinePath;
    }

    /**
     * Unlike loadSprite, "rotation" and "scale" are parsed without defaults. No textures are
     * loaded, and type, lowEndDevice, hidden, spineAnimation and currentMapPath are not changed.
     */
    public void loadSpine(MapResources mainStage, PropertyMap rawMapObjectData)
    {
        String name = (String)rawMapObjectData.get("name");

        mapPath = (String) rawMapObjectData.get("mapPath");

        float[] position = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("position"));
        float[] rotation = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("rotation"));
        float[] bounds = (rawMapObjectData.containsKey("bounds"))?GeometryUtils.parseFloatArray((String)rawMapObjectData.get("bounds")):null;

        float[] scale = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("scale"));

        PropertyMap attributes = GeometryUtils.parseKeyValues(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("attributes"),";"),"=") ;

        float[] tintColor;

        if(attributes != null && attributes.get("tintColor") != null){
            tintColor = GeometryUtils.parseFloatArray((String)attributes.get("tintColor"));
        }
        else{
            tintColor = new float[]{1,1,1,1};
        }

        String attachedSpinePath = null;

        String resourcePath = (String) rawMapObjectData.get("texture");


        // The attribute path takes precedence. Otherwise the "texture" value is used as the
        // animation path.
        if(attributes.containsKey("attached_spine_animation_path")){
            attachedSpinePath = (String) attributes.get("attached_spine_animation_path");
        }
        else{
            attachedSpinePath = resourcePath;
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.rawData = rawMapObjectData;
        this.attachedSpinePath = attachedSpinePath;
        animationFile = skeletonPath = attachedSpinePath;
    }

    /** loadSprite, loadSpine and loadPolygons under the names GameScene and PolygonMap call. */
    public void init(MapResources mainStage, PropertyMap rawMapObjectData) {
        loadSprite(mainStage, rawMapObjectData);
    }

    public void initialize(MapResources mainStage, PropertyMap rawMapObjectData) {
        loadSprite(mainStage, rawMapObjectData);
    }

    /** reset under the name EnemyBase uses for a fresh power-up definition. */
    public void init() {
        reset();
    }

    public void initImage(MapResources mainStage, PropertyMap rawMapObjectData) {
        loadSprite(mainStage, rawMapObjectData);
    }

    public void initAnimation(MapResources mainStage, PropertyMap rawMapObjectData) {
        loadSpine(mainStage, rawMapObjectData);
    }

    public void initPolygon(MapResources mainStage, PropertyMap rawMapObjectData) {
        loadPolygons(mainStage, rawMapObjectData);
    }

    /**
     * Requires "position", "bounds", "vertices", "triangles", "uvs", "texture" and "attributes".
     * "vertices" and "uvs" hold either one polygon as "(x,y,z),(x,y,z)" or several bracketed
     * groups joined by "],[".
     */
    public void loadPolygons(MapResources mainStage, PropertyMap rawMapObjectData)
    {
        String name = (String)rawMapObjectData.get("name");

        mapPath = (String) rawMapObjectData.get("mapPath");

        float[] position = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("position"));

        float[] bounds = GeometryUtils.parseFloatArray((String)rawMapObjectData.get("bounds"));

        float[][][] vertices = null;

        // A leading "[" marks the multi-polygon form. Each group is then split into points on
        // "),(".
        if(((String) rawMapObjectData.get("vertices")).startsWith("["))
        {
            String[] vert = GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("vertices"),"],[");

            vertices = new float[vert.length][][];

            for(int i =0; i < vert.length; i++)
            {
                vertices[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitStringNoRegex(vert[i],"),("));
            }
        }
        else
        {
            vertices = new float[][][]{GeometryUtils.parseFloatMatrix(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("vertices"),"),("))};
        }

        int[][] triangles = null;

        // The flat triangle list is sliced by vertex count. For example, polygons with 3 and 4
        // vertices take entries 0-2 and 3-6. The list must hold at least the total vertex count,
        // or indexing past its end throws.
        if(((String) rawMapObjectData.get("vertices")).startsWith("["))
        {

            triangles = new int[vertices.length][];
            int[] triangle = GeometryUtils.parseInts(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("triangles"),","));
            int offset = 0;

            for(int i = 0; i < vertices.length; i++)
            {
                triangles[i] = new int[vertices[i].length];
                for(int j = 0;j< triangles[i].length;j++){
                    triangles[i][j] = triangle[offset+j];
                }
                offset += triangles[i].length;
            }
        }
        else
        {
            triangles = new int[][]{GeometryUtils.parseInts(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("triangles"),","))};
        }

        float[][][] uvs = null;

        // Same single versus bracketed-group format as "vertices", so uvs[i] pairs with
        // vertices[i].
        if(((String) rawMapObjectData.get("uvs")).startsWith("["))
        {
            String[] uv = GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("uvs"),"],[");

            uvs = new float[uv.length][][];

            for(int i =0; i < uv.length; i++)
            {
                uvs[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitStringNoRegex(uv[i],"),("));
            }
        }
        else
        {
            uvs = new float[][][]
                    {
                            GeometryUtils.parseFloatMatrix(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("uvs"),"),("))
                    };
        }

        Bitmap[] textures;

        // A comma means one bitmap per listed name. Otherwise a single bitmap is loaded once and
        // shared by every polygon, in an array sized to the polygon count.
        if(((String) rawMapObjectData.get("texture")).contains(","))
        {
            String[] textureNames = GeometryUtils.splitString((String) rawMapObjectData.get("texture"), ",");

            textures = new Bitmap[textureNames.length];
            for (int i = 0; i < textureNames.length; i++)
            {
                textures[i] = mainStage.loadBitmapResource(textureNames[i],mapPath);
            }
        }
        else
            {
                Bitmap texture = mainStage.loadBitmapResource((String) rawMapObjectData.get("texture"),mapPath);

                textures = new Bitmap[vertices.length];

                for (int i = 0; i < textures.length; i++)
                {
                    textures[i] = texture;
                }
            }

        PropertyMap attributes = GeometryUtils.parseKeyValues(GeometryUtils.splitStringNoRegex((String)rawMapObjectData.get("attributes"),";"),"=") ;

        float[] tintColor = new float[]{1, 1, 1, 1};
        // Three tint forms are accepted. If the value contains "),(", it holds per-polygon colour
        // lists. If it starts with "[" without "),(", it holds one colour per polygon, e.g.
        // "[1,0,0,1],[0,1,0,1]" gives two rows. Any other value is a single RGBA for all polygons.
        if(attributes.containsKey("tintColor")){

            String tintColorString = (String) attributes.get("tintColor");
            //Check if tint color is row based or poly based
            if(tintColorString.contains("),(")){
                String[] tintColorRowString = GeometryUtils.splitStringNoRegex((String) attributes.get("tintColor"),"],[");
                tintColorGroups = new float[tintColorRowString.length][][];
                for(int i =0; i < tintColorRowString.length; i++)
                {
                    tintColorGroups[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitStringNoRegex(tintColorRowString[i],"),("));
                }
            } else if(tintColorString.startsWith("[")){
                String[] tintColorRowString = GeometryUtils.splitStringNoRegex((String) attributes.get("tintColor"),"],[");
                tintColorRows = new float[tintColorRowString.length][];
                for(int i =0; i < tintColorRowString.length; i++){
                    tintColorRows[i] = GeometryUtils.parseFloatArray(tintColorRowString[i]);
                }
            } else {
                tintColor = GeometryUtils.parseFloatArray((String) attributes.get("tintColor"));
            }
        }


        //Sort data based on z value
        if(vertices.length > 1)
        {
            for (int i = 0; i < vertices.length - 1; i++)
            {
                for (int j = i + 1; j < vertices.length; j++)
                {
                    if (vertices[i][0][2] > vertices[j][0][2])
                    {
                        //Swap
                        float[][] t = vertices[i];
                        vertices[i]	= vertices[j];
                        vertices[j]	= t;

                        t = uvs[i];
                        uvs[i]		= uvs[j];
                        uvs[j]		= t;

                        int[] triangle = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = triangle;

                        Bitmap texture = textures[i];
                        textures[i] = textures[j];
                        textures[j] = texture;

                        if (tintColorGroups != null && j < tintColorGroups.length)
                        {
                            float[][] g = tintColorGroups[i];
                            tintColorGroups[i] = tintColorGroups[j];
                            tintColorGroups[j] = g;
                        }

                        if (tintColorRows != null && j < tintColorRows.length)
                        {
                            float[] r = tintColorRows[i];
                            tintColorRows[i] = tintColorRows[j];
                            tintColorRows[j] = r;
                        }
                    }
                }
            }
        }
        this.name = name;
        this.position = position;
        // Polygons always get zero rotation and unit scale, whatever the raw data holds.
        this.rotation = new float[]{0,0,0};
        this.scale = new float[]{1,1,1};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tintColor = tintColor;

        this.attributes = attributes;
        this.rawData = rawMapObjectData;
        this.textures = textures;
        lowEndDevice = attributes.containsKey("lowEndDevice");
    }

    /**
     * Gives fresh arrays, which copyFrom needs as write targets. The tint here is on a 0-255
     * scale. Bounds, textures, rawData and type keep their previous values.
     */
    public void reset(){
        name = "";
        position = new float[]{0,0,0};
        rotation = new float[]{0,0,0};
        scale = new float[]{1,1,1};
        tintColor = new float[]{255,255,255,255};
        attributes = new PropertyMap();
    }

    /**
     * Copies element by element, so anything else holding this instance's position, rotation,
     * scale or tintColor arrays sees the new values. Textures and spineAnimation become shared
     * references. Attribute and raw-data entries are copied into this instance's existing maps.
     */
    public void copyFrom(MapObjectData other){
        name = other.name;
        System.arraycopy(other.position,0,position,0,other.position.length);
        System.arraycopy(other.rotation,0,rotation,0,other.rotation.length);
        if(other.bounds != null) System.arraycopy(other.bounds,0,bounds,0,other.bounds.length);
        System.arraycopy(other.scale,0,scale,0,other.scale.length);
        System.arraycopy(other.tintColor,0,tintColor,0,other.tintColor.length);
        textures = other.textures;
        spineAnimation = other.spineAnimation;
        attachedSpinePath = other.attachedSpinePath;
        GeometryUtils.copyEntries(other.attributes,attributes);
        GeometryUtils.copyEntries(other.rawData, rawData);
        type = other.type;
        mapPath = other.mapPath;
    }

    @Override
    public String toString() {
        // Falls back to the default Object text until a loader has stored rawData.
        if(rawData == null){
            return super.toString();
        }
        return rawData.toString();
    }
}
