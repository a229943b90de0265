/*
 * Presents a subscription offer as a Spine-animated panel that holds one animated card per
 * configured subscription, and as a small button while minimized. initialize builds the panel
 * skeleton, the minimized button and the cards, each card pinned to a bone of the panel. It then
 * starts a thread that waits for the game to come up before it fetches store prices and receipts.
 * The state field of the product selects what paint, update and handleTouch do: SHOWING draws and
 * hit-tests the panel and cards, and MINIMIZED draws and hit-tests only the button.
 * SubscriptionPurchaseManager.pendingSubscriptions passes each price string from the store lookup
 * to the card that draws it.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.FontSprite;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import app.ui.UiAssets;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

/**
 * Acts as the animation listener for the panel and the button skeletons, and as the GUI listener
 * for the button. The touch callbacks return false, so all press handling goes through
 * handleTouch.
 */
class DynamicSubClient extends DynamicIAPClient implements GUIObjectEventListener, AnimationEventListener {

    /**
     * The same object as the inherited product, cast to DynamicSubProduct so that its
     * subscriptions map can be read.
     */
    public DynamicSubProduct subProduct;
    /**
     * The panel skeleton, loaded in initialize. The cards follow bones of this skeleton, and its
     * collision supplies the close-button hit test.
     */
    public SpineSkeleton spineSkeleton;
    /**
     * Holds one SubCard per entry in subProduct.subscriptions, in key order. It stays null until
     * initialize runs, and paint and update skip all drawing and card work while it is null or
     * empty.
     */
    public ArrayList subCards;
    public boolean initialized;
    /**
     * Prints to standard output with a fixed prefix so these lines can be filtered from other
     * console output.
     */
    public static void log(String message) {
        System.out.println("SUB TES   "+message);
    }
    /**
     * One purchasable subscription tile, drawn as its own skeleton. Each frame its position and
     * scale are taken from an anchor bone of the panel. It is an inner class because it reads the
     * font, the product and grantReward of its enclosing client.
     */
    public class SubCard implements AnimationEventListener {
        public SubData data;
        public SpineSkeleton skeleton;
        /**
         * This bone in the panel skeleton decides where the card sits and how large it is drawn
         * (see followAnchor).
         */
        public Bone anchorBone;
        /**
         * The bone in the card skeleton where the price, BUY or ACTIVE label is centred and
         * scaled.
         */
        public Bone buttonBone;
        public String buttonText = "BUY";
        /**
         * The bone that must be hit to buy. It defaults to "priceBox" unless the subscription data
         * names another bone.
         */
        public String priceBoneName = "priceBox";

        /**
         * Set by grantReward or by a store receipt in applyProductDetails. Once true, the card
         * shows ACTIVE and touches only play a sound.
         */
        public boolean purchased;

        /**
         * Animation ids converted from the names in the subscription data. The start animation
         * plays once, and its completion switches the card to the looping one.
         */
        public int startAnimId;
        public int endAnimId;
        public int loopAnimId;
        public CollisionSpine collision;

        public DictionaryKeyValue boneInfo = new DictionaryKeyValue();


