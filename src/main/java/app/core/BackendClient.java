/*
 * Gathers app and device identity into request parameters and fetches a JSON remote configuration
 * from a backend on a background thread, storing it in ContextHolder.config. readManifest must run
 * first: buildParams reads the static appInfo, which only readManifest fills from
 * AndroidManifest.xml and strings.xml beside the local assets folder. fetchRemoteConfig turns the
 * parameters into a URL-encoded query through encodeParams and posts it. It then passes the parsed
 * config on in a fixed order: test-device flag, remote-config fetch and activate, remote asset
 * application, and finally dynamic config parsing.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

import app.collections.ObjectMap;
import util.AppStateChecker;
import debug.Debugger;
import app.report.SaveManager;
import app.storage.RemoteLogger;

public class BackendClient {
    /**
     * Shared by every caller and null until readManifest gets past the manifest parse; buildParams
     * needs it set.
     */
    public static AppInfo appInfo;
    public final boolean ready;

    public BackendClient() {
        ready = true;
    }

    /**
     * Builds one "&key=value" pair per key, each side URL-encoded as UTF-8, so the result starts
     * with "&" and an empty map gives "". The value goes through string concatenation first, so a
     * null value becomes "null". For example, {a: "1 2"} gives "&a=1+2".
     */
    public static String encodeParams(ObjectMap map) {
        Object[] keys = map.keys();
        String encoded = "";
        for (int i = 0; i < keys.length; i++) {
            try {
                encoded += "&" + java.net.URLEncoder.encode((String) keys[i], "UTF-8") + "="
                        + java.net.URLEncoder.encode(map.get((String) keys[i]) + "", "UTF-8");
            } catch (Exception e) {
                // A pair whose cast or encoding throws is left out, and the loop goes on with the
                // remaining keys.
                e.printStackTrace();
            }
        }
        return encoded;
    }

    /**
     * Same as buildParams(true), so the device parameters are always merged in.
     */
    public static Map baseParams() {
        return buildParams(true);
    }

    /**
     * Fixed platform fields come first, then the appInfo fields and the device UID. Device
     * parameters are merged last with putAll, so they replace any same-named key set above.
     */
    public static Map buildParams(boolean includeDeviceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("appVersionName", appInfo.versionName);
        params.put("buildType", "android");
        params.put("appVersion", appInfo.versionCode);
        params.put("packageName", appInfo.packageName);
        params.put("appName", appInfo.appName);
        params.put("deviceUID", Debugger.device.getDeviceUID() + "");
        String installationId = Debugger.device.getInstallationId();
        // installation_id is only added when the device returns one, so the key can be absent
        // rather than empty.
        if (installationId != null) {
            params.put("installation_id", installationId + "");
        }
        if (includeDeviceId) {
            params.putAll(Debugger.device.getDeviceParams());
        }
        return params;
    }

    /**
     * Each call starts a new thread and returns at once. The whole body sits inside a catch of
     * Throwable, so any failure only prints a stack trace and the caller never sees it.
     */
    public static void fetchRemoteConfig() {
        new Thread(new Runnable() {
            public boolean isFirstRun = true;

            @Override
            public void run() {
                try {
                    ObjectMap extraParams = new ObjectMap();
                    Map baseParams = baseParams();
                    // Debugger's extra parameters go in after the base set, so they win on
                    // duplicate keys.
                    baseParams.putAll(Debugger.getExtraParams());
                    for (Map.Entry entry : (Iterable<Map.Entry>) baseParams.entrySet()) {
                        // Entries with a null key are skipped; keys and values are cast to String,
                        // and a non-String throws, which ends the run through the outer catch.
                        if (entry != null && entry.getKey() != null) {
                            extraParams.put((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                    String encodedParams = encodeParams(extraParams);
                    SaveManager.SaveSlot saveSlot = SaveManager.getCurrentSlot();
                    // When saves are not yet initialized, bundleName and initialize=true are
                    // appended after the encoded pairs, using the current slot's name.
                    if (!SaveManager.isInitialized()) {
                        saveSlot = SaveManager.getCurrentSlot();
                        encodedParams += "&bundleName=" + saveSlot.name;
                        encodedParams += "&initialize=true";
                    }
                    // The encoded parameters and 15000 go to AppStateChecker.request; a null
                    // result keeps whatever ContextHolder.config held before.
                    String response = new AppStateChecker().request(
                            "https://backend.example/BackendManager/BackendManager.php",
                            encodedParams, 15000);
                    if (response != null) {
                        ContextHolder.config = new JSONObject(response);
                    }
                    try {
                        // Only a true isTestDevice changes state; false or a missing key leaves an
                        // earlier true in place.
                        if (ContextHolder.config.has("isTestDevice")) {
                            if (ContextHolder.config.getBoolean("isTestDevice")) {
                                ContextHolder.testDevice = true;
                                Debugger.device.setTestDevice(ContextHolder.testDevice);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Remote config is fetched and activated whatever the response was, and a
                    // failure here is printed without stopping the later steps.
                    try {
                        RemoteConfigManager.fetch();
                        RemoteConfigManager.activate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A failure while applying remote_asset is rethrown and lands in the outer
                    // catch, so dynamic config parsing and the response log are skipped for that
                    // run.
                    if (ContextHolder.config.has("remote_asset")) {
                        try {
                            JSONObject remoteAsset = ContextHolder.config.getJSONObject("remote_asset");
                            SaveManager.applyRemoteAssets(saveSlot.id, remoteAsset, false);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                    try {
                        // The list is replaced with an empty one before parsing. Only Error is
                        // caught here; an Exception goes to the outer catch and skips the log
                        // line.
                        ContextHolder.dynamicConfigs = new ArrayList();
                        DynamicConfigManager.parse(ContextHolder.config);
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                    // Logs the raw body, which reads "Response null" when the request returned
                    // nothing.
                    RemoteLogger.log("Response " + response);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both files are resolved from the part of Gdx.files.getLocalStoragePath() before its last File.separator +
     * "assets". For example, "/x/assets" gives "/x/AndroidManifest.xml". If "assets" is absent,
     * substring throws, the exception is printed, and appInfo stays as it was.
     */
    public static void readManifest() {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Turns on the parser's secure processing limits before the builder is created, so the
            // setting applies to this parse.
            documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0,
                    Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml"));
            // Merges adjacent text nodes so the attribute and text reads below see one normalized
            // tree.
            document.getDocumentElement().normalize();
            // appInfo is replaced only once the manifest has parsed. If strings.xml then fails,
            // the new appInfo keeps version and package but appName stays null. getAttribute
            // returns "" for a missing attribute.
            appInfo = new AppInfo();
            appInfo.versionCode = document.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = document.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = document.getDocumentElement().getAttribute("package");
            File stringsFile = new File(Gdx.files.getLocalStoragePath().substring(0,
                    Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res"
                    + File.separator + "values" + File.separator + "strings.xml");
            try (BufferedReader reader = new BufferedReader(new FileReader(stringsFile))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    // Takes the text between the last `">` and the last `</`; for example,
                    // `<string name="app_name">Demo</string>` gives "Demo". Each matching line
                    // overwrites the one before, so the last match wins. A matching line without
                    // those markers makes substring throw into the outer catch.
                    if (line.contains("app_name")) {
                        appInfo.appName = line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plain holder for the manifest values. Its string fields stay null until readManifest assigns
     * them.
     */
    public static class AppInfo {
        public final boolean ready;
        public String appName;
        public String versionName;
        public String versionCode;
        public String packageName;

        public AppInfo() {
            ready = true;
        }
    }
}
