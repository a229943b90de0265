package com.taltavik.multispine.ri_spine;

import app.collections.ObjectList;
import app.trail.CollisionWorld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;

import util.PropertyMap;

/**
 * The game's skeleton renderer: the runtime's mesh renderer plus the draws the game asks of it.
 * drawWithOffset draws a skeleton shifted by a camera offset (optionally all additive) and paints the entities
 * attached to its slots at their slot; cacheSlotMeshes caches a skeleton posed at the origin for the bullets
 * that share its animation; drawPolygon* draw a textured vertex list with a Bitmap's texture.
 * While an RIShader is applied (activeShader, set by RIShader.applyTo), vertex lists go through it.
 */
public class SkeletonRendererRI extends SkeletonMeshRenderer {

    private static final short[] quadTriangles = {0, 1, 2, 2, 3, 0};

    /** The shader applied by RIShader.applyTo, null when none is. */
    public static RIShader activeShader;

    private boolean premultiplied;
    private float[] polygon = new float[20];
    private final Color vertexColor = new Color();

    @Override
    public void setPremultipliedAlpha(boolean premultipliedAlpha) {
        super.setPremultipliedAlpha(premultipliedAlpha);
        premultiplied = premultipliedAlpha;
    }

    /**
     * Draws the skeleton with every vertex moved by -offset (the camera position). With additive
     * set, every slot blends additively whatever its own blend mode; the batch keeps the last
     * blend function. Entities attached to a slot are painted right after that slot.
     */
    public void drawWithOffset(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 offset, boolean additive) {
        BlendMode blendMode = null;
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            float[] vertices = null;
            short[] triangles = null;
            Texture texture = null;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                vertices = region.updateWorldVertices(slot, premultiplied);
                triangles = quadTriangles;
                texture = region.getRegion().getTexture();
            } else if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                vertices = mesh.updateWorldVertices(slot, premultiplied);
                triangles = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
            } else if (attachment instanceof SkeletonAttachment) {
                Skeleton attached = ((SkeletonAttachment) attachment).getSkeleton();
                if (attached != null) {
                    // Posed at the slot's bone as the runtime renderer does, then put back.
                    Bone bone = slot.getBone();
                    Bone root = attached.getRootBone();
                    float oldRotation = root.getRotation();
                    attached.setPosition(bone.getWorldX(), bone.getWorldY());
                    root.setRotation(oldRotation + bone.getWorldRotationX());
                    attached.updateWorldTransform();
                    drawWithOffset(batch, attached, offset, additive);
                    attached.setPosition(0, 0);
                    root.setRotation(oldRotation);
                    blendMode = null;
                }
            }

            if (texture != null) {
                // The world vertices are rebuilt on every update, so they are moved in place.
                if (offset.x != 0 || offset.y != 0) {
                    for (int v = 0; v < vertices.length; v += 5) {
                        vertices[v] -= offset.x;
                        vertices[v + 1] -= offset.y;
                    }
                }
                BlendMode slotBlendMode = additive ? BlendMode.additive : slot.getData().getBlendMode();
                if (slotBlendMode != blendMode) {
                    blendMode = slotBlendMode;
                    batch.setBlendFunction(blendMode.getSource(premultiplied), blendMode.getDest());
                }
                drawVertices(batch, texture, vertices, vertices.length, triangles);
            }

            if (skeleton instanceof SkeletonRI) {
                ObjectList children = ((SkeletonRI) skeleton).getSlotEntities(slot);
                if (children != null && children.size() > 0) {
                    for (int k = 0; k < children.size(); k++) {
                        ((GameEntity) children.get(k)).paintFromSlot(batch, offset);
                    }
                    // The entities set their own blend function.
                    blendMode = null;
                }
            }
        }
    }

    /**
     * Caches the skeleton's slot meshes, posed at the origin, for the bullets drawing the entity's
     * current animation (CollisionWorld maps keyed by animation id, then by draw order index:
     * vertices, triangles, texture). Nothing is drawn here.
     */
    public void cacheSlotMeshes(PolygonSpriteBatch batch, Skeleton skeleton, GameEntity entity) {
        CollisionWorld world = CollisionWorld.getInstance();
        int key = entity.animation.width;
        PropertyMap verticesMap = cacheMap(world.spriteMap, key);
        PropertyMap trianglesMap = cacheMap(world.layerMap, key);
        PropertyMap texturesMap = cacheMap(world.keyMap, key);
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            float[] vertices = null;
            short[] triangles = null;
            Texture texture = null;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                vertices = region.updateWorldVertices(slot, premultiplied);
                triangles = quadTriangles;
                texture = region.getRegion().getTexture();
            } else if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                vertices = mesh.updateWorldVertices(slot, premultiplied);
                triangles = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
            }
            if (texture == null) {
                verticesMap.remove(i);
                trianglesMap.remove(i);
                texturesMap.remove(i);
                continue;
            }
            // The attachment's vertex array is shared by every skeleton of the same data, so a copy
            // is kept.
            float[] cached = (float[]) verticesMap.get(i);
            if (cached == null || cached.length != vertices.length) {
                cached = new float[vertices.length];
                verticesMap.put(i, cached);
            }
            System.arraycopy(vertices, 0, cached, 0, vertices.length);
            trianglesMap.put(i, triangles);
            texturesMap.put(i, texture);
        }
    }

    private static PropertyMap cacheMap(PropertyMap maps, int key) {
        PropertyMap map = (PropertyMap) maps.get(key);
        if (map == null) {
            map = new PropertyMap();
            maps.put(key, map);
        }
        return map;
    }

    /**
     * Draws a vertex list (x, y, colour, u, v per vertex, positions relative to x, y and u, v from
     * 0 to 1 over the bitmap) with the bitmap's texture, scaled about the origin point and tinted
     * by red, green, blue and alpha (0-255).
     */
    public void drawPolygon(PolygonSpriteBatch batch, float[] vertices, float x, float y, float originX, float originY, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha) {
        drawPolygonUv(batch, vertices, x, y, originX, originY, scaleX, scaleY, triangles, bitmap, red, green, blue, alpha, 0, 0);
    }

    public void drawPolygonAlt(PolygonSpriteBatch batch, float[] vertices, float x, float y, float originX, float originY, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha) {
        drawPolygon(batch, vertices, x, y, originX, originY, scaleX, scaleY, triangles, bitmap, red, green, blue, alpha);
    }

    /** As drawPolygon, with the texture coordinates moved by uvX, uvY first. */
    public void drawPolygonUv(PolygonSpriteBatch batch, float[] vertices, float x, float y, float originX, float originY, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha, float uvY, float uvX) {
        Sprite sprite = bitmap.sprite;
        float u = sprite.getU(), v = sprite.getV();
        float uRange = sprite.getU2() - u, vRange = sprite.getV2() - v;
        if (polygon.length < vertices.length) {
            polygon = new float[vertices.length];
        }
        float[] out = polygon;
        for (int k = 0; k + 4 < vertices.length; k += 5) {
            out[k] = x + originX + (vertices[k] - originX) * scaleX;
            out[k + 1] = y + originY + (vertices[k + 1] - originY) * scaleY;
            Color.abgr8888ToColor(vertexColor, vertices[k + 2]);
            vertexColor.r *= red / 255f;
            vertexColor.g *= green / 255f;
            vertexColor.b *= blue / 255f;
            vertexColor.a *= alpha / 255f;
            out[k + 2] = vertexColor.toFloatBits();
            out[k + 3] = u + (vertices[k + 3] + uvX) * uRange;
            out[k + 4] = v + (vertices[k + 4] + uvY) * vRange;
        }
        drawVertices(batch, sprite.getTexture(), out, vertices.length - vertices.length % 5, triangles);
    }

    private static void drawVertices(PolygonSpriteBatch batch, Texture texture, float[] vertices, int count, short[] triangles) {
        RIShader shader = activeShader;
        if (shader != null && shader.isActive()) {
            shader.drawVertices(batch, texture, vertices, 0, count, triangles, 0, triangles.length);
        } else {
            batch.draw(texture, vertices, 0, count, triangles, 0, triangles.length);
        }
    }
}
