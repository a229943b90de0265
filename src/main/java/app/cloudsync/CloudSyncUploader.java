/*
 * Uploads app sync data to the cloud endpoint as a multipart POST and keeps a WorkManager job
 * queued as a fallback. performUploadTask hands each check to a single-thread executor, which
 * calls triggerUploadCheck and then scheduleUploadIfDue. That method cancels every pending job
 * tagged CLOUD_SYNC_WORKER and compares the time since the last upload with a threshold. If the
 * threshold has not passed, it queues only a delayed job; otherwise it queues a backup job and
 * runs performUploadTaskActual at once. The static state (executor, lastUploadTime,
 * nextUploadTime) is shared by all callers, and initUploadState must run before lastUploadTime is
 * meaningful; performUploadTask does this lazily.
 */
package app.cloudsync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.storage.Connectivity;
import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.cloudsync2.CloudSyncWorker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.collections.HashMapWrapper;
import util.AppStateChecker;
import app.work.WorkManagerHelper;

public class CloudSyncUploader {
    /**
     * Extra seconds added to every worker delay scheduled by scheduleUploadIfDue, on top of any
     * remaining threshold time.
     */
    static public int minDelaySeconds = 30;
    /**
     * Minimum seconds between immediate uploads; a check arriving sooner only gets a delayed
     * worker.
     */
    static public long uploadThresholdSeconds = 20;
    static public int connectTimeoutMs = 30 * 1000;
    static public int readTimeoutMs = 30 * 1000;
    /**
     * Single thread, so queued upload checks run one at a time, in submission order.
     */
    static public ExecutorService executor;
    /**
     * Wall-clock milliseconds of the last upload attempt, persisted in prefs; -1 when nothing was
     * stored, which makes the next check upload immediately.
     */
    public static long lastUploadTime;
    /**
     * -1 when no deferred upload is pending, otherwise the wall-clock millisecond at which the
     * threshold wait ends.
     */
    public static long nextUploadTime;

    public static void triggerUploadCheck() {
        scheduleUploadIfDue();
    }

