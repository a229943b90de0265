/*
 * A physics test in which each pointer release drops a box at that point. Boxes fall under simple
 * gravity and stop on a floor at 95% of the screen height or on another box. A box resting far
 * enough past a supporting box's edge tips over and slides off. Each update first moves all boxes,
 * then tests pairs for overlap and lets both boxes react. Key code 150 removes all boxes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewStackTest extends GameView {
    public ArrayList boxes;


    public ViewStackTest() {
        boxes = new ArrayList();

    }

    @Override
    public void paint(PolygonSpriteBatch g, float dt) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // box.paint ignores its camera argument, so positions are drawn as given.
        for(int i = 0 ; i < boxes.size() ; i++)
            ((box)boxes.get(i)).paint(g,Vector22.origin);
    }

    @Override
    public void paint3D(ModelBatch cam) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        box b = new box(x,y);
        boxes.add(b);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int deviceId) {
        if(keyCode==150)
        {
            boxes.clear();
        }
    }

    @Override
    public void keyReleased(int keyCode, int deviceId) {

    }

    @Override
    public void updateView() {
        // All boxes move before any collision test. collides uses the bounds each box set at the
        // start of its update, before that frame's movement.
        for(int i=0;i<boxes.size();i++)
            ((box)boxes.get(i)).update();


        for(int i=0;i<boxes.size();i++)
        {
            for(int j=i;j<boxes.size();j++)
            {
                box bi = (box)boxes.get(i);
                box bj = (box)boxes.get(j);

                if(collides(bi,bj))
                {
                    bi.onCollision(bj);
                    bj.onCollision(bi);
                }

            }

        }

    }


    @Override
    public void pauseView() {

    }

    @Override
    public void exitView() {

    }

    @Override
    public void onTextArrayReceived(int keyCode, int deviceId, String[] data) {

    }

    @Override
    public void pendingStateChanged(int oldPendingState, int newPendingState) {

    }

    @Override
    public void onTextReceived(int n, String data) {

    }

    @Override
    public void deallocate() {

    }

    public final boolean collides(box bi,box bj){

        // The comparisons are strict, so touching edges do not collide. For example, one right
        // edge at 100 and another left edge at 100 do not count.
        if( bi.left   < bj.right &&
            bi.right  > bj.left &&
            bi.top    < bj.bottom &&
            bi.bottom > bj.top
        )
            return true;
        else
            return false;
    }

    public class box extends CombatEntity{

        public Bitmap image;
        public boolean landed;
        public float lastNonZeroDelta;
        public float lastRotation;
        public float leftOverlap;
        public float rightOverlap;
        public float anchorOffset;
        public box supportBox;
        public float rotationDelta;
        public float swingLimit;
        public int swingDirection;
        public boolean launched;
        public box(int x,int y)
        {
            super(-1);
            position = new Vector22(x,y);
            image = new Bitmap("Untitled.png");
        }

        @Override
        public void paint(PolygonSpriteBatch g,Vector22 cameraPosition) {
            Bitmap.drawRect(g,position.x -  image.getWidth()/2,position.y  - image.getHeight()/2,image.getWidth(),image.getHeight(),0,255,0,10,5);
            // The two values after the position pick the point on the box's bottom edge that lies
            // over the support's edge. For direction 180 it is anchorOffset from the left;
            // otherwise it is width minus anchorOffset, which equals the support's left edge minus
            // the box's left edge.
            Bitmap.drawRotatedScaled(g, image, position.x -  image.getWidth()/2, position.y -  image.getHeight()/2, (swingDirection == 180) ? anchorOffset : image.getWidth()-anchorOffset, (float)image.getHeight(), rotation, 1, 1);
        }

        @Override
        public void update() {
            // Bounds come from the centre and the image size. For example, a 50-wide box at x 200
            // spans 175 to 225.
            left = position.x -  image.getWidth()/2;
            right = position.x +  image.getWidth()/2;
            top = position.y -  image.getHeight()/2;
            bottom = position.y +  image.getHeight()/2;

            if(!landed)
            {
                // While falling, x moves by twice velocity.x and y by velocity.y. The vertical
                // speed then grows by 1, capped at 10.
                position.x += velocity.x*2;
                position.y += velocity.y;
                velocity.y +=1;
                if(velocity.y >10)
                    velocity.y = 10;
            }

            if(supportBox != null)
            {
                leftOverlap = 0;rightOverlap = 0;
                // Overlaps are measured from the support edge on the box's side. Equal centres
                // leave both at 0. Example: a support right edge at 100 and a box spanning 80 to
                // 130 give leftOverlap 20 and rightOverlap 30, so the box tips with direction 180
                // and anchorOffset 20.
                if(position.x > supportBox.position.x)
                {
                    leftOverlap = Math.abs(left - supportBox.right);
                    rightOverlap = Math.abs(right - supportBox.right);
                }
                else if(position.x < supportBox.position.x)
                {
                    leftOverlap = Math.abs(left - supportBox.left);
                    rightOverlap = Math.abs(right - supportBox.left);
                }

                // Tipping needs the larger overlap to exceed 25 on the side away from the
                // support's centre. Otherwise the earlier swingLimit and direction are kept.
                if(rightOverlap > leftOverlap && rightOverlap > 25 && position.x > supportBox.position.x) {
                    swingLimit = Utility.normalizeAngle((float) Utility.angleBetween(0, leftOverlap, 50, rightOverlap));
                    swingDirection = 180;
                    anchorOffset = supportBox.right - left;
                }
                else if(leftOverlap > rightOverlap && leftOverlap > 25 && position.x < supportBox.position.x)
                {
                    swingLimit = Utility.normalizeAngle((float) Utility.angleBetween(0, leftOverlap, 50, rightOverlap));
                    swingDirection = 0;
                    anchorOffset = right - supportBox.left;
                }


            }

            // While landed with a swing limit and not launched, rotation steps by 2 each frame:
            // down for direction 180, up for direction 0.
            if(swingLimit!=0&&landed)
            {
                if(!launched)
                {
                    if(swingDirection==180)
                        rotation -=2;
                    else
                        rotation +=2;

                }

                rotationDelta = (rotation - lastRotation);
                lastRotation = rotation;
                if(rotationDelta != 0)
                    lastNonZeroDelta = rotationDelta;


                // Past the tipping angle the box slides off in the direction of its tilt
                if( swingDirection == 0 ? rotation > swingLimit : Utility.normalizeAngle(rotation) < swingLimit)
                {
                    // The slide velocity has magnitude 1 along the tilt angle relative to
                    // swingDirection, and position moves by twice that.
                    velocity.x = -Utility.cos(rotation-swingDirection)*(1);
                    velocity.y = Utility.sin(rotation-swingDirection)*(1);
                    position.x += velocity.x*2;
                    position.y += velocity.y*2;
                    launched = true;
                }
                else {
                    launched = false;
                }
            }



            // Cleared every frame. The next collision pass must set them again, or the box falls.
            // The floor is at 95% of GameManager.screenHeight.
            landed = false;
            supportBox = null;
            // The floor never holds a launched box.
            if(bottom>GameManager.screenHeight*0.95f && !launched)
            {
                landed = true;
            }


        }

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void resetGameObject() {

        }

        @Override
        public boolean onCollision(CombatEntity gameObject) {
            // Only the box with the smaller y reacts. If not already landed, it takes the other
            // box as its support, and unless launched its y is set to 23 above the support's top.
            // The cast requires the other entity to be a box. The method always returns false.
            if(gameObject.position.y>position.y)
            {
                if(!landed)
                {
                    landed = true;
                    supportBox = (box) gameObject;

                    if(!launched)
                        position.y = gameObject.top - 23;
                }

            }
            return false;
        }

        @Override
        public void animationEvent(int noOfAnimation, float TrackTime, String event) {

        }

        @Override
        public void animationStateComplete(int noOfAnimaiton) {

        }
    }

}
