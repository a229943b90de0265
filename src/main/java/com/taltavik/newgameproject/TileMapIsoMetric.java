/*
 * Draws a 20-by-20 isometric tile map with a LibGDX PolygonSpriteBatch and turns screen points
 * back into tile indices. cellToScreenX/Y place isometric cell (c, r) at ((c - r)*16, (c + r)*8),
 * minus the shared offsetX/offsetY. The picking methods first find the 32x16 axis-aligned cell
 * under a point, then derive isometric indices from it, shifting by one in corner triangles.
 * render draws the map, a helper grid, debug labels, and a bright subset found by walking the 2D
 * cells of a fixed rectangle diagonal by diagonal. render also eases the offsets toward a selected
 * cell, and handleInput changes the same offsets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class TileMapIsoMetric {

    /**
     * Tile footprint in pixels; grid, picking and placement all derive from these. They are static
     * and not final, so changing them affects every instance.
     */
    public static int TILE_WIDTH = 32;
    public static int TILE_HEIGHT = 16;

    //draw offset of the map, also changed by scrolling and by the selection
    public int offsetX = 12;
    public int offsetY = 7;

    public boolean snapToCell =false;

    public Bitmap tileImage;

    /**
     * Tile values: 1 draws with a white tint and any other value with dark red. The constructor
     * sizes everything from this array, reading map[0] for the width, so it must be non-empty and
     * every row as long as the first.
     */
    public int[][] map = {
            {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
            {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
            {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
            {0,0,0,0,0,0,0,1,1,1,0,0,0,0,0,0,0,0,0,0},
            {0,0,0,0,0,0,0,1,1,1,0,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,0,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,0,0,0,0,0,0,0,0,0,0},
            {1,0,0,0,0,0,0,1,1,1,0,0,0,0,0,0,0,0,0,0},
            {1,0,0,0,0,0,0,1,1,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,0,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,0,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,0,1,1,0,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,1,1,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,1,1,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,1,1,0,0,0,0,0,0,0,0},
            {1,1,0,0,0,0,0,1,1,1,0,1,0,0,0,0,0,0,0,0},
            {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}};

    public int mapColumns;
    public int mapRows;

    //horizontal extent of the map in pixels
    public float originX;
    /**
     * With 20 columns of 32 px, originX is -320 and extentX 320, which centres the grid on x = 0,
     * the axis where column minus row is zero in cellToScreenX.
     */
    public float extentX;

    //vertical extent of the map in pixels
    public float originY;
    public float extentY;

    /**
     * For the shown map these are 640 / 32 = 20 and 320 / 16 = 20; isoCellCountX / 2 is the column
     * shift between 2D and isometric indices.
     */
    public int isoCellCountX = 0;
    public int isoCellCountY = 0;


    public TileMapIsoMetric()
    {
        // Extents and counts are computed once here from map, so replacing map afterwards leaves
        // them stale.
        tileImage = new Bitmap("1.png");

        mapColumns = map[0].length;
        mapRows = map.length;

        originX = -map[0].length * (TILE_WIDTH / 2.0f);
        extentX = map[0].length * (TILE_WIDTH / 2.0f);

        originY = 0.0f;
        extentY = map.length * TILE_HEIGHT;

        isoCellCountX = (int)((extentX - originX) / TILE_WIDTH);
        isoCellCountY = (int)((extentY - originY) / TILE_HEIGHT);

    }
    public final int screenToColumn(int x, int y)
    {
        // The y argument is unused. Division truncates toward zero, so points less than a tile
        // left of the grid also give 0, not -1. With offsetX 12, x = 4 gives (4 + 332) / 32 = 10.
        int col = (x - (int)(originX - offsetX))/TILE_WIDTH;
        return col;
    }

    public final int screenToRow(int x, int y) {
        // Same truncating division vertically: with offsetY 7, y = 97 gives 104 / 16 = 6.
        int row = (y - (int)(originY - offsetY))/TILE_HEIGHT;
        return row;
    }

    /*
     * Finds the 2D cell under the point and then moves to the neighbouring
     * isometric cell when the point lies in one of the corner triangles of that cell.
     */
    public int isoCellX(int x, int y)
    {
        int cellOriginX = (int)(originX - offsetX);
        int cellOriginY = (int)(originY - offsetY);

        // A 2D cell (col2d, row2d) whose rectangle is a diamond's bounding box holds isometric
        // column col2d - 10 + row2d, the inverse of cellToScreenX/Y. Example: point (4, 97) lies
        // in 2D cell (10, 6), giving base column 6.
        int cellIdCol = (int)(screenToColumn(x,y) - (isoCellCountX / 2.0f) + screenToRow(x,y));
        int cellStartX = screenToColumn(x,y)*TILE_WIDTH + cellOriginX;
        int cellStartY = screenToRow(x,y)*TILE_HEIGHT + cellOriginY;
        // Horizontal position inside the 2D cell, 0 to 31; the exact middle falls into the
        // right-half branch.
        float mouseXWithInCell = x - cellStartX;
        if(mouseXWithInCell>=TILE_WIDTH/2.0f)
        {
            // Lower-right triangle, below the edge rising from the bottom centre with slope
            // Utility.tan(26.56f): it belongs to the next isometric column.
            if (y >= cellStartY + TILE_HEIGHT-(mouseXWithInCell-TILE_WIDTH/2.0f)*Utility.tan(26.56f)) {
                cellIdCol=cellIdCol+1;
            }
        }
        else if (mouseXWithInCell <= TILE_WIDTH/2.0f)
        {
            // Upper-left triangle, above the edge falling from the top centre to the left side: it
            // belongs to the previous column. The centre point (4, 97) hits neither test and stays
            // in column 6.
            if(y <= cellStartY + (TILE_WIDTH/2.0f-mouseXWithInCell)*Utility.tan(26.56f)) {
                cellIdCol = cellIdCol - 1;
            }
        }

        return cellIdCol;
    }

    public int isoCellY(int x, int y)
    {
        int cellOriginX = (int)(originX - offsetX);
        int cellOriginY = (int)(originY - offsetY);

        // Base row is row2d - col2d + 10; point (4, 97) gives 6 - 10 + 10 = 6, so with no corner
        // shift it picks isometric cell (6, 6).
        int cellIdRow = ((int)(screenToRow(x,y)-(screenToColumn(x,y)-(isoCellCountX/2.0f))));

        int cellStartX = screenToColumn(x,y)*TILE_WIDTH + cellOriginX;
        int cellStartY = screenToRow(x,y)*TILE_HEIGHT + cellOriginY;
        float mouseXWithInCell = x - cellStartX;
        if(mouseXWithInCell>=TILE_WIDTH/2.0f)
        {
            // Upper-right triangle belongs to the previous isometric row.
            if(y <= cellStartY + (mouseXWithInCell-TILE_WIDTH/2.0f)*Utility.tan(26.56f)) {
                cellIdRow=cellIdRow-1;
            }
        }
        else if (mouseXWithInCell<=TILE_WIDTH/2.0f)
        {
            // Lower-left triangle belongs to the next isometric row.
            if(y >= cellStartY + TILE_HEIGHT-(TILE_WIDTH/2.0f-mouseXWithInCell)*Utility.tan(26.56f)) {
                cellIdRow =cellIdRow+1;
            }
        }

        return cellIdRow;
    }

    /**
     * Returns the information about an isometric cell from x and y mouse location
     */
    public TileInfo getIsoCell(int x, int y)
    {
        // Result depends on the offsets at call time, so the same screen point picks different
        // tiles after scrolling.
        int col = isoCellX(x,y);
        int row = isoCellY(x,y);
        TileInfo n = new TileInfo();
        n.column = col;
        n.row = row;
        return n;
    }

    /**
     * Returns the information about a 2D cell from the x and y mouse position
     */

    public TileInfo getCell2D(int x, int y)
    {
        // Indices are not clamped to the map; render bounds-checks them before use.
        int col = screenToColumn(x,y);
        int row = screenToRow(x,y);
        TileInfo n = new TileInfo();
        n.column = col;
        n.row = row;
        return n;
    }

    public void scrollX(int offsetx) {
        // Positive amounts shift every drawn tile left because render subtracts offsetX, while
        // screenToColumn adds it back, so picking follows the scroll.
        this.offsetX += offsetx;
    }

    public void scrollY(int offsety) {
        this.offsetY += offsety;
    }

    /**
     * Inner class with a private constructor: instances come only from getIsoCell and getCell2D
     * and each holds a reference to its enclosing map.
     */
    public class TileInfo
    {
        public int column;
        public int row;

        private TileInfo() {}
    }


    public void render(PolygonSpriteBatch spriteBatch) {

        // Faint pass at alpha 50 with index labels; the diagonal walk below overdraws only the
        // cells it samples, at full alpha.
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                //Convert the row,col to screen coordinates
                float cellXScreen = cellToScreenX(col,row);
                float cellYScreen = cellToScreenY(col,row);

                if (map[col][row] == 1) {
                    Bitmap.drawBitmapTinted(spriteBatch, tileImage, cellXScreen-offsetX, cellYScreen-offsetY, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 255, 255, 255, 50);
                } else {

                    Bitmap.drawBitmapTinted(spriteBatch, tileImage, cellXScreen-offsetX, cellYScreen-offsetY, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 100, 0, 0, 50);
                }
                Bitmap.drawTextTintedScaled(spriteBatch, col + "," + row, cellXScreen+TILE_WIDTH/2.0f-offsetX, cellYScreen + TILE_HEIGHT/2.0f-offsetY, ColorRGBA.labelColor, 0.2f);
            }
        }

        //Now, draw the 2D grid as helper lines
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col  <=map[row].length; col ++) {
                // Rectangles start at originX, matching the 2D cells screenToColumn and
                // screenToRow resolve; the <= bound draws 21 per row.
                Bitmap.drawRect(spriteBatch,originX+(col)*TILE_WIDTH-offsetX, (float)(row*TILE_HEIGHT)-offsetY, TILE_WIDTH,TILE_HEIGHT, 0, 255, 0, 25,1);
            }
        }

        // The probe point is the canvas width and height, so the red tile and the two id labels
        // below describe the cell at that point.
        int mouseX = GameGDX.instance.canvasWidth();
        int mouseY = GameGDX.instance.canvasHeight();

        int tileX = isoCellX(mouseX, mouseY);
        int tileY = isoCellY(mouseX, mouseY);

        int  w2dCellX = screenToColumn(mouseX, mouseY);
        int  w2dCellY = screenToRow(mouseX, mouseY);

        float cellXScreen = cellToScreenX(tileX,tileY);
        float cellYScreen = cellToScreenY(tileX,tileY);
        Bitmap.drawBitmapTinted(spriteBatch, tileImage, cellXScreen-offsetX, cellYScreen-offsetY, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 255, 0, 0, 100);

        Bitmap.drawTextScaled(spriteBatch, GameManager.getScreenWidth() + " " + GameManager.getScreenHeight(),
                 GameManager.getScreenWidth() - 10,
                 GameManager.getScreenHeight() - 10, 0.4f);

        Bitmap.drawTextTintedScaled(spriteBatch,"Isometric Cell Ids " + tileX + "," + tileY, GameManager.screenWidth - 250,
                 (GameManager.screenHeight) * 0.2f, ColorRGBA.infoColor, 0.3f);

        Bitmap.drawTextTintedScaled(spriteBatch,"2D Cell Ids " + w2dCellX + "," + w2dCellY, GameManager.screenWidth - 250,
                (GameManager.screenHeight) * 0.24f, ColorRGBA.infoColor, 0.3f);

        // Corners of the yellow 160x120 rectangle drawn at the end. With offsets 12 and 7 they
        // fall in columns 12 to 17 and rows 4 to 11.
        TileInfo topCorner = getCell2D(80,60);
        TileInfo rightCorner = getCell2D(240,60);
        TileInfo bottomCorner = getCell2D(240,180);
        TileInfo leftCorner = getCell2D(80,180);

        int tileRow = topCorner.row;
        // Counts steps at all three loop levels; it is only shown in the Iterations label.
        int binSearchCount = 0;
        int tileStartX = rightCorner.column;

        int tileEndX = rightCorner.column;

        // Row span plus column span, 7 + 5 = 12 diagonals for the default offsets.
        int numberOfdiagonals = (leftCorner.row - rightCorner.row) + (bottomCorner.column - leftCorner.column);

        for (int diagonal = 0; diagonal < numberOfdiagonals; diagonal++){ //We would take number of iterations as number of diagonals

            binSearchCount++;
            // Each step moves one column right and one row down. Diagonal 0 visits only (17, 4);
            // diagonal 1 visits (16, 4) and (17, 5).
            for (int col = tileStartX; col <= tileEndX; col++)
            {
                binSearchCount++;
                // Bounds use the 2D counts, so out-of-map cells are skipped but still advance
                // tileRow below.
                if (tileRow >= 0 && col >= 0 && col < isoCellCountX && tileRow < isoCellCountY) {
                    //sample points inside the current 2D cell and draw the isometric cells under them
                    int cellStartX = (int)(col*TILE_WIDTH + (originX - offsetX));
                    int cellStartY = (int)(tileRow*TILE_HEIGHT + (originY - offsetY));

                    // Two samples per 2D cell: m = 1 is its centre and m = 2 its bottom-right
                    // corner, each resolved to an isometric cell.
                    for (int m = 1; m < 3; m++)
                    {
                        binSearchCount++;
                        int destPointX = (int)(cellStartX +  m*(TILE_WIDTH/2.0f));
                        int destPointY = (int)(cellStartY + m*(TILE_HEIGHT/2.0f));

                        int ncol = isoCellX(destPointX,destPointY);
                        int nrow = isoCellY(destPointX,destPointY);

                        // Sampled isometric indices can fall outside the array, so they are
                        // checked before map is read.
                        if (ncol < 0 || nrow < 0 || ncol >= map.length || nrow>= map[0].length) continue;

                        float xPoint = cellToScreenX(ncol, nrow);
                        float yPoint = cellToScreenY(ncol, nrow);
                        if (map[ncol][nrow] == 1) {
                            Bitmap.drawBitmapTinted(spriteBatch, tileImage, xPoint-offsetX, yPoint-offsetY, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 255, 255, 255, 255);
                        } else {

                            Bitmap.drawBitmapTinted(spriteBatch, tileImage, xPoint-offsetX, yPoint-offsetY, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 100, 0, 0, 255);
                        }
                        Bitmap.drawTextTintedScaled(spriteBatch, ncol + "," +  nrow, xPoint+TILE_WIDTH/2.0f-offsetX, yPoint+ TILE_HEIGHT/2.0f-offsetY, ColorRGBA.labelColor, 0.2f);

                    }

                    Bitmap.drawRect(spriteBatch, originX + col * TILE_WIDTH-offsetX, (float)(tileRow * TILE_HEIGHT)-offsetY, TILE_WIDTH, TILE_HEIGHT, 255, 0, 0, 100, 1);

                }

                tileRow = tileRow + 1;
            }

            // Until the bottom row is reached, each diagonal starts one column further left and
            // ends at the right corner's column; afterwards it starts at the top corner's column
            // and ends one column earlier.
            if ((topCorner.row + diagonal + 1) < bottomCorner.row)
            {
                tileStartX = tileStartX - 1;
                tileEndX = rightCorner.column;

            }
            else {
                tileStartX = topCorner.column;
                tileEndX = tileEndX-1;
            }

            // For the first five diagonals (the column span) the walk restarts at the top row;
            // later the start row moves down one per diagonal, e.g. diagonal 5 starts at 4 + 5 - 5
            // + 1 = 5.
            if (diagonal < (bottomCorner.column - leftCorner.column))
            {
                tileRow = rightCorner.row;
            }
            else {
                tileRow = rightCorner.row + diagonal - (bottomCorner.column - leftCorner.column) + 1;
            }

            //check the start and end col bounds
            if (tileStartX < topCorner.column)
                tileStartX = topCorner.column;
            else if (tileEndX > bottomCorner.column)
                tileEndX = bottomCorner.column;
        }

        // Runs after all other drawing, so an offset change here moves this tile now and the rest
        // of the map on the next frame.
        if (this.selectedCell != null) {

            int selectedCellScreenX = (int)(cellToScreenX(this.selectedCell.column, this.selectedCell.row));
            int selectedCellScreenY = (int)(cellToScreenY(this.selectedCell.column, this.selectedCell.row));

            // Each render steps smoothTarget toward the offset that would put the selected cell at
            // screen centre, via Utility.lerp with factor 0.08.
            smoothTargetX = Utility.lerp(smoothTargetX, selectedCellScreenX - GameManager.screenWidth / 2f, 0.08f);
            smoothTargetY = Utility.lerp(smoothTargetY, selectedCellScreenY - GameManager.screenHeight / 2f, 0.08f);

            // Sets both the fields and same-named locals. While a cell is selected this overwrites
            // scrolling from handleInput every frame; adding half a tile means that, once settled,
            // the point half a tile right and down of the drawn position lands at screen centre.
            int offsetX = this.offsetX = (int)(smoothTargetX) + TILE_WIDTH/2;
            int offsetY = this.offsetY = (int)(smoothTargetY) + TILE_HEIGHT/2;

            Bitmap.drawBitmapTinted(spriteBatch, tileImage, selectedCellScreenX-offsetX, selectedCellScreenY-offsetY, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0, 0, 255, 255);
        }

        Bitmap.drawTextTintedScaled(spriteBatch,"Iterations " + binSearchCount, GameManager.screenWidth - 250,
                (GameManager.screenHeight) * 0.28f, ColorRGBA.infoColor, 0.3f);
        // Outline of the rectangle whose corners fed getCell2D above.
        Bitmap.drawRect(spriteBatch,80,60,160,120,255,255,0,255,1);

    }

    /**
     * Null until setSelection is first called; render reads it to steer the offsets.
     */
    public TileInfo selectedCell;
    public void setSelection(int mouseX, int mouseY) {
        this.selectedCell = this.getIsoCell(mouseX, mouseY);
    }

    public void handleInput() {

        // Static flags of ViewIsoMetricTileMap; despite their names they scroll by whole tiles.
        // With snapToCell the flag is cleared after one step, so a press moves one tile; otherwise
        // a set flag scrolls on every call.
        if(ViewIsoMetricTileMap.zoomInHeld) {

            if(snapToCell){
                ViewIsoMetricTileMap.zoomInHeld = false;
            }

            scrollX(TILE_WIDTH);

        } else if(ViewIsoMetricTileMap.zoomOutHeld) {

            if(snapToCell){
                ViewIsoMetricTileMap.zoomOutHeld = false;
            }

            scrollX(-TILE_WIDTH);
        }

        // Checked independently of the horizontal flags, so one call can scroll both axes.
        if(ViewIsoMetricTileMap.panLeftHeld) {

            if(snapToCell){
                ViewIsoMetricTileMap.panLeftHeld = false;
            }

            scrollY(-TILE_HEIGHT);

        } else if(ViewIsoMetricTileMap.panRightHeld) {

            if(snapToCell){
                ViewIsoMetricTileMap.panRightHeld = false;
            }

            scrollY(TILE_HEIGHT);
        }
    }

    /**
     * Start at 0 and change only while a cell is selected.
     */
    public float smoothTargetX;
    public float smoothTargetY;

    //Returns the screen position of the diamond (a reference point) for the given cell indices
    public float cellToScreenX(int rowIndex, int colIndex) {
        // Callers pass the column first. Cell (6, 6) gives x 0; minus offsetX 12 that is -12, the
        // left edge of 2D column 10.
        float cellX = (rowIndex - colIndex)*(TILE_WIDTH/2.0f);
        return cellX;
    }

    public float cellToScreenY(int rowIndex, int colIndex) {
        // Cell (6, 6) gives 96; minus offsetY 7 that is 89, the top of 2D row 6, which is why the
        // picking inverse lines up with drawing.
        float cellY = (rowIndex + colIndex)*(TILE_HEIGHT/2.0f);
        return cellY;
    }



}
