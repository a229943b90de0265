package app.storage;

public class Storage {

    public boolean ready = false;

    public static void init(){
        RemoteLogger.log("Storage initialised");
    }


    public static String getString(String key, String defaultValue) {
       return CameraObject.readString(key, defaultValue);
    }

    public static void logMessage(String message) {
        CameraObject.logDebug(message);
    }

    public static void putString(String key, String value) {
        // On the main thread the write is queued through runOnMainThread rather than done inline;
        // other threads write directly.
        if(CameraObject.isMainThread()){
            CameraObject.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // key and value are captured by the Runnable, so they must stay effectively
                    // final.
                    CameraObject.writeString(key, value);
                }
            });
        }else{
            CameraObject.writeString(key, value);
        }
    }

}
