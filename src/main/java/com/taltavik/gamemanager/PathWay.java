package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

import app.collections.ObjectList;
import debug.Logger;
import util.EntryIterator;
import util.PropertyMap;

/**
 * A map PATH: a polyline (position + vertices) that entities move along. Entities are attached to
 * the path they name as "parent" in the map (the path is no entity, so ParentLinker skips it).
 * Each follower has its own progress (target vertex, direction, heading): a second entity on a
 * path gets its own copy of it. The step (advance, computeVelocity, followPath, nextVelocity,
 * steer: the callers' names) returns the unit direction toward the current target vertex; the
 * caller moves by it times its speed. On reaching a vertex the follower gets onEdgeComplete; at
 * the last vertex path type 0 loops to the first, 1 (ping-pong) turns back, 2 (once) stops and
 * sends onPathEndReached.
 */
public class PathWay {

    public String name;
    public float[] position;
    public Vector22[] vertices;
    public PropertyMap attributes;
    public float minX, maxX, minY, maxY;
    /** The bounds under the older names. */
    public float left, right, top, bottom;
    public ObjectList entities = new ObjectList();
    public int targetIndex = 1;
    public int direction = 1;
    public boolean finished;
    public Vector22 heading = new Vector22();

    public PathWay(PropertyMap data) {
        this.name = (String) data.get("name");
        this.position = GeometryUtils.parseFloatArray((String) data.get("position"));
        float[][] points = GeometryUtils.parseFloatMatrix(GeometryUtils.splitStringNoRegex((String) data.get("vertices"), "),("));
        this.vertices = new Vector22[points.length];
        for (int i = 0; i < points.length; i++) {
            this.vertices[i] = new Vector22(points[i][0] + this.position[0], points[i][1] + this.position[1]);
        }
        this.attributes = data.containsKey("attributes")
                ? GeometryUtils.parseKeyValues(GeometryUtils.splitStringNoRegex((String) data.get("attributes"), ";"), "=")
                : new PropertyMap();
        recalc();
    }

    /** A copy of the path for one more follower: same vertices, its own progress. */
    private PathWay(PathWay path) {
        this.name = path.name;
        this.position = path.position;
        this.vertices = path.vertices;
        this.attributes = path.attributes;
        recalc();
    }

    /** Attaches every map entity whose "parent" names a path to that path. */
    public static void registerAll(PropertyMap paths) {
        if (paths == null || GameScene.entityMap == null) {
            return;
        }
        EntryIterator it = GameScene.entityMap.keys();
        while (it.moveNext()) {
            GameEntity entity = (GameEntity) GameScene.entityMap.get(it.current());
            if (entity != null && entity.parentNameFromMap != null) {
                PathWay path = (PathWay) paths.get(entity.parentNameFromMap);
                if (path != null) {
                    path.attachEntity(entity, -1);
                }
            }
        }
    }

    public static void linkAll(PropertyMap paths) {
        registerAll(paths);
    }

    /**
     * registerAll for the given entities only (a wave's rebuilt entities): each whose "parent"
     * names a path, and that is not on that path yet, is attached to it.
     */
    public static void assignPathWays(PropertyMap paths, ObjectList entities) {
        if (paths == null || entities == null) {
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            if (entity != null && entity.parentNameFromMap != null) {
                PathWay path = (PathWay) paths.get(entity.parentNameFromMap);
                // A copy of the path shares its vertices.
                if (path != null && (entity.pathWay == null || entity.pathWay.vertices != path.vertices)) {
                    path.attachEntity(entity, -1);
                }
            }
        }
    }

    /** Moves the entity to the named path (switch event "changePath"), starting at vertexIndex. */
    public static void changePath(GameEntity entity, String pathName, int vertexIndex) {
        PathWay path = (PathWay) GameScene.getInstance().paths.get(pathName);
        if (path == null) {
            Logger.log("No path named " + pathName + " for " + entity.name);
            return;
        }
        if (entity.pathWay != null) {
            entity.pathWay.entities.remove(entity);
        }
        path.attachEntity(entity, vertexIndex);
    }

    /** Bounds of the vertices; also after the path was moved. */
    public void recalc() {
        this.minX = this.maxX = this.vertices[0].x;
        this.minY = this.maxY = this.vertices[0].y;
        for (int i = 1; i < this.vertices.length; i++) {
            this.minX = Math.min(this.minX, this.vertices[i].x);
            this.maxX = Math.max(this.maxX, this.vertices[i].x);
            this.minY = Math.min(this.minY, this.vertices[i].y);
            this.maxY = Math.max(this.maxY, this.vertices[i].y);
        }
        this.left = this.minX;
        this.right = this.maxX;
        this.top = this.minY;
        this.bottom = this.maxY;
    }

    public void attachEntity(GameEntity entity, int vertexIndex) {
        if (this.entities.size() > 0 && !this.entities.contains(entity)) {
            new PathWay(this).attachEntity(entity, vertexIndex);
            return;
        }
        if (!this.entities.contains(entity)) {
            this.entities.add(entity);
        }
        entity.pathWay = this;
        snapTo(entity, vertexIndex);
        entity.onPathCreate(this);
    }

