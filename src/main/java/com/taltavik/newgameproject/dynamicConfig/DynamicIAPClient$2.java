/*
 * Restores an existing purchase for one dynamic product: it asks IAP for the product by ID, and if
 * the first result carries a purchase it grants rewards through the client when grantOnSuccess is
 * set, marks the product PURCHASED and consumes the purchase if consumable. The product and client
 * fields must be set before run.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

class DynamicIAPClient$2 implements Runnable {
    public boolean grantOnSuccess;
    public DynamicIAPProduct product;
    public DynamicIAPClient client;

    @Override
    public void run() {
        IAPProduct[] products = IAP.getProducts(new String[]{product.productID});
        if (products.length > 0) {
            IAPPurchase purchase = products[0].purchase;
            if (purchase != null) {
                if (grantOnSuccess) {
                    client.grantPurchase(product.productID, purchase);
                }
                product.state = DynamicIAPProduct.State.PURCHASED;
                if (product.consumable) {
                    IAP.consumePurchase(products[0].purchase);
                }
            }
        }
    }

}
