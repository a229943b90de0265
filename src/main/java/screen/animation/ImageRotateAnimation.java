/*
 * Shows one image that spins while its scale shrinks to almost zero; once state 2 is set, it spins
 * back and grows until scale 3, with four black bars kept around the scaled image. State 0
 * shrinks, state 1 holds, state 2 grows with accelerating speed and state 3 stops the motion.
 * onStateChanged resets values on entering states 0 and 1. onUpdate recomputes the image position
 * and bar rectangles in every state. It also records rotation and scale in the statics
 * lastRotation and lastScale, which are shared by all instances; state 1 reads lastRotation back.
 */
package screen.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import debug.Logger;

public class ImageRotateAnimation extends ScreenAnimation {
    public float shrinkSpeed;
    public float scrollSpeed;
    public float rotation;
    public float scale;
    public Bitmap image;
    public float imageX;
    public float imageY;
    public float halfWidth;
    public float halfHeight;
    public float shrinkScale;
    public int alpha;

    public Rect topBar;
    public Rect bottomBar;
    public Rect leftBar;
    public Rect rightBar;

    public static void preload(){
    }

    public static float lastScale;
    public static float lastRotation;
    
    public ImageRotateAnimation(){
        // onStart runs first. As in restart, scale is set to 0 before setState(0), so the hook
        // leaves it at 2 for the shrink phase.
        super.start();

        // From scale 2, subtracting 0.032 per update takes the scale below 0.000001 on the 63rd
        // update, which ends state 0.
        shrinkSpeed = 0.032f;
        scrollSpeed = 2.8f;
        rotation = 0;
        scale = 0.000000f;

        setState(0);
    }

    public boolean disposing = false;
    public void resume(){
        if(disposing)return;
        // The disposing flag blocks a re-entrant call during cleanup. Afterwards image and the
        // bars are null, and onUpdate and restart read them, so onStart has to run again first.
        disposing = true;
        if(this.image != null)this.image.dispose();
        this.image = null;

        if(this.topBar != null)this.topBar.dispose();
        this.topBar = null;

        if(this.bottomBar != null)this.bottomBar.dispose();
        this.bottomBar = null;

        if(this.leftBar != null)this.leftBar.dispose();
        this.leftBar = null;

        if(this.rightBar != null)this.rightBar.dispose();
        this.rightBar = null;

        super.resume();

        disposing = false;


    }

    public void releaseResources(){
        // Only the reference to image is dropped; the bars are left in place.
        image = null;
        Logger.log("DISPOSED ScreenAnimImageRotate");
    }

    public void onStart(){
            image = new Bitmap("Images/GUI/headBlack.png");

            setState(0);

            // setState(0) has already set scale to 2, so these locals hold twice the image size.
            // They are the scaled full size, not halves, and shadow the fields of the same name.
            float halfHeight = scale * image.getHeight();
            float halfWidth = scale * image.getWidth();
            float fadeOffest = 10f;

            // imageX and imageY hold whatever the last onUpdate left, 0 on a new instance, so
            // these bars are placeholders until the next onUpdate resizes them.
            topBar = new Rect(-fadeOffest,                                                                      -fadeOffest,                                                                     GameManager.screenWidth + (fadeOffest*2.0f),                                                                                                 (imageY + fadeOffest));
            bottomBar = new Rect(-fadeOffest,                                                                   imageY + halfHeight - (fadeOffest*2.0f),                                         GameManager.screenWidth + fadeOffest,                                                                                                        GameManager.screenHeight - halfHeight - imageY + fadeOffest);
            leftBar = new Rect(-fadeOffest,                                                                     imageY - (fadeOffest*2.0f),                                                      imageX + fadeOffest,                                                                                                         halfHeight + fadeOffest);
            rightBar = new Rect(imageX + halfWidth - (fadeOffest*2.0f),                                         imageY - (fadeOffest*2.0f),                                                      GameManager.screenWidth - halfWidth - imageX + fadeOffest, halfHeight + fadeOffest);

            disposed = false;
    }
    public void onRender(PolygonSpriteBatch g){
        // Bars are hidden once the closing animation has grown past scale 2 or finished
        if ((this.state != 2 || !(this.scale > 2.0)) && this.state != 3) {
            Bitmap.drawPixelRect(g,topBar.getX(),topBar.getY(),topBar.getWidth(),topBar.getHeight(),0,0,0,alpha);
            Bitmap.drawPixelRect(g,bottomBar.getX(),bottomBar.getY(),bottomBar.getWidth(),bottomBar.getHeight(),0,0,0,alpha);
            Bitmap.drawPixelRect(g,leftBar.getX(),leftBar.getY(),leftBar.getWidth(),leftBar.getHeight(),0,0,0,alpha);
            Bitmap.drawPixelRect(g,rightBar.getX(),rightBar.getY(),rightBar.getWidth(),rightBar.getHeight(),0,0,0,alpha);

            // Fixed opaque strips at both sides. Example: with screenWidth 1000, the left strip
            // spans x -200..50 and the right strip spans 950..1450.
            Bitmap.drawPixelRect(g,GameManager.screenWidth * -0.20f,0,GameManager.screenWidth * 0.25f,GameManager.screenHeight, 0,0,0,255);
            Bitmap.drawPixelRect(g,GameManager.screenWidth * 0.95f,0,GameManager.screenWidth * 0.50f,GameManager.screenHeight, 0,0,0,255);
        }

        Bitmap.drawBitmapRect(g,this.image,  this.imageX, this.imageY, this.halfWidth,this.halfHeight, this.rotation, this.scale, this.scale);
    }

