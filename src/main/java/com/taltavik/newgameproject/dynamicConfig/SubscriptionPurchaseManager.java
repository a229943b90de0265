/*
 * Grants subscription rewards and records subscription state in Storage. activateSubscription is
 * the entry point: it optionally adds the product to the stored comma-separated purchase list,
 * saves the system-time flag, applies the initial rewards through fulfilItems, catches up daily
 * rewards through grantDailyRewards, and finally stores start date and unit count. Every single
 * reward goes through fulfilItem to DynamicShopPalleteBeatEmUp.applyPurchase. Daily rewards are
 * tracked per product by the last day they were granted, so repeated calls on the same day grant
 * nothing.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewMenuBeatEmUp;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import app.storage.Storage;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.gamemanager.Utility;

import java.util.Calendar;

public class SubscriptionPurchaseManager {
    public static DictionaryKeyValue pendingSubscriptions= new DictionaryKeyValue();

    /**
     * Grants the whole dailyReward set once per day elapsed since the stored day for this product.
     * If no day is stored yet, the initial date string for sysTime is used. Example: stored day
     * three days before today gives jumpDays 3, so every reward is applied three times, then today
     * is saved.
     */
    public static void grantDailyRewards(long sysTime, final com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dailyReward, String productId){
        // A null or empty reward set returns before anything is saved, so the last-checked day is
        // not advanced.
        if(dailyReward == null) {
            return;
        }
        if(dailyReward.size() == 0){
            return;
        }
        //retrieving the day when daily rewards last updated
        String lastUpdatedDay = Storage.get("lastDayCheckedForDailyReward_"+productId, "" + PlatformService.getInitialDateString(sysTime));
        long jumpDays = PlatformService.daysBetween(lastUpdatedDay,PlatformService.getDateString(sysTime));
        DynamicSubClient.log("no of days pass "+jumpDays);
        // Zero or negative day counts grant nothing, save nothing and queue no alert.
        if(jumpDays > 0){
            for(int i=1; i<= jumpDays; i++){
                // Keys and values must be Strings; anything else fails the casts with
                // ClassCastException.
                Object[] keys = dailyReward.keyArray();
                for(int j=0; j<keys.length; j++){
                    String reward = (String)keys[j];
                    fulfilItem(true, reward, (String) dailyReward.get(reward));
                }
            }
            // The day is saved only after all grants, and the alert text comes from a per-product
            // Storage key with a built-in default.
            Storage.save("lastDayCheckedForDailyReward_"+productId,""+PlatformService.getDateString(sysTime));
            ViewMenuBeatEmUp.pendingAlerts.add(Storage.get("dailyRewardMsg_"+productId,"You have received your daily rewards"));
        }
    }

    /**
     * Order matters: initial rewards are applied before daily catch-up, and dates are written
     * last.
     */
    public static void activateSubscription(long sysTime, long purchseTime, com.taltavik.riextensions.utilities.collections.DictionaryKeyValue initialReward, final com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dailyReward, String productId, String revokeItems, boolean isPurchase, int daysInUnit, int noOfUnits){
        // A null revokeItems skips listing entirely, while an empty string still lists the
        // product. The id is appended on each call, even when it is already in the list.
        if(revokeItems != null){
            String purchasedSubsIds  = Storage.get("dynamicSubPurchased","");
            // The comma is only added to a non-empty list, so "a" followed by "b" becomes "a,b".
            if(!purchasedSubsIds.equals("")){
                purchasedSubsIds = purchasedSubsIds + ",";
            }
            purchasedSubsIds = purchasedSubsIds + productId;
            Storage.save("dynamicSubPurchased", purchasedSubsIds);

            Storage.save("revokeItems_"+productId,revokeItems);
        }
        Utility.savePreference("useSystemTimeForDynamicSubscription",""+ AppInitializeConfig.useSystemTimeForDynamicSubscription);
        fulfilItems(initialReward, isPurchase);
        grantDailyRewards(sysTime,dailyReward,productId);
        saveSubscriptionDates(purchseTime,daysInUnit,productId,isPurchase,noOfUnits);
    }

    /**
     * A plan bought on a DynamicSubClient card (its items came with the purchase, see
     * DynamicIAPClient.grantPurchase): listed as bought with nothing to revoke, daily rewards
     * started, and dated as activateSubscription does (start after startDelay units of 0 days,
     * lasting days). title and price are the card's.
     */
    public static void registerSubscription(long sysTime, long purchaseTime, int days, DictionaryKeyValue dailyReward, String productId, String title, boolean isPurchase, int startDelay, int price){
        // An empty initial-reward dictionary makes fulfilItems grant nothing. startDelay fills the
        // daysInUnit slot and days fills noOfUnits, so with startDelay 0 the stored start date
        // equals purchaseTime and noOfDays stores days.
        activateSubscription(sysTime, purchaseTime, new DictionaryKeyValue(), dailyReward, productId, "", isPurchase, startDelay, days);
    }

    public static void fulfilItem(boolean firstTimePurchase, String itemName, String itemValue){
        DynamicSubClient.log("fullfil "+itemName+"   "+itemValue);
        DynamicShopPalleteBeatEmUp.applyPurchase(itemName,itemValue, firstTimePurchase, true);
    }

    /**
     * The dictionary must be non-null, with String keys and String values; each entry is granted
     * through fulfilItem.
     */
    public static void fulfilItems(final com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dictionaryKeyValue, boolean firstTimePurchase){
        Object[] keys = dictionaryKeyValue.keyArray();
        for(int i=0; i<keys.length; i++){
            String reward = (String)keys[i];
            fulfilItem(firstTimePurchase,reward,(String) dictionaryKeyValue.get(reward));
        }
    }

    /**
     * Only first-time purchases are dated. The start is purchaseDate plus daysInUnit*noOfUnits
     * days; for example, 7 and 2 give 14 days after purchase.
     */
    public static void saveSubscriptionDates(long purchaseDate, final int daysInUnit, String productId, boolean firstTimePurchase, int noOfUnits){
        if(!firstTimePurchase){
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(purchaseDate);
        // Calendar.add on DAY_OF_MONTH rolls over month and year boundaries, using the default
        // time zone.
        c.add(Calendar.DAY_OF_MONTH, daysInUnit*noOfUnits);
        Storage.save("startDate_"+productId, ""+c.getTimeInMillis());
        // This key has no underscore before the product id, unlike the start-date key, so readers
        // must use it exactly as written.
        Storage.save("noOfDays"+productId,""+noOfUnits);
    }
}