    /**
     * Puts the entity on a vertex (the nearest one for -1) and aims at the next vertex.
     */
    public void snapTo(GameEntity entity, int vertexIndex) {
        int index = vertexIndex;
        if (index < 0 || index >= this.vertices.length) {
            index = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < this.vertices.length; i++) {
                float dx = this.vertices[i].x - entity.position.x;
                float dy = this.vertices[i].y - entity.position.y;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    index = i;
                }
            }
        }
        entity.position.x = this.vertices[index].x;
        entity.position.y = this.vertices[index].y;
        this.finished = false;
        this.targetIndex = index;
        nextTarget(2);
    }

    /** Steps targetIndex on in the current direction; false when a "once" path has ended. */
    private boolean nextTarget(int pathType) {
        int next = this.targetIndex + this.direction;
        if (next >= 0 && next < this.vertices.length) {
            this.targetIndex = next;
            return true;
        }
        if (this.vertices.length < 2 || pathType == 2) {
            return false;
        }
        if (pathType == 1) {
            this.direction = -this.direction;
            this.targetIndex += this.direction;
        } else {
            this.targetIndex = this.direction > 0 ? 0 : this.vertices.length - 1;
        }
        return true;
    }

    public Vector22 steer(Vector22 position, Vector22 velocity, float speed, int pathType) {
        if (this.finished) {
            this.heading.set(0, 0);
            return this.heading;
        }
        Vector22 target = this.vertices[this.targetIndex];
        float dx = target.x - position.x;
        float dy = target.y - position.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance <= Math.abs(speed)) {
            for (int i = 0; i < this.entities.size(); i++) {
                ((GameEntity) this.entities.get(i)).onEdgeComplete(target.x, target.y);
            }
            if (!nextTarget(pathType)) {
                this.finished = true;
                for (int i = 0; i < this.entities.size(); i++) {
                    ((GameEntity) this.entities.get(i)).onPathEndReached();
                }
                this.heading.set(0, 0);
                return this.heading;
            }
            target = this.vertices[this.targetIndex];
            dx = target.x - position.x;
            dy = target.y - position.y;
            distance = (float) Math.sqrt(dx * dx + dy * dy);
        }
        if (distance == 0) {
            this.heading.set(0, 0);
        } else {
            this.heading.set(dx / distance, dy / distance);
        }
        return this.heading;
    }

    public Vector22 advance(Vector22 position, Vector22 velocity, float speed, int pathType) {
        return steer(position, velocity, speed, pathType);
    }

    public Vector22 computeVelocity(Vector22 position, Vector22 velocity, float speed, int pathType) {
        return steer(position, velocity, speed, pathType);
    }

    public Vector22 followPath(Vector22 position, Vector22 velocity, float speed, int pathType) {
        return steer(position, velocity, speed, pathType);
    }

    public Vector22 nextVelocity(Vector22 position, Vector22 velocity, float speed, int pathType) {
        return steer(position, velocity, speed, pathType);
    }

    /** 1 goes on toward the last vertex, -1 toward the first. */
    public void setDirection(int newDirection) {
        if ((newDirection < 0) != (this.direction < 0)) {
            reverse();
        }
    }

    /** Switch event "changeDirection": a number sets the direction, any other value reverses. */
    public void changeDirection(String value) {
        try {
            setDirection((int) Float.parseFloat(value));
        } catch (NumberFormatException e) {
            reverse();
        }
    }

    /** Turns back toward the vertex just left; returns the new heading. */
    public Vector22 reverse() {
        this.direction = -this.direction;
        int previous = this.targetIndex + this.direction;
        if (previous >= 0 && previous < this.vertices.length) {
            this.targetIndex = previous;
        }
        this.finished = false;
        this.heading.set(-this.heading.x, -this.heading.y);
        return this.heading;
    }

    /** Starts over from the first vertex (the entity carries on from where it is). */
    public void restart() {
        this.direction = 1;
        this.targetIndex = 0;
        this.finished = false;
    }

    public void draw(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        for (int i = 1; i < this.vertices.length; i++) {
            Bitmap.drawLine(batch, this.vertices[i - 1].x - cameraPosition.x, this.vertices[i - 1].y - cameraPosition.y,
                    this.vertices[i].x - cameraPosition.x, this.vertices[i].y - cameraPosition.y, 2, 0, 255, 255, 255);
        }
    }

    public void drawPath(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        draw(batch, cameraPosition);
    }

    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        draw(batch, cameraPosition);
    }

    public void dispose() {
        for (int i = 0; i < this.entities.size(); i++) {
            GameEntity entity = (GameEntity) this.entities.get(i);
            if (entity.pathWay == this) {
                entity.pathWay = null;
            }
        }
        this.entities.clear();
    }

    public void deallocate() {
        dispose();
    }
}
