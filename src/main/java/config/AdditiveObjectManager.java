package config;

/**
 * App settings read by PushNotificationManager: whether a new push token is handed on to the
 * push token handler.
 */
public class AdditiveObjectManager {

    private static AdditiveObjectManager instance;

    /**
     * Push notifications are on unless something turns them off.
     */
    public boolean isPushEnabled = true;

    public static synchronized AdditiveObjectManager getInstance() {
        if (instance == null) instance = new AdditiveObjectManager();
        return instance;
    }
}