    @Override
    public void onStateChanged(int state) {
        if(state == 1){
            // A tiny non-zero scale rather than 0. Rotation resumes from the last recorded frame,
            // which may come from another instance because lastRotation is static.
            scale = 0.000001f;
            rotation = lastRotation;
        }
        
        if(state == 0){
            rotation = 0;
            scale = 2f;
            alpha = 255;
            shrinkScale = 2f;
        }

        if(state == 2){
            SoundManager.playEffect(GameConstants.AppreciationSoundIds.soundCodeB,false);
        }
    }

    @Override
    public void onUpdate() {
        switch (getState()){
            case 0:{
                rotation += scrollSpeed;
                this.scale -= shrinkSpeed;

                if(this.scale < (0.000001f)){
                    setState(1);
                }
            }
            break;

            case 2:
            {
                rotation -= scrollSpeed;
                this.scale += shrinkSpeed;
                // The growth speed rises by 0.003 per update. Starting from 0.032 and scale
                // 0.000001, the scale reaches 3 on the 36th update.
                shrinkSpeed += 0.003f;

                if(this.scale >= 3f){
                    setState(3);
                }
            }
        }

        alpha = alpha > 255 ? 255 : alpha;

        // Scaled full width and height, shadowing the fields of the same names.
        float halfHeight = scale * image.getHeight();
        float halfWidth = scale * image.getWidth();
        
        // Centres the unscaled image in an area GameManager.screenWidth wide and
        // GameManager.screenHeight high.
        imageX = GameManager.screenWidth / 2 - image.getWidth() / 2;
        imageY = GameManager.screenHeight / 2 - image.getHeight() / 2;

        // Top-left of the scaled image when centred. Example: screenWidth 1280, width 200 and
        // scale 0.5 give cropX 590.
        float cropX = (GameManager.screenWidth / 2) - (halfWidth / 2f);
        float cropY = (GameManager.screenHeight / 2) - (halfHeight / 2f);
        // A quarter of the scaled width, never below 20: width 200 at scale 0.2 gives 10, which is
        // raised to 20.
        float fadeOffest = (image.getWidth() * 0.25f) * this.scale;
        fadeOffest = fadeOffest < 20 ? 20 : fadeOffest;

        // The fields hold half the unscaled size and are what onRender passes to drawBitmapRect.
        this.halfWidth = image.getWidth()/2;
        this.halfHeight = image.getHeight()/2;


        // Each bar overlaps the scaled image's edge by roughly fadeOffest and starts at -10,
        // outside the screen.
        topBar.set(-10,                                        -10,                       GameManager.screenWidth + 20,                cropY + fadeOffest);
        bottomBar.set(-10,                                     cropY + halfHeight - fadeOffest,        GameManager.screenWidth + 10,                GameManager.screenHeight - halfHeight - cropY + fadeOffest +10);
        leftBar.set(-10,                                       cropY - 20,                              cropX + fadeOffest,                         halfHeight + 20);
        rightBar.set(cropX + halfWidth - fadeOffest,      cropY - 20,                              GameManager.screenWidth - halfWidth - cropX + fadeOffest + 10,    halfHeight + 20);

        // Stored statically so that state 1 of this or any later instance can resume from the same
        // rotation.
        lastRotation = rotation;
        lastScale = scale;
    }

    public void restart(){
        // Speeds are reset because state 2 leaves shrinkSpeed raised.
        shrinkSpeed = 0.032f;
        scrollSpeed = 2.8f;
        rotation = 0;
        scale = 0.000000f;

        setState(0);

        float halfHeight = scale * image.getHeight();
        float halfWidth = scale * image.getWidth();
        float fadeOffest = 10f;

        topBar = new Rect(-fadeOffest,                                                                      -fadeOffest,                                                                     GameManager.screenWidth + (fadeOffest*2.0f),                                                                                                 (imageY + fadeOffest));
        bottomBar = new Rect(-fadeOffest,                                                                   imageY + halfHeight - (fadeOffest*2.0f),                                         GameManager.screenWidth + fadeOffest,                                                                                                        GameManager.screenHeight - halfHeight - imageY + fadeOffest);
        leftBar = new Rect(-fadeOffest,                                                                     imageY - (fadeOffest*2.0f),                                                      imageX + fadeOffest,                                                                                                         halfHeight + fadeOffest);
        rightBar = new Rect(imageX + halfWidth - (fadeOffest*2.0f),                                         imageY - (fadeOffest*2.0f),                                                      GameManager.screenWidth - halfWidth - imageX + fadeOffest, halfHeight + fadeOffest);

        disposed = false;

        // setState(0) plays no sound, so restart plays the effect itself, as entering state 2
        // does.
        SoundManager.playEffect(GameConstants.AppreciationSoundIds.soundCodeB,false);
    }
}
