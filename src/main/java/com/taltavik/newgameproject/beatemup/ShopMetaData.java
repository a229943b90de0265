package com.taltavik.newgameproject.beatemup;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Display and purchase settings for one shop product, built by ShopInfo.loadProducts.
 */
public class ShopMetaData {
     /**
     * Name of the product.
      */
    public String productId;

    /**
     * Scale to be applied on the bone on which the item is placed
     */
    public float scale;

    /**
     * Name of the spine bone on which the shop items are to be displayed
     */
    public String boneName;

    /**
     * Name of the idle animation played before purchase.
     */

    public String idleAnim;
    /**
     * Name of the click animation.
     */
    public String clickAnim;
    /**
     * Name of the purchased animation.
     */
    public String purchasedAnim;
    /**
     * Tells whether the shop item is a consumable.
     */
    public boolean consumable;
    /**
     * Tell which output ids is related to purchased shop item.
     */
    public DictionaryKeyValue outputIds;

    /**
     * True when the product's attributes contain a watchAd key, whatever its value.
     */
    public boolean hasWatchAd;

    /**
     * Name of the entry animation.
     */
    public String entryAnim;

    public ShopMetaData(String productId, float scale, String boneName, String idleAnim, String clickAnim, String purchasedAnim, boolean consumable, DictionaryKeyValue<String,String> outputIds,boolean watchAd,String entry) {
        this.productId = productId;
        this.scale = scale;
        this.boneName = boneName;
        this.idleAnim = idleAnim;
        this.clickAnim = clickAnim;
        this.purchasedAnim = purchasedAnim;
        this.consumable = consumable;
        // Keeps the map passed in, holding the key/value pairs split from "key|value" output ids.
        this.outputIds = outputIds;
        hasWatchAd = watchAd;
        entryAnim = entry;
    }
}