    /**
     * Sends at most one file, the first in the list, followed by each name=value pair from
     * postparam as its own form part, using the fixed boundary "*****". Returns the response body
     * with its line breaks removed, read from the error stream for status 400 and above, or null
     * if any exception occurs.
     */
    public static String postMultipart(String url, String postparam, ArrayList<File> files) {
        AppUtils.log("(uploading..)(" + url + ", " + files + ")", CloudSyncUploader.class);
        HttpURLConnection conn = null;
        try {

            long startTime = System.currentTimeMillis();
            URL url_ = new URL(url);
            // The scheme test is a plain substring check; both branches yield an
            // HttpURLConnection, so the code below is shared.
            if (url.contains("https://"))
                conn = (HttpsURLConnection) url_.openConnection();
            else
                conn = (HttpURLConnection) url_.openConnection();
            AppUtils.log("(uploading..connection successful)" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);

            startTime = System.currentTimeMillis();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            conn.setRequestProperty("enctype", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            OutputStream os = conn.getOutputStream();

            AppUtils.log(":(uploading..getOutPutStream()):" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);
            startTime = System.currentTimeMillis();
            DataOutputStream dos = new DataOutputStream(os);
            AppUtils.log(":(uploading..genDataOutputStream()):" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);

            startTime = System.currentTimeMillis();
            if (files.size() > 0) {
                File uploadFile = files.get(0);
                FileInputStream fis = new FileInputStream(uploadFile);
                long totalWrite = 0;
                try {
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadFile.getName() + "\"\r\n");
                dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                dos.writeBytes("\r\n");
                // Chunk size follows fis.available(), capped at 512 KiB; the buffer is sized once
                // from the first value, and later values only shrink as the file is read.
                int maxBufferSize = Math.min(fis.available(), 512 * 1024);

                byte[] buffer = new byte[maxBufferSize];
                int len = fis.read(buffer, 0, maxBufferSize);
                // The loop ends when read returns 0, which happens once available() reports
                // nothing left. For example, a 1.2 MiB file is sent as 512 KiB, 512 KiB and about
                // 205 KiB, and then a zero-length read stops the loop. An empty file writes only
                // the part headers.
                while (len > 0) {
                    totalWrite += len;
                    dos.write(buffer, 0, len);
                    maxBufferSize = Math.min(fis.available(), 512 * 1024);
                    len = fis.read(buffer, 0, maxBufferSize);
                }
                dos.writeBytes("\r\n");
                } finally {
                    // Closes the file even if a write to the connection fails, before the outer
                    // catch turns the failure into a null result.
                    fis.close();
                }
                AppUtils.log(":(uploading..bytes written)" + totalWrite + " Bytes : " + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);
            }

            startTime = System.currentTimeMillis();
            String params[] = postparam.split("&");
            AppUtils.log(":(uploading..post param split):" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);
            startTime = System.currentTimeMillis();

            for (int i = 0; i < params.length; i++) {
                // Pairs are taken by splitting on "&" and "="; tokens without "=" or with nothing
                // after it (split leaves one element) are dropped.
                if (params[i].contains("=") == false) continue;
                String pair[] = params[i].split("=");
                if (pair.length < 2) continue;
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + pair[0] + "\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(pair[1]);
                dos.writeBytes("\r\n");
            }
            // The closing boundary must come after every part, so the server can find the end of
            // the form.
            dos.writeBytes("--" + "*****" + "--" + "\r\n");
            dos.flush();
            dos.close();
            AppUtils.log("<<Cloud Sync Upload :(uploading..Post written)" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);
            startTime = System.currentTimeMillis();
            conn.connect();

            BufferedReader reader = null;
            // Get the server response
            if (conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }
            reader.close();
            String serverResp = sb.toString();
            AppUtils.log("Server response:" + serverResp, CloudSyncUploader.class);
            AppUtils.log("Cloud Sync Upload :(Response Received..)" + (System.currentTimeMillis() - startTime), CloudSyncUploader.class);
            return serverResp;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both the success and the failure path; a failure to disconnect is only
            // printed and does not change the return value.
            if (conn != null)
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Creates a new executor each time it is called. A stored value that is not a number makes
     * parseLong throw, which performUploadTask's outer catch swallows.
     */
    public static void initUploadState() {
        executor = Executors.newSingleThreadExecutor();
        nextUploadTime = -1;
        lastUploadTime = Long.parseLong(Connectivity.readPref("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "-1"));
    }

    static public void markUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        // Stored as a decimal string so that initUploadState can parse it back with
        // Long.parseLong.
        Connectivity.writePref("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "" + lastUploadTime);
    }

    /**
     * Entry point that does not block: the check runs on the executor thread, not the caller's.
     */
    public static void performUploadTask() {
        try {
            AppUtils.log("performUploadTask on pause", CloudSyncUploader.class);
            if (executor == null) {
                initUploadState();
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While AppStateChecker reports busy, the check is skipped entirely and
                        // nothing is scheduled for it.
                        if (!AppStateChecker.isBusy()) {
                            triggerUploadCheck();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses the identity parameters by priority: a positive table id first, then a sign-in
     * request, then stored provider strings. It may add a data file, records the attempt time,
     * posts, and returns the server text or null.
     */
    public static String performUploadTaskActual(SendPrefsInfo info) {
        long start = System.currentTimeMillis();
        AppUtils.log("(performUploadTaskActual) start", CloudSyncUploader.class);
        boolean doScreenShot = true;
        HashMapWrapper postParam = Connectivity.createPostParams(true);

        if (info.realUserDataTableId > 0) {
            postParam.put("cloudSyncTableID", info.realUserDataTableId);
            postParam.put("cloudSyncTableType", info.environment);
        } else if (info.isSignIn) {
            // login request
            if (info.amazonData != null) {
                postParam.put("amazonInfo", info.amazonData.toString());
                AppUtils.log("postParam added amazonInfo=" + info.amazonData.toString(), CloudSyncManager.class);
            } else if (info.googleData != null) {
                postParam.put("googleInfo", info.googleData.toString());
                AppUtils.log("postParam added googleInfo=" + info.googleData.toString(), CloudSyncManager.class);
            } else if (info.facebookData != null) {
                postParam.put("facebookInfo", info.facebookData.toString());
                AppUtils.log("postParam added facebookInfo=" + info.facebookData.toString(), CloudSyncManager.class);
            }
            postParam.put("isNewLogin", true);
            AppUtils.log("isNewLogin=true", CloudSyncManager.class);
        } else {
            // "---" is the default meaning no stored value. For stored logins the order is
            // reversed: facebook, then google, then amazon.
            String facebookStorageStr = Connectivity.readPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleStorageStr = Connectivity.readPref("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonStorageStr = Connectivity.readPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            // adding active User info
            if (!facebookStorageStr.equalsIgnoreCase("---")) {
                postParam.put("facebookInfo", facebookStorageStr);
                AppUtils.log("postParam added facebookInfo=" + facebookStorageStr, CloudSyncManager.class);
            } else if (!googleStorageStr.equalsIgnoreCase("---")) {
                postParam.put("googleInfo", googleStorageStr);
                AppUtils.log("postParam added googleInfo=" + googleStorageStr, CloudSyncManager.class);
            } else if (!amazonStorageStr.equalsIgnoreCase("---")) {
                postParam.put("amazonInfo", amazonStorageStr);
                AppUtils.log("postParam added amazonInfo=" + amazonStorageStr, CloudSyncManager.class);
            }

            if (info.isSignOut) {
                // if sign out request
                postParam.put("signOut", "true");
                AppUtils.log("postParam added signOut=true", CloudSyncManager.class);
            }
        }

        if (info.selectedData != null) {
            // selected data source
            postParam.put("selectedData", info.selectedData);
            AppUtils.log("postParam added selectedData=" + info.selectedData, CloudSyncManager.class);
            // "cloud" means the data source is the server, so no file is prepared and the POST
            // carries form fields only.
            if (info.selectedData.equals("cloud")) {
                // we already have data on server
                doScreenShot = false;
            }
        }

        ArrayList<File> files = new ArrayList<>();
        Context context = ((Context) ContextHolder.context);
        if (doScreenShot) {
            AdditiveObjectManager.prepareUpload(info);
            File file = AppUtils.createUploadFile(context);
            if (file != null) files.add(file);
            else {
                WorkManagerHelper.cancelAllByTag("CLOUD_SYNC_WORKER");
                return null;
            }
        }

        long startTimer = System.currentTimeMillis();
        // Marked before the POST, so a failed request still counts toward the threshold for the
        // next check.
        markUploadTime();
        AppUtils.log("(markUploadTime()) " + (System.currentTimeMillis() - startTimer), CloudSyncUploader.class);

        // post param whole result
        startTimer = System.currentTimeMillis();
        String post = Connectivity.toPostString(postParam);

        try {
            String result = postMultipart(AppUtils.cloudSyncUrl, post, files);
            // Only a non-null response, error statuses included, cancels the backup worker; a null
            // result leaves any queued worker in place to retry.
            if (result != null) {
                try {
                    WorkManagerHelper.cancelAllByTag("CLOUD_SYNC_WORKER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppUtils.log("<<perform uploadTaskActual (Done):" + (System.currentTimeMillis() - start), CloudSyncUploader.class);
            return result;
        } catch (Error er) {
            AppUtils.log("<<ERROR perform uploadTaskActual:" + (System.currentTimeMillis() - start), CloudSyncUploader.class);
            er.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the parameters a worker will post later from the stored provider strings only, in
     * facebook, google, amazon order, and marks them with sentByWorkerThread.
     */
    public static void scheduleWorkerJob(String msg, int delay) {
        AppUtils.log("scheduleWorkManagerJOB: " + msg, CloudSyncUploader.class);
        HashMapWrapper postParam = Connectivity.createPostParams(false);
        String facebookStorageStr = Connectivity.readPref("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
        String googleStorageStr = Connectivity.readPref("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
        String amazonStorageStr = Connectivity.readPref("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
        // adding active User info
        if (!facebookStorageStr.equalsIgnoreCase("---")) {
            postParam.put("facebookInfo", facebookStorageStr);
            AppUtils.log("postParam added facebookInfo=" + facebookStorageStr, CloudSyncManager.class);
        } else if (!googleStorageStr.equalsIgnoreCase("---")) {
            postParam.put("googleInfo", googleStorageStr);
            AppUtils.log("postParam added googleInfo=" + googleStorageStr, CloudSyncManager.class);
        } else if (!amazonStorageStr.equalsIgnoreCase("---")) {
            postParam.put("amazonInfo", amazonStorageStr);
            AppUtils.log("postParam added amazonInfo=" + amazonStorageStr, CloudSyncManager.class);
        }
        postParam.put("sentByWorkerThread", true);

        String post = Connectivity.toPostString(postParam);
        enqueueWorkRequest(delay, AppUtils.cloudSyncUrl, post);
    }

    /**
     * The job waits for a connected network and for delay seconds, then runs CloudSyncWorker with
     * "url" and "requestParams" as input. The CLOUD_SYNC_WORKER tag is what cancelAllByTag uses to
     * remove it.
     */
    static public void enqueueWorkRequest(int delay, String url, String post) {
        try {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest.Builder oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CloudSyncWorker.class);
            Data data = new Data.Builder().putString("url", url)
                    .putString("requestParams", post).build();
            oneTimeWorkRequest.setInputData(data);
            oneTimeWorkRequest.addTag("CLOUD_SYNC_WORKER");
            WorkRequest workRequest = oneTimeWorkRequest.setConstraints(constraints).setInitialDelay(delay, TimeUnit.SECONDS).build();

            WorkManager.getInstance(((Context) ContextHolder.context)).enqueue(workRequest);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Cancelling first keeps at most one pending tagged worker from this path, because each call
     * replaces the previous one.
     */
    public static void scheduleUploadIfDue() {
        WorkManagerHelper.cancelAllByTag("CLOUD_SYNC_WORKER");
        // seconds since the last upload; a negative value (clock moved back) counts as the full threshold
        long delta = TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - lastUploadTime));
        if (delta < 0) delta = uploadThresholdSeconds;

        // Example: with a threshold of 20 and the last upload 8 s ago, doit is 12, nextUploadTime
        // is now plus 12 s, and the worker is delayed 42 s. If lastUploadTime is -1, delta is
        // huge, doit is negative, and the upload runs now.
        long doit = uploadThresholdSeconds - delta;
        if (doit > 0) {
            nextUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(doit);

            String msg = "Scheduling Worker Since post restricted by threshold: " + (minDelaySeconds + doit) + " sec";
            scheduleWorkerJob(msg, (int) doit + minDelaySeconds);
        } else {
            nextUploadTime = -1;
            String msg = "Scheduling Reliable Worker, Threshold exceeded";
            scheduleWorkerJob(msg, minDelaySeconds);
            performUploadTaskActual(new SendPrefsInfo());
        }
    }
}
