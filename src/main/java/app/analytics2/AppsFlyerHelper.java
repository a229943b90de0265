/*
 * Static pass-throughs to the AppsFlyerLib singleton. Each method fetches the shared instance on
 * every call and forwards its arguments unchanged, so no state is kept here.
 */
package app.analytics2;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerHelper{

    public static String getUid(Context context){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * The AppsFlyer SDK expects init before start, and both before events are logged.
     */
    public static void init(String appDevKey, AppsFlyerConversionListener conversionDataListener, Context context) {
        AppsFlyerLib.getInstance().init(appDevKey, conversionDataListener, context);
    }

    public static void start(Context context){
        AppsFlyerLib.getInstance().start(context);
    }

    public static void logEvent(Context context, String eventName, Map eventValues){
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    public static void setCustomerUserId(String userId){
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * The method is named update here, but it calls the SDK's server uninstall token method. That
     * call hands the push token to the SDK for uninstall tracking.
     */
    public static void updateUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
