/*
 * Grants subscription rewards and records subscription state in Prefs. activateSubscription
 * records the product and its revoke list, grants the instant reward, then any daily rewards owed,
 * and finally stores the start timestamp and day count. Every item grant passes through fulfilItem
 * to ShopItem.fulfillPurchase.
 */
package app.iap;

import util.GameUtils;
import util.Prefs;
import util.PropertyMap;

import java.util.Calendar;

import app.booster.ShopItem;
import app.collections.HashMapWrapper;
import app.combo.MenuView;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import app.storage.Connectivity;

public class SubscriptionRewards {
    /**
     * Maps a product id to "<currencyCode>@<price>"; the popup's store query writes it and card
     * drawing reads it.
     */
    public static PropertyMap purchaseTokens = new PropertyMap();

    /**
     * Each reward is granted once per day counted since the last checked day; for example, 3 days
     * grant every item three times. The checked day then moves to the cutoff day and one message
     * is queued; with zero days, nothing changes.
     */
    public static void grantDailyRewards(long cutOffTimeStamp, HashMapWrapper dailyReward, String id){
        if(dailyReward == null)
            return;
        if(dailyReward.size() == 0)
            return;

        String lastDay = Prefs.get("lastDayCheckedForDailyReward_"+id, ""+GameUtils.dayString(cutOffTimeStamp));
        long days = GameUtils.daysSince(lastDay, GameUtils.dayNumber(cutOffTimeStamp));
        SubscriptionPopup.logSubTest("no of days pass "+days);
        if(days > 0){
            for(int k = 1; k<=days; k++){
                //grant daily reward k number of times
                Object[] keys = dailyReward.keys();
                for(int i = 0; i< keys.length; i++){
                    String key = (String)keys[i];

                    fulfilItem(true, key, (String) dailyReward.get(key));
                }
            }
            Prefs.set("lastDayCheckedForDailyReward_"+id, ""+GameUtils.dayNumber(cutOffTimeStamp));

            String notification = Prefs.get("dailyRewardMsg_"+id, "You have received your daily rewards");
            MenuView.messageQueue.add(notification);
        }
    }


    public static void activateSubscription(long purchaseDateTime, long currentTimeStamp, HashMapWrapper instantReward, HashMapWrapper dailyReward, String productId, String revoke, boolean shouldFulfil, int unit, int duration){
        // A null revoke skips recording entirely. Ids are joined with commas, for example "a" and
        // then "a,b".
        if(revoke != null){
            String temp = Prefs.get("dynamicSubPurchased", "");
            if(!temp.equals("")){
                temp += ",";
            }
            Prefs.set("dynamicSubPurchased", temp + productId);
            Prefs.set("revokeItems_"+productId, revoke);
        }

        Connectivity.saveString("useSystemTimeForDynamicSubscription", ""+AppInitializeConfig.useSystemTimeForDynamicSubscription);

        fulfilAllItems(instantReward, shouldFulfil);
        grantDailyRewards(purchaseDateTime, dailyReward, productId);
        scheduleSubscription(currentTimeStamp, unit, productId, shouldFulfil, duration);
    }

    public static void fulfilItem(boolean shouldFulfil, String templateName, String count){
        SubscriptionPopup.logSubTest("fullfil "+templateName+"   "+count);

        ShopItem.fulfillPurchase(templateName, count, shouldFulfil, true);
    }

    /**
     * instantReward must be non-null; counts are passed on as strings.
     */
    public static void fulfilAllItems(HashMapWrapper instantReward, boolean shouldFulfil){
        //The keys of this list are template names
        //The values are the counts to add of each template
        Object[] keys = instantReward.keys();
        for(int i = 0; i< keys.length; i++){
            String key = (String)keys[i];

            fulfilItem(shouldFulfil, key, (String) instantReward.get(key));
        }
    }

    public static void scheduleSubscription(long currentTimeStamp, int unit, String productId, boolean shouldFulfil, int duration){
        if(shouldFulfil){
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(currentTimeStamp);
            // startDate_<id> receives currentTimeStamp plus duration × unit days, for example 30 ×
            // 1 gives 30 days later; nothing is stored unless shouldFulfil is true.
            time.add(Calendar.DATE, duration * unit);

            //The end time of subscription stored in prefs
            Prefs.set("startDate_"+productId, ""+time.getTimeInMillis());
            //The no of days of availability is also stored.
            Prefs.set("noOfDays"+productId, ""+duration);
        }
    }
}
