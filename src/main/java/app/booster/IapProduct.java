/*
 * Holds one in-app product's settings, each public and mutable, set once by the constructor from
 * values that IapProductLoader reads out of the config.
 */
package app.booster;

import util.PropertyMap;

public class IapProduct {
    public String productId;
    public float scale;
    public String boneName;
    public String idleAnim;
    public String clickAnim;
    public String purchasedAnim;
    public boolean consumable;
    public PropertyMap outputIds;
    public boolean hasWatchAd;
    public String entryAnim;

    public IapProduct(String id, float s, String anim,String aiAnim,String aClickAnim ,String aPurchasedAnim,boolean cons, PropertyMap ids, boolean isAd, String anAnim){
        productId = id;
        scale = s;
        boneName = anim;
        idleAnim = aiAnim;
        clickAnim = aClickAnim;
        purchasedAnim = aPurchasedAnim;
        consumable = cons;
        // The map passed in is stored as given, so later changes to it show through this field.
        outputIds = ids;
        hasWatchAd = isAd;
        entryAnim = anAnim;
    }
}
