package com.taltavik.gamemanager;

import app.camera.Camera2;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * The spatial grid a scene builds over its map bounds (y grows downward). Cells are CELL_WIDTH by
 * CELL_HEIGHT, half the 1280x720 reference view, numbered column + row * columns from the top left.
 * The scene asks it for the cells under the camera view (scan cells), under the view scaled about
 * its centre (update and paint cells) or under a rect; these are clamped to the grid. An entity's
 * cells (entity.cellID) are the cells its bounds overlap, or {-1} once it lies wholly outside the
 * grid, which makes the scene drop it. GameScene (spatialGrid) and PolygonMap (grid) hold one.
 */
public class Grid {

    public static final float CELL_WIDTH = 640.0F;
    public static final float CELL_HEIGHT = 360.0F;

    public float x, y, width, height;
    public int columns, rows;
    public GridCell[] cells;

    public Grid(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.columns = Math.max(1, (int) Math.ceil(width / CELL_WIDTH));
        this.rows = Math.max(1, (int) Math.ceil(height / CELL_HEIGHT));
        this.cells = new GridCell[this.columns * this.rows];
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                this.cells[col + row * this.columns] = new GridCell(x + col * CELL_WIDTH, y + row * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
            }
        }
    }

    public GridCell getCell(int id) {
        return this.cells[id];
    }

    public GridCell cell(int id) {
        return getCell(id);
    }

    public boolean hasCell(int id) {
        return this.cells != null && id >= 0 && id < this.cells.length;
    }

    /** The cell under the point, or -1 outside the grid. */
    public int getCellIndex(float px, float py) {
        if (px < this.x || py < this.y || px >= this.x + this.width || py >= this.y + this.height) {
            return -1;
        }
        return column(px) + row(py) * this.columns;
    }

    private int column(float px) {
        return Math.min(this.columns - 1, Math.max(0, (int) Math.floor((px - this.x) / CELL_WIDTH)));
    }

    private int row(float py) {
        return Math.min(this.rows - 1, Math.max(0, (int) Math.floor((py - this.y) / CELL_HEIGHT)));
    }

    /** The cells under the rect, clamped to the grid. */
    public int[] getCellIds(float left, float right, float top, float bottom) {
        int col0 = column(left), col1 = column(right);
        int row0 = row(top), row1 = row(bottom);
        int[] ids = new int[(col1 - col0 + 1) * (row1 - row0 + 1)];
        int n = 0;
        for (int row = row0; row <= row1; row++) {
            for (int col = col0; col <= col1; col++) {
                ids[n++] = col + row * this.columns;
            }
        }
        return ids;
    }

    public int[] getCellIdsInRect(float left, float right, float top, float bottom) {
        return getCellIds(left, right, top, bottom);
    }

    /** The cells under the camera view scaled about its centre. */
    public int[] getCellIds(float scaleX, float scaleY) {
        float halfWidth = Camera2.getWidth() * scaleX / 2.0F;
        float halfHeight = Camera2.getHeight() * scaleY / 2.0F;
        return getCellIds(Camera2.getCenterX() - halfWidth, Camera2.getCenterX() + halfWidth, Camera2.getCenterY() - halfHeight, Camera2.getCenterY() + halfHeight);
    }

    public int[] getCellIdsScaled(float scaleX, float scaleY) {
        return getCellIds(scaleX, scaleY);
    }

    /** The cells under the camera view. */
    public int[] getScanCellIds() {
        return getCellIds(Camera2.getLeft(), Camera2.getRight(), Camera2.getTop(), Camera2.getBottom());
    }

    public int[] getCellIds() {
        return getScanCellIds();
    }

    /** The cells the bounds overlap, or {-1} when they lie wholly outside the grid. */
    private int[] getBoundsCellIds(float left, float right, float top, float bottom) {
        if (right < this.x || left >= this.x + this.width || bottom < this.y || top >= this.y + this.height) {
            return new int[]{-1};
        }
        return getCellIds(left, right, top, bottom);
    }

    /** A static decoration: painted (and, if animated, updated) from the cells it overlaps. */
    public void addEntity(GameEntity entity) {
        entity.cellID = getBoundsCellIds(entity.left, entity.right, entity.top, entity.bottom);
        for (int i = 0; i < entity.cellID.length; i++) {
            if (hasCell(entity.cellID[i])) {
                this.cells[entity.cellID[i]].addStatic(entity);
            }
        }
    }

    public void addStaticEntity(GameEntity entity) {
        addEntity(entity);
    }

    /**
     * Moves a dynamic entity to the cells its current bounds overlap. Entities that keep out of the
     * cells (shouldAddGameObjectToCell false: effects, waves) are not registered; entities whose
     * cells never change (shouldUpdateGridCell false) keep their first cells.
     */
    public void updateEntityCells(GameEntity entity) {
        if (!entity.shouldAddGameObjectToCell()) {
            return;
        }
        if (entity.cellID != null) {
            if (!entity.shouldUpdateGridCell()) {
                return;
            }
            for (int i = 0; i < entity.cellID.length; i++) {
                if (hasCell(entity.cellID[i])) {
                    this.cells[entity.cellID[i]].removeEntity(entity);
                }
            }
        }
        entity.cellID = getBoundsCellIds(entity.left, entity.right, entity.top, entity.bottom);
        for (int i = 0; i < entity.cellID.length; i++) {
            if (hasCell(entity.cellID[i])) {
                this.cells[entity.cellID[i]].addEntity(entity);
            }
        }
    }

    public void add(GameEntity entity) {
        updateEntityCells(entity);
    }

    /** Registers the collider in the cells its bounds overlap; bodyIds lists them. */
    public void addCollider(PolygonCollider collider) {
        collider.bodyIds = getBoundsCellIds(collider.minX, collider.maxX, collider.minY, collider.maxY);
        for (int i = 0; i < collider.bodyIds.length; i++) {
            if (hasCell(collider.bodyIds[i])) {
                this.cells[collider.bodyIds[i]].addCollider(collider);
            }
        }
    }

    public void addCollisionPoly(PolygonCollider collider) {
        addCollider(collider);
    }

    /** Moves a collider to the cells of its current bounds. */
    public void update(PolygonCollider collider) {
        if (collider.bodyIds != null) {
            for (int i = 0; i < collider.bodyIds.length; i++) {
                if (hasCell(collider.bodyIds[i])) {
                    this.cells[collider.bodyIds[i]].removeCollider(collider);
                }
            }
        }
        addCollider(collider);
    }

    /** Debug view: each cell's outline and its entity count, relative to the camera position. */
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        if (this.cells == null) {
            return;
        }
        for (int i = 0; i < this.cells.length; i++) {
            GridCell cell = this.cells[i];
            float left = cell.left - cameraPosition.x;
            float top = cell.top - cameraPosition.y;
            float right = left + cell.width;
            float bottom = top + cell.height;
            Bitmap.drawLine(batch, left, top, right, top, 2, 255, 255, 0, 255);
            Bitmap.drawLine(batch, left, top, left, bottom, 2, 255, 255, 0, 255);
            Bitmap.drawString(batch, i + ": " + cell.entities.size(), left + 10, top + 10);
        }
    }

    public void paintDebug(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        paint(batch, cameraPosition);
    }

    public void dispose() {
        if (this.cells != null) {
            for (int i = 0; i < this.cells.length; i++) {
                this.cells[i].clear();
            }
        }
        this.cells = null;
    }

    public void deallocate() {
        dispose();
    }
}
