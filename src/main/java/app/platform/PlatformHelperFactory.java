package app.platform;

import app.cloudsync.PlatformSignInHelper;

/**
 * Gives the store account sign-in cloud sync uses on this platform.
 */
public class PlatformHelperFactory {

    public static PlatformSignInHelper getHelper() {
        return new PlatformSignInHelper();
    }
}
