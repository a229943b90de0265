/*
 * Keeps a row of views with one selected by index, and slides each view's elapsedTime towards its
 * offset: its state minus the selected index. An offset of 0 marks a view settled in place.
 * Presses and releases go only to views at offset 0; drags reach all views. selectIndex starts a
 * move by calling enterView on the new view and exitView on the old one, and records the distance.
 * easeToTargets then moves every offset by that distance times 0.08 per call.
 */
package abilities;

import app.collections.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;

public class Carousel {
    public ObjectList items;
    public HomeScreen owner;

    /**
     * currentIndex is the last index moved to, cast back to int when indexing items. travel is the
     * index distance of the last move and sets the easing step.
     */
    public float currentIndex = 0, travel = 0f;

    public int index;

    /**
     * Each item starts at its offset from the start index, e.g. state 3 with index 1 gives
     * elapsedTime 2. The carousel is set as each item's renderer.
     */
    public Carousel(HomeScreen owner, ObjectList items, int index){
        this.items = items;
        this.index = index;
        this.currentIndex = index;
        this.owner = owner;

        for( int i = 0 ; i < this.items.size() ; i++  ) {
            GameView item = (GameView) items.get(i);
            item.elapsedTime = (item.state - this.index );
            item.renderer = this;
        }

    }

    public boolean isCurrentReady(){
        return ((GameView) items.get(index)).isOverlay();
    }

    public void updateItems(){
        for( int i = 0 ; i < items.size() ; i++  ) {
            ((GameView) items.get(i)).finish();
        }
    }

    public int currentState(){
        return ((GameView) items.get(index)).getViewType();
    }

    /**
     * Calls loadResources on every item whose offset is 0, whichever index is selected.
     */
    public void finishCurrent() {
        for( int i = 0 ; i < this.items.size() ; i++  ) {
            GameView item = (GameView) items.get(i);
            if( item.elapsedTime == 0 )
                item.loadResources();

        }
    }

    /**
     * Runs onPreUpdate and then updateLogic on every item, regardless of offset.
     */
    public void lateUpdateAll(){
        for( int i = 0 ; i < this.items.size() ; i++  ) {
            GameView item = (GameView) items.get(i);
            item.onPreUpdate();
            item.updateLogic();
        }
    }

    /**
     * renderCurrent, renderBack and renderFront share one rule. While the focused view is off its
     * slot every item draws, so views sliding in and out stay visible. Once it is at 0, only the
     * focused view draws.
     */
    public void renderCurrent(PolygonSpriteBatch g){
        GameView focused =  (GameView) items.get( index );
        if(  focused.elapsedTime != 0 ) {
            for (int i = 0; i < items.size(); i++) {
                ((GameView) items.get(i)).paint(g, 1f);
            }
        }else {
            focused.paint(g, 1f);
        }
    }

    public void renderBack(PolygonSpriteBatch g) {
        GameView focused =  (GameView) items.get( index );
        if( focused.elapsedTime != 0 ){
            for( int i = 0 ; i < items.size() ; i++  ) {
                ((GameView) items.get(i)).renderUI(g);
            }
        }else
            focused.renderUI(g);
    }

    public void renderFront(PolygonSpriteBatch g) {
        GameView focused =  (GameView) items.get( index );
        if( focused.elapsedTime != 0 ){
            for( int i = 0 ; i < items.size() ; i++  ) {
                ((GameView) items.get(i)).renderOverlay(g);
            }
        }else
            focused.renderOverlay(g);
    }

    /**
     * A drag reaches every item; a press and a release reach only items at offset 0.
     */
    public void onPointerDragged(int pointer, int x, int y) {
        for( int j = 0 ; j < this.items.size() ; j++  ) {
            ((GameView) items.get(j)).onPointerDragged(pointer, x, y);
        }
    }

    public void onPointerPressed(int pointer, int x, int y) {
        for( int j = 0 ; j < this.items.size() ; j++  ) {
            GameView item = (GameView) items.get(j);
            if(item.elapsedTime == 0)
                item.onPointerPressed(pointer, x, y);
        }
    }

    public void onPointerReleased(int pointer, int x, int y) {
        for( int j = 0 ; j < this.items.size() ; j++  ) {
            GameView item = (GameView) items.get(j);
            if( item.elapsedTime != 0)
                continue;

            item.onPointerReleased(pointer, x, y);
        }
    }

    /**
     * index changes at once. If it differs from currentIndex, enterView runs on the new item
     * before exitView on the old one, and travel becomes the distance (1 to 4 gives 3). Selecting
     * the current index again only sets index.
     */
    public void selectIndex(int index) {
        this.index = index;
        if( currentIndex != index ) {
            ((GameView) items.get(index)).enterView();

            travel = Math.abs(  currentIndex - index );

            ((GameView) items.get( (int) currentIndex)).exitView();

            currentIndex = index;
        }
    }

    public boolean isCurrentDone() {
        return ((GameView) items.get( index )).isInitialized( );
    }

    public boolean canAdvance() {
        return ((GameView) items.get( index )).isActive( );
    }

    // Slides every item towards its offset from the selected index, faster for longer jumps.
    public void easeToTargets() {
        for(  int i = 0 ; i < this.items.size() ; i++  ){
            GameView item = (GameView) items.get(i);

            // Each call moves an offset by travel * 0.08, e.g. 0.24 per call after a three-slot
            // jump. Every target shifts by the same travel, so all items move in step.
            item.elapsedTime = GeometryUtils.moveTowards(  item.elapsedTime, (item.state - index ), travel * 0.08f);
            item.updateLogic();

        }
    }
}
