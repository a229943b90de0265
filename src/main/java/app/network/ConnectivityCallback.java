package app.network;

/**
 * Answer of PlatformHost.checkConnectivity: one of the two is called once the platform has looked
 * at the active network.
 */
public interface ConnectivityCallback {
    void onConnected();

    void onDisconnected();
}