        /**
         * Loads the card skeleton from the JSON file when that file exists, and otherwise from the
         * binary file. Both use the same atlas and the skeletonScale of the product, so every card
         * shares one art set.
         */
        public SubCard(SubData data, Bone anchorBone) {
            this.data = data;
            TextureAtlas textureAtlas=new TextureAtlas(new FileHandle(product.cardAtlasFile));
            File myFile = product.cardJsonFile;


            // A JSON file that is present takes priority. The binary path is only the fallback,
            // and a load error there is printed rather than thrown.
            if (myFile != null && myFile.exists()) {
                SkeletonJson json = new SkeletonJson(textureAtlas);
                json.setScale(DynamicSubClient.this.product.skeletonScale);
                SkeletonData m_tempSkeletonData = json.readSkeletonData(new FileHandle(DynamicSubClient.this.product.cardJsonFile));
                skeleton = new SpineSkeleton(this, textureAtlas, m_tempSkeletonData);

            } else {
                try {
                    SkeletonBinary binary = new SkeletonBinary(textureAtlas);
                    binary.setScale(DynamicSubClient.this.product.skeletonScale);
                    SkeletonData m_tempSkeletonData = binary.readSkeletonData(new FileHandle(DynamicSubClient.this.product.cardBinaryFile));
                    skeleton = new SpineSkeleton(this, textureAtlas, m_tempSkeletonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Animation names in the data are turned into the integer ids that SpineSkeleton plays
            // and reports back in its callbacks.
            startAnimId = PlatformService.convertStringToInt(data.startAnimation);
            endAnimId = PlatformService.convertStringToInt(data.endAnimation);
            loopAnimId = PlatformService.convertStringToInt(data.loopAnimation);
            // The intro plays exactly once. animationStateCompleteOfSkeleton then starts the loop
            // when this id reports completion.
            skeleton.setAnimationWithLoopCount(startAnimId, 1);
            this.anchorBone = anchorBone;

            // This bone must exist in the card skeleton, because paint reads its world position
            // and scale on every frame.
            buttonBone = skeleton.skeleton.findBone(data.buttonBoneName);

            // A null name in the data keeps the default "priceBox".
            if (data.priceBoneName != null) priceBoneName = data.priceBoneName;

            // Collision is built on the card skeleton. followAnchor must update it every frame, so
            // that touch tests match what is drawn.
            collision = new CollisionSpine(skeleton.skeleton);

        }

        /**
         * Update calls this every frame. The root scale is copied from the world scale of the
         * anchor before the skeleton is placed at the world position of the anchor, and collision
         * is refreshed last so hit tests use the new pose.
         */
        public void followAnchor() {
            // Copying the world scale of the anchor lets the cards shrink and grow with the panel
            // when update rescales the panel root bone.
            skeleton.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX(), anchorBone.getWorldScaleY());
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.updateFrame();
            collision.update();

        }

        /**
         * Draws the card skeleton first, then the button label on top, then one text per entry in
         * data.boneInfos. All text is scaled by the bone it sits on, so it follows the card
         * animation.
         */
        public void paint(PolygonSpriteBatch ex) {
            SpineSkeleton.paint(ex,skeleton.skeleton);
            // An unpurchased card shows its store price when one is known and BUY when none is. A
            // purchased card always shows ACTIVE.
            if (!purchased){
                buttonText = "BUY";
                // This entry is filled by applyProductDetails on its background thread, so it
                // stays null on desktop and until the store lookup finishes.
                String priceText = (String) SubscriptionPurchaseManager.pendingSubscriptions.get(data.productId);
                if (priceText == null){
                    font.drawScaledString(ex,buttonText,buttonBone.getWorldX() - font.getStringWidth(buttonText) * buttonBone.getScaleX() / 2, buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() / 2,buttonBone.getScaleX(), buttonBone.getScaleY());
                }else{
                    // Price strings are stored as currency code, "@", then the formatted amount.
                    // Stripping the "@" is enough for the plain case.
                    String formattedText = priceText.replace("@","");
                    if (priceText.contains("@")){
                        String[] text = priceText.split("@");
                        formattedText = text[0]+" "+text[1];
                        String t = ExtensionManager.getCurrencySymbol(text[0]);
                        float scaleFactor = 1.f;
                        if (t != null) {
                            FontSprite[] sprites = font.getFontSprites(t);
                            // The code is swapped for its symbol only when the symbol lookup
                            // returns something and every glyph of it exists in the font.
                            // Otherwise the code and a space are kept, so no blank glyphs are
                            // drawn.
                            if (sprites != null && !DynamicShopPallete.hasMissingSprites(sprites)) formattedText = t + text[1];
                            // The length test counts the raw stored string, "@" included. A shrink
                            // factor is computed only when a symbol was found and that string is
                            // longer than 10 characters.
                            if (priceText.length() > 10)
                                scaleFactor = DynamicShopPallete.getFitScale(font, priceText, 10);
                        }
                        // Text is centred on the button bone: half the scaled width is taken off
                        // x, and half the scaled line height is taken off y. scaleFactor applies
                        // to both the offset and the draw scale, so shrunk text stays centred.
                        font.drawScaledString(ex, formattedText, buttonBone.getWorldX() - font.getStringWidth(formattedText) * buttonBone.getScaleX() * scaleFactor / 2, buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() * scaleFactor / 2, buttonBone.getScaleX() * scaleFactor, buttonBone.getScaleY() * scaleFactor);
                    }else {
                        font.drawScaledString(ex,formattedText,buttonBone.getWorldX() - font.getStringWidth(formattedText) * buttonBone.getScaleX() / 2, buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() / 2,buttonBone.getScaleX(), buttonBone.getScaleY());
                    }

                }
            }else {
                buttonText= "ACTIVE";
                font.drawScaledString(ex,buttonText,buttonBone.getWorldX() - font.getStringWidth(buttonText) * buttonBone.getScaleX() / 2, buttonBone.getWorldY() - font.getLineHeight() * buttonBone.getScaleY() / 2,buttonBone.getScaleX(), buttonBone.getScaleY());
            }
            // Each key is a bone name in the card skeleton, and its value holds the text, the
            // scale and the anchor offset to draw there.
            Object[] objects = data.boneInfos.keyArray();
            for (int i = 0; i < objects.length; i++) {
                String name = String.valueOf(objects[i]);
                SubData.BoneInfo info = (SubData.BoneInfo) data.boneInfos.get(String.valueOf(objects[i]));
                // offsetPercent decides how far back from the bone the text starts. At 50 the text
                // is centred on the bone, at 100 it ends at the bone, and at 0 it starts at the
                // bone. The same fraction of line height is taken off y.
                font.drawScaledString(ex, info.text, skeleton.skeleton.findBone(name).getWorldX() - font.getStringWidth(info.text) * skeleton.skeleton.findBone(name).getScaleX() * info.scale* (info.offsetPercent/100.0f), skeleton.skeleton.findBone(name).getWorldY() - font.getLineHeight() * skeleton.skeleton.findBone(name).getScaleY() * info.scale * (info.offsetPercent/100.0f), skeleton.skeleton.findBone(name).getScaleX() * info.scale, skeleton.skeleton.findBone(name).getScaleY() * info.scale);
            }

        }

        /**
         * Only the intro reports here, because the loop animation is started with looping on. When
         * the intro ends, the loop takes over.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            if (startAnimId == i) {
                skeleton.setAnimation(loopAnimId, true);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1){

        }

        @Override
        public void animationEventOfSkeleton(int i,float v,String s) {
        }

        /**
         * A press counts only when the card collision reports priceBoneName. Touches elsewhere on
         * the card do nothing.
         */
        public void handleTouch(int x, int y){
            String boneName = collision.getCollidingBoneName(x,y);
            // getCollidingBoneName must return a non-null name even on a miss, because its result
            // is dereferenced without a null check.
            if (boneName.equals(priceBoneName)) {
                if (purchased) {
                    SoundManager.playEffect(152,false);
                } else {
                    Game.playWhooshSound();
                    // In test mode no store call is made. grantReward runs at once with the
                    // product id of this card.
                    if (DynamicIAPManager.testMode)
                        grantReward(data.productId);
                    else
                        product.purchase(data.productId);
                }
            }
        }

    }
    /**
     * Builds the button shown while minimized. If the button atlas exists, the button is an
     * animated Spine GUI object, loaded from JSON or otherwise binary. If it does not, the button
     * is a flat image placed at pivot. Any exception is printed and leaves guiObject as it was.
     */
    public final void createButton(final Vector22 pivot) {
        try {
            // The presence of the atlas file alone chooses the Spine button over the image button.
            if (product.buttonAtlasFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.buttonAtlasFile));
                File myFile = product.buttonJsonFile;
                SpineSkeleton  skeleton;
                if (myFile != null && myFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    // The skeleton scale is the product of the skeleton scale and the button
                    // scale, so the Spine button needs no further setScale call.
                    json.setScale(product.buttonSkeletonScale * product.buttonScale);
                    SkeletonData m_tempSkeletonData = json.readSkeletonData(new FileHandle(product.buttonJsonFile));
                    skeleton = new SpineSkeleton(this, atlas, m_tempSkeletonData);
                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.setScale(product.buttonSkeletonScale * product.buttonScale);
                        SkeletonData m_tempSkeletonData = binary.readSkeletonData(new FileHandle(product.buttonBinaryFile));
                        skeleton = new SpineSkeleton(this, atlas, m_tempSkeletonData);

                    } catch (Exception e) {
                        e.printStackTrace();
                        skeleton = null;
                    }
                }

                // The four animation slots given to GUIObjectAnimated use press and idle twice
                // each, one pair per button state it animates.
                String[] animationNames = {"press", "idle", "press", "idle"};
                guiObject = GUIObjectAnimated.createGUIObjectAnimated(PlatformService.convertStringToInt(product.name),
                        skeleton, 0, 0, animationNames, this);
                guiObject.visible = true;

            } else {
                // The image button wraps the whole texture in one sprite.
                Bitmap bitmap = new Bitmap();
                Texture t = new Texture(new FileHandle(product.buttonImageFile));
                bitmap.texture = t;
                bitmap.sprite = new Sprite(t, 0, 0, t.getWidth(), bitmap.texture.getHeight());
                // The sprite is flipped vertically so the image appears upright under the y-down
                // coordinates this GUI layer draws with.
                bitmap.sprite.flip(false, true);
                guiObject = GUIObject.createGUIObject(1, (int)pivot.x, (int)pivot.y, bitmap);
                guiObject.setScale(product.buttonScale);
                guiObject.visible = true;
                guiObject.setPosition(pivot.x, pivot.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onGuiTouchDown(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGuiTouchUp(GUIObject guiObject){
        return false;
    }
    /**
     * Draws nothing at all until the cards exist. While SHOWING it draws the panel, the price and
     * countdown texts of the panel, and then every card on top. While MINIMIZED it draws only the
     * button. In any other state it flags a refresh and marks itself not showing.
     */
    @Override
    public void paint(PolygonSpriteBatch eb) {
        try {
            // This early return also hides the minimized button when the subscriptions map is
            // empty.
            if(subCards == null || subCards.size() == 0) return;
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                showing = true;

                SpineSkeleton.paint(eb, spineSkeleton.skeleton);
                // COMBO displays have no price or countdown text on the panel, so both bones are
                // skipped for them.
                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    if (textBone != null)
                        font.drawRotatedString(eb, priceText, textBone.getWorldX(), textBone.getWorldY(), sizeFactor, -textBone.getWorldRotationX());
                    if (countdownBone != null) {
                        String timeLeftString = formatTimeLeft(product.timeLeft);
                        timeLeftText = timeLeftString;
                        // timeLeftText is refreshed even while the timer is hidden, so other
                        // readers still see the current string.
                        if (!timerHidden)
                            font.drawString(eb, timeLeftString, countdownBone.getWorldX() - font.getStringWidth(timeLeftString) * countdownBone.getScaleX() * (product.textScale) / 2, countdownBone.getWorldY() - font.getLineHeight() * countdownBone.getScaleY() * (product.textScale) / 2, countdownBone.getWorldScaleX() * (product.textScale));
                    }
                }

                // Cards are painted after the panel so they overlay it.
                for (int i = 0; i < subCards.size(); i++) {
                    ((SubCard)subCards.get(i)).paint(eb);
                }
            } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                //Update GUIOBject
                guiObject.setPosition((float) product.minimizedX.get(GameManager.currentCanvas.getViewId()), (float) product.minimizedY.get(GameManager.currentCanvas.getViewId()));
                // The minimized position and scale are read from per-view tables keyed by the id
                // of the current canvas view, and are written again on every frame. Because of
                // this, the offsetX shift below is applied anew on each frame and never adds up.
                guiObject.setScale((float) product.minimizedScale.get(GameManager.currentCanvas.getViewId()));

                //Update GUIOBject
                if (((DynamicIAPProduct.SpotData) product.spotData.get(GameManager.currentCanvas.getViewId())).anchor != null) {
                    // Anchored buttons are pushed inward by offsetX: a button on the right half of
                    // the screen moves left, and one on the left half moves right.
                    if (guiObject.getX() > GameManager.screenWidth / 2)
                        guiObject.setPosition(guiObject.getX() - GameManager.offsetX, guiObject.getY());
                    else
                        guiObject.setPosition(guiObject.getX() + GameManager.offsetX, guiObject.getY());
                }
                //Paint GUIOBject
                guiObject.paint(eb);
            } else {
                // Any state other than SHOWING or MINIMIZED asks the shared client logic to
                // refresh.
                DynamicIAPClient.refreshNeeded = true;
                showing = false;
            }
        } catch (Exception e) {
            showing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Returns a chances message while chancesLeft is below 5. Otherwise it returns a countdown
     * with the two largest units of the remaining time. For example, 90,061,000 ms gives 90,061 s,
     * which is h=25, m=1 and s=1, so D=1 and the result is "1D:1H".
     */
    @Override
    public String formatTimeLeft(long timeLeft) {
        int shortPlans = product.chancesLeft;
        // The count shown is one less than chancesLeft, so a value of 4 reads "Chances left : 3".
        if(shortPlans< 5)
            return "Chances left : "+(shortPlans-1) ;
        else {
            // Milliseconds are truncated to whole seconds. s is the remainder after the hours and
            // minutes are taken off.
            int secondsLeft = (int) (timeLeft / 1000);
            int h = secondsLeft / 3600, m = (secondsLeft - (h * 3600)) / 60, s = secondsLeft - (h * 3600 + m * 60),
                    D = h / 24, M = m, S = s;
            // Under a day, the string uses hours and minutes. For example, 3,725 s gives "1h:2m".
            // Under an hour it uses minutes and seconds: 65 s gives "1m:5s". Under a minute it
            // uses seconds only, and zero or negative time gives "Last Chance".
            if (D == 0) {
                if (h == 0) {
                    if (M == 0)
                        if (S > 0)
                            return S + "s";
                        else
                            return "Last Chance";
                    else
                        return M + "m:" + S + "s";

                }
                return h + "h:" + m + "m";
            }
            // h - D*24 is the hour count within the current day.
            return D + "D:" + (h - D * 24) + "H";


        }
    }

    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProductChecked(boolean isNewProduct) {
        return product;
    }

    /**
     * prod must be a DynamicSubProduct, because it is cast both to the base product type and to
     * the subscription type. initialized is set here, before initialize has built anything.
     */
    public DynamicSubClient(Object prod){
        super((DynamicIAPProduct) prod);
        this.showing = false;
        subProduct = (DynamicSubProduct)prod;
        initialized = true;
    }

    /**
     * Builds the panel skeleton, its collision, the font, the minimized button and the cards. It
     * then starts the deferred store lookup and applies the configured initial state. The panel
     * skeleton must be loaded before the cards, because each card looks up its anchor bone in it.
     */
    @Override
    public void initialize() {
        Vector22 guiPivot =new Vector22();
        Vector22 guiTopLeft = new Vector22();
        guiPivot.x = (product.positionX);
        guiPivot.y = (product.positionY);
        targetPosition = (product.startPosition);
        textScale = product.textScale;
        sizeFactor = product.textSize;
        TextureAtlas textureAtlas=new TextureAtlas(new FileHandle(product.atlasFile));
        File myFile = product.jsonFile;
        SkeletonData m_tempSkeletonData ;


        // As with the cards, a JSON file that is present takes priority over the binary file.
        if (myFile != null && myFile.exists()) {
            SkeletonJson json = new SkeletonJson(textureAtlas);
            json.setScale(product.skeletonScale);
            m_tempSkeletonData = json.readSkeletonData(new FileHandle(product.jsonFile));
            spineSkeleton = new SpineSkeleton(this, textureAtlas, m_tempSkeletonData);

        }
        else{
            try {
                SkeletonBinary binary = new SkeletonBinary(textureAtlas);
                binary.setScale(product.skeletonScale);
                m_tempSkeletonData = binary.readSkeletonData(new FileHandle(product.binaryFile));
                spineSkeleton =new SpineSkeleton(this, textureAtlas, m_tempSkeletonData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registering this client as the listener routes the panel's animation callbacks to it.
        spineSkeleton.setAnimationListener(this);
        spineSkeleton.skeleton.setPosition(guiPivot.x, guiPivot.y);
        spineSkeleton.setAnimationByName(product.idleAnimation,true);
        collision = new CollisionSpine(spineSkeleton.skeleton);
        try {
            // The dispose flag is read before the font is loaded and restored after it, so the
            // state of ListsToDisposeLists is the same as before the call.
            boolean setDispose = ListsToDisposeLists.disposeEnabled;
            font = GameFont.of(UiAssets.font);
            ListsToDisposeLists.disposeEnabled = setDispose;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pivot is a fresh Vector22. The minimized position that paint applies on every frame
        // replaces it.
        createButton(guiTopLeft);

        spineSkeleton.updateFrame();

        //============Create subscription cards===================

        subCards = new ArrayList();

        // Card order follows the key order of the subscriptions map. productIds keeps the same
        // order for the store lookup.
        Object[] objects = subProduct.subscriptions.keys();

        String[] productIds = new String[objects.length];

        for (int i = 0; i < objects.length; i++) {
            SubData subData = (SubData) subProduct.subscriptions.get(String.valueOf(objects[i]));
            subCards.add(new SubCard(subData,spineSkeleton.skeleton.findBone(subData.anchorBoneName)));
            productIds[i] = subData.productId;
        }

        // The store lookup waits on a separate thread, polling once per second until both
        // InformationCenter.instance and GameManager.currentView exist. This keeps initialize from
        // blocking. Prices and purchased flags therefore arrive at some later frame.
        new Thread(() -> {
	        while (InformationCenter.instance == null){
		        try {
			        Thread.sleep(1000);
		        } catch (InterruptedException e) {
			        e.printStackTrace();
		        }
	        }
	        while (GameManager.currentView == null ){
		        try {
			        Thread.sleep(1000);
		        } catch (InterruptedException e) {
			        e.printStackTrace();
		        }
	        }
            // This runs on the polling thread, so any grantReward call made from
            // applyProductDetails also runs there.
            applyProductDetailsDeferred(DynamicSubClient.this, productIds);
        }).start();

        //===========set intial states============================
        if (DynamicSubClient.this.product.initialState.toLowerCase().equals("showing")) {
            // Initial states other than "showing" or "minimized" leave the state of the product as
            // it is. The match ignores case.
            DynamicSubClient.this.product.state = DynamicIAPProduct.State.SHOWING;
        } else if (DynamicSubClient.this.product.initialState.toLowerCase().equals("minimized")) {
            DynamicSubClient.this.product.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }

    /**
     * Does nothing on desktop. Otherwise it asks the store for the given ids, publishes a price
     * string for each product returned, and marks the cards that have a receipt as purchased. Any
     * exception is printed and ends processing of the remaining products.
     */
    public final void applyProductDetails(String[] productIds) {
        try {
            // On desktop no prices are stored, so every unpurchased card keeps showing BUY.
            if (PlatformService.isDesktop()) return;
            IAPProduct[] products = IAP.getProducts(productIds);
            for (int i = 0; i < products.length; i++) {
                if (products[i] != null) {
                    // Trims a trailing ".00" from the store's price string, so "4.00" becomes "4".
                    if (products[i].price.endsWith(".00"))
                        products[i].price = products[i].price.substring(0, products[i].price.length() - 3);
                    // Stored as currency code + "@" + formatted price value, the format that
                    // SubCard.paint splits on "@".
                    SubscriptionPurchaseManager.pendingSubscriptions.put(products[i].productId, products[i].currencyCode+"@"+PriceUtils.formatPrice(products[i].priceValue));
                    // A receipt means the subscription is already owned. Every card with that
                    // product id is marked purchased.
                    if (products[i].receipt != null) {
                        for (int j = 0; j < subCards.size(); j++) {
                            if (((SubCard) subCards.get(j)).data.productId.equals(products[i].productId)) {
                                ((SubCard) subCards.get(j)).purchased = true;
                                String purchasedSubs = Storage.get("dynamicSubPurchased", "");
                                log("SUB_TEST cachin ");

                                // The stored purchased list is matched by substring. A reward is
                                // granted from a receipt only when the product id does not appear
                                // in that list.
                                if (!purchasedSubs.contains(((SubCard) subCards.get(j)).data.productId)) {
                                    log("SUB_TEST cachin ID: "+ ((SubCard) subCards.get(j)).data.productId);
                                    if (((SubCard) subCards.get(j)).data.dailyRewardMessage != null)
                                        Storage.save("dailyRewardMsg_" + ((SubCard) subCards.get(j)).data.productId, ((SubCard) subCards.get(j)).data.dailyRewardMessage);
                                    grantReward(((SubCard) subCards.get(j)).data.productId);
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A static entry point for the polling thread in initialize. It only forwards to
     * applyProductDetails.
     */
    public static void applyProductDetailsDeferred(DynamicSubClient client, String[] productIds) {
        client.applyProductDetails(productIds);
    }

    /**
     * Once any value is stored under "dynamicSubPurchased", the offer opens minimized instead of
     * showing.
     */
    @Override
    public void setShowing(DynamicIAPProduct dynamicIAPProduct) {
        dynamicIAPProduct.state = DynamicIAPProduct.State.SHOWING;
        String purchasedSubs = Storage.get("dynamicSubPurchased", "");

        if (!purchasedSubs.equals("")) {
            dynamicIAPProduct.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }


    /**
     * Returns true when the touch is consumed. While SHOWING every touch is consumed, hit or not.
     * While MINIMIZED only a hit on the button is consumed.
     */
    @Override
    public boolean handleTouch(int x, int y) {
        if (x == -999)  {            // Sentinel coordinates used to dismiss from outside
            dismiss(true);
            return true;
        }
        // A hit on any panel bone whose name contains "close" dismisses the panel and does not
        // reach the cards. Any other touch is passed to every card, and each card does its own hit
        // test.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            String buttonName =collision.getCollidingBoneName(x,y);
            if (buttonName.contains("close")) {
                Game.playWhooshSound();
                dismiss(true);
            }else{
                for (int i = 0; i < subCards.size(); i++) {
                    ((SubCard) subCards.get(i)).handleTouch(x, y);
                }
            }
            return true;
        }
        // Tapping the minimized button reopens the panel. onShowHook runs first, and show(true)
        // then logs an impression.
        if(guiObject != null && guiObject.contains(x, y)){
            if ( product.state== DynamicIAPProduct.State.MINIMIZED) {
                onShowHook();
                refreshNeeded = true;
                targetPosition = product.startPosition;
                product.state = DynamicIAPProduct.State.SHOWING;
                showing = true;
                show(true);
                return true;
            }
        }
        return false;
    }


    /**
     * Collapses the panel to MINIMIZED and logs a dismiss event. When asked to, it shows the first
     * client waiting in pendingClients, without logging an impression, and removes it from the
     * queue.
     */
    @Override
    public void dismiss(boolean autoTriggerNextPop) {
        // Resetting both values to 0 means the next show starts its scale from zero again.
        animProgress   = 0;
        targetPosition = 0;
        product.state    = DynamicIAPProduct.State.MINIMIZED;
        // Clients reach pendingClients when update minimizes popups that were showing at the same
        // time as this panel. Dismissing this panel brings them back one at a time.
        if(autoTriggerNextPop && DynamicConfigClient.pendingClients.size() > 0){
            DynamicIAPClient dProd = (DynamicIAPClient) DynamicConfigClient.pendingClients.get(0);
            dProd.show(false);
            DynamicConfigClient.pendingClients.remove(0);
        }
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS,product.name);


    }

    /**
     * Marks every card with the given product id as purchased, shows a success message, and
     * registers the subscription using the server time. It then minimizes the panel and reloads
     * the counts on the booster cards. Any exception is printed and stops the remaining steps.
     */
    @Override
    public void grantReward(String item) {
        try {
            long currTimeStamp;
            String cardName = "";
            int price = 0;

            // If more than one card shares the product id, the price and title of the last one are
            // used for registration.
            for (int i = 0; i < subCards.size(); i++) {
                if (((SubCard)subCards.get(i)).data.productId.equals((item))) {
                    ((SubCard)subCards.get(i)).purchased = true;
                    price = ((SubCard)subCards.get(i)).data.price;
                    cardName = ((SubCard)subCards.get(i)).data.title;
                }
            }
            // The success message appears before the server time is checked, so it also appears
            // when registration is skipped for lack of a connection.
            PlatformService.showMessage("Success", "Congratulations your subscription is active now!");
            currTimeStamp = PlatformService.getServerTime();
            // A server time of -1 means the time could not be fetched. The subscription is then
            // not registered, but the cards stay marked purchased.
            if (currTimeStamp== -1) {
                PlatformService.showMessage("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            } else {
                try {
                    if (((SubData) ((DynamicSubProduct) product).subscriptions.get(item)).dailyRewardMessage != null)
                        Storage.save("dailyRewardMsg_" + item, ((SubData) ((DynamicSubProduct) product).subscriptions.get(item)).dailyRewardMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server time fills both leading timestamp arguments, and the duration comes
                // from the product for this item.
                SubscriptionPurchaseManager.registerSubscription(currTimeStamp, currTimeStamp,product.getSubscriptionDuration(item), null, item, cardName, true, 0, price);
            }

            // Minimizes before refreshing the boosters, so the panel closes even if a booster
            // reload throws.
            minimize(false);
            if (BoosterManager.boosterCards != null) {
                for (int i = 0; i < BoosterManager.boosterCards.length; i++) {
                    BoosterManager.boosterCards[i].loadCounts();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the panel scale to start from zero, switches to SHOWING with the configured
     * startPosition as the target, and logs an impression event only when recordImpression is
     * true.
     */
    @Override
    public void show(boolean recordImpression) {
        refreshNeeded = true;
        animProgress = 0.0f;
        targetPosition = (product.startPosition);
        product.state = DynamicIAPProduct.State.SHOWING;
        showing = true;
        if (!impressionLogged) {
            impressionLogged = true;
        }
        // Passing false here is how dismiss reopens a queued client without counting a second
        // impression.
        if (recordImpression) {
            String impressionMsg = "false";
            DictionaryKeyValue d = new DictionaryKeyValue();
            d.put("isAutoImpression", impressionMsg);
            product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION,product.name);
        }
    }
    /**
     * Each frame this scales and poses the panel while SHOWING and updates the button. It moves
     * every card to its anchor, then minimizes any other popup that is showing at the same time
     * and queues it.
     */
    @Override
    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            // The target is copied straight into the progress, so the root bone jumps to the
            // startPosition scale in one frame with no easing.
            animProgress = targetPosition;
            spineSkeleton.skeleton.getRootBone().setScale(animProgress);
            spineSkeleton.updateFrame();
            collision.update();
        }

        if(guiObject != null){
            guiObject.update();
        }


        // The cards must follow their anchors after the panel pose is updated above, so they use
        // this frame's bone transforms.
        if(subCards == null || subCards.size() == 0) return;
        for (int i = 0; i < subCards.size(); i++) {
            ((SubCard) subCards.get(i)).followAnchor();
        }

        // While this panel shows, every active client that is a POPUP in SHOWING state is added to
        // pendingClients and minimized, so dismiss can bring it back later.
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                for (int i = 0; i < DynamicConfigClient.activeClients.size(); i++) {
                    DynamicIAPClient iap = (DynamicIAPClient) DynamicConfigClient.activeClients.get(i);
                    // Clients are found by their product's display type and state only. Any client
                    // that meets both tests is queued and minimized.
                    if (iap.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && iap.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                        DynamicConfigClient.pendingClients.add(iap);
                        iap.minimize(false);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
