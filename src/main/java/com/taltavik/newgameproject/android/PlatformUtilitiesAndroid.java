/*
 * Implements the PlatformUtilities interface on Android, mostly by routing game requests to the
 * AndroidLauncher activity, system services and the UI thread. The constructor reads total RAM
 * once and creates a single-thread executor that requestRedraw uses. initialize loads a table of
 * audio durations from a CSV asset before telling the launcher the platform is ready. Text input
 * comes from an AlertDialog whose result returns through GameGDX.instance. The spinner methods
 * place and toggle launcher.progressBar using the layout params that ProgressSpiner creates. Most
 * methods log exceptions and fall back to a default instead of throwing.
 */
package com.taltavik.newgameproject.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import app.storage.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlatformUtilitiesAndroid implements PlatformUtilities{
	public AndroidLauncher launcher;
	/**
	 * Reset by showTextInputDialog and filled only when Ok is pressed, so a poller sees
	 * inputEntered false until then.
	 */
	public String inputText="";
	public boolean inputEntered = false;
	
	public PlatformUtilitiesAndroid(final AndroidLauncher pLauncher) {
		this.launcher = pLauncher;
		// Read once here; getTotalMemoryGb returns this cached value rather than querying again.
		totalMemoryGb = readTotalMemoryGb();
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void resetAndRestart() {
		// Set before restartApp because that call ends the process and nothing after it runs.
		Storage.restartPending = true;
		restartApp();
	}
	
	/**
	 * Starts a fresh launcher activity in a new task and closes every activity of the current
	 * task. Exit status 0 must come last, since no code runs after it.
	 */
	public void restartApp() {
		Intent i = new Intent(launcher, AndroidLauncher.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launcher.startActivity(i);
		launcher.finishAffinity();
		Runtime.getRuntime().exit(0);
	}

	@Override
	public byte[] decodeBase64(String imageAsString) {
		return Base64.decode(imageAsString, Base64.NO_WRAP);
	}

	@Override
	public void clearPreferences() {
	    // commit writes synchronously, so the preferences are cleared on disk before this returns.
	    Utility.getPreferences().edit().clear().commit();
	}

	@Override
	public void initialize() {
		try {
			// loadAudioDurations handles its own exceptions, so onPlatformInitialized is still
			// reached when the CSV cannot be read.
			loadAudioDurations(launcher);
			launcher.onPlatformInitialized();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	public void openStorePage() {
		try {
			// The outer runnable posts a second one; called on the UI thread, runOnUiThread runs
			// it at once, so the store URL opens on the UI thread.
			launcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					launcher.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try
							{
								String url = "market://details?id=" + launcher.getApplicationContext().getPackageName();
								Utility.openUrl(url);
							}
							catch (Exception e) {e.printStackTrace();}
						}
					});
				}
			});
		}catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public float getTotalMemoryGb() {
		return totalMemoryGb;
	}

	@Override
	public void hideProgressSpinner() {
		try {
			launcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Hides and detaches the bar; showProgressSpinner adds it back because its
						// parent is then null.
						launcher.progressBar.setVisibility(View.INVISIBLE);
						launcher.layout.removeView(launcher.progressBar);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public String getAppName() {
		try {
		    // labelRes is 0 when the label is a literal string; getString then throws, and the
		    // method returns "".
		    int stringId = launcher.getApplicationInfo().labelRes;
		    return launcher.getString(stringId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void sendInputToProcess(Object processObj, String inputStr) {
		Debug.log("sendInputToProcess currently not supported on Android");
	}

	@Override
	public boolean listPngFiles(String path, ArrayList filesList, boolean recursiveCall) {
		// Fills filesList by walking the whole tree under path through addPngFiles; the return
		// value is false in every case.
		FileHandle fileHandle = AssetsBundleManager.getFileHandle(path);
		addPngFiles(fileHandle, filesList);
		return false;
	}

	@Override
	public String getDeviceModel() {
		return Build.MODEL;
	}

	@Override
	public String getVersionCode() {
		// Stays -1 if the package lookup fails, giving the string "-1".
		int version = -1;
		try {
			PackageInfo pInfo = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0);
			version = pInfo.versionCode;
		}
		catch (Exception e) {}

		return ""+version;
	}

	@Override
	public Object runExternalProcess(String process) {
		Debug.log("runExternalProcess currently not supported on Android");
		return null;
	}

	@Override
	public void setView(Object view) {
		// Must be called before requestRedraw's task runs, since that task reads gameView.
		gameView = (View)view;
	}

	@Override
	public Array getArray()
	{
		try {
			return launcher.getArray();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void showTextInputDialog(final int requestId, final String message) {
		// Cleared before the dialog appears so no earlier answer is mistaken for this request's.
		inputEntered = false;
		inputText = null;
		try {
			launcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
	            AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
	            builder.setTitle("");
	            builder.setMessage(message);

	            // Set up the input
	            final EditText input = new EditText(launcher);
	            // Limits typed input to 8 characters.
	            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
	    		builder.setView(input);
	            // Not cancelable, so the dialog can close only through Ok.
	            builder.setCancelable(false);
	            // Set up the buttons
	            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    inputText = input.getText().toString();
	                    inputEntered = true;
	                	// Empty or whitespace-only input is reported as null. For example, "  "
	                	// gives null, while " ab " is passed on untrimmed.
	                	if(inputText != null && inputText.trim().equals(""))
	            			GameGDX.instance.onTextInputResult(requestId, null);
	            		else
	    					GameGDX.instance.onTextInputResult(requestId, inputText);
	                }
	            });

	            // Showing a dialog on a finishing activity can throw, so the request is dropped
	            // then.
	            if(!launcher.isFinishing())
            		builder.show();
				}
			});
		}catch (Exception e) {e.printStackTrace();}
	}

	public View gameView;

	/**
	 * Counts calls to requestRedraw and is reset to 0 at 2.
	 */
	public int frameCounter = 0;
	/**
	 * The last submitted invalidate task, checked so only one is queued at a time.
	 */
	public Future invalidateFuture;
	public ExecutorService executor;

	@Override
	public void requestRedraw() {
		// only redraw on every second call
		frameCounter++;
		// Trace: the first call raises the counter to 1 and returns; the second raises it to 2,
		// resets it to 0 and goes on. The result is one redraw per two calls.
		if(frameCounter!=2)return;
		frameCounter = 0;

		// skip while the previous redraw request is still pending
		if(invalidateFuture != null && !invalidateFuture.isDone() && !invalidateFuture.isCancelled())
		{
			return;
		}
		
		try {
			this.invalidateFuture = executor.submit(new Runnable() {
				@Override
				public void run() {
					// postInvalidate is the View call meant for non-UI threads; it schedules the
					// redraw on the UI thread.
					getView(PlatformUtilitiesAndroid.this).postInvalidate();
				}
			});
		}catch (Exception e) {
			// Clearing the future after a rejected submit lets the next eligible call try again.
			invalidateFuture = null;
		}
	}
	public static View getView(PlatformUtilitiesAndroid platformUtilities) { return platformUtilities.gameView; }

	@Override
	public void setExtensionsEnabled(final boolean isToEnable) {
		if (isToEnable == false)
		{
			ExtensionManager.disable();
		}
		else
		{
			ExtensionManager.enable();
		}
	}

	@Override
	public void onKill() {
	}

	@Override
	public boolean isNetworkConnected() {
		try {
			ConnectivityManager connMgr = (ConnectivityManager)launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo is null when no network is active, which gives false here.
			boolean isConnected = networkInfo != null && networkInfo.isConnected();
			return isConnected;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void showProgressSpinner(final int i, final int j) {
		try {
			launcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A spinner already on screen keeps its position; new coordinates are ignored
					// until it is hidden.
					if(launcher.progressBar.isShown()) return;
					try{
						// convert game coordinates to screen pixels and center the spinner there
						ProgressSpiner.layoutParams.leftMargin = i*Utility.getScreenWidth()/GameManager.screenWidth - launcher.progressBar.getWidth()/2;
						ProgressSpiner.layoutParams.topMargin = j*Utility.getScreenHeight()/GameManager.screenHeight - launcher.progressBar.getHeight()/2;
						launcher.progressBar.setVisibility(View.VISIBLE);
						// Adds the bar only when it is detached, since a view can have only one
						// parent.
						if(launcher.progressBar.getParent() == null) {
							launcher.layout.addView(launcher.progressBar, ProgressSpiner.layoutParams);
						}
					}
					catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public int getSoundLength(String str) {
		try {
			// Non-debug builds answer from the preloaded table; debug builds read the asset's
			// metadata directly.
			if(!com.taltavik.debug.Debug.debugMode) {
				// Normalizes the key to match the CSV paths, so "\sfx\hit.ogg" becomes
				// "sfx/hit.ogg". A missing key makes the Integer unboxing throw, and the outer
				// catch returns -1.
				str = str.replace('\\', '/');
				if(str.startsWith("/"))str = str.substring(1);
				if(str.endsWith("/"))str = str.substring(0,str.length()-1);
				return (Integer) audioDurations.get(str);
			}
			
			if(str.startsWith("/"))str = str.substring(1);
			
			// paths without an extension are treated as ogg files
	    	if(!str.contains("."))
	    		str+=".ogg";
	    	str=str.replace("\\", "/");
			Debug.log("Loading sound length: "+str);
			// openFd works only for assets stored uncompressed; otherwise it throws and the result
			// is -1.
			AssetFileDescriptor fd = launcher.getAssets().openFd(str);

			long offset = fd.getStartOffset();
			long length = fd.getLength();

			MediaMetadataRetriever m = new MediaMetadataRetriever();
			try {
				m.setDataSource(fd.getFileDescriptor(), offset, length);
				// The metadata duration is a millisecond count in string form.
				return Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			}catch (Exception e) {
				return -1;
			} finally {
				// Both the retriever and the descriptor are released on every path, including the
				// early return.
				try { m.release(); } catch (Exception e) {}
				try { fd.close(); } catch (Exception e) {}
			}
		}
		catch (Exception e) {}
		return -1;
	}

	public void addPngFiles(FileHandle path, ArrayList fileList)
	{
		for(FileHandle f : path.list())
		{
			// Recurses into subdirectories, so PNGs at any depth are added.
			if(f.isDirectory())
				addPngFiles(f, fileList);
			else if(f.extension().contains("png"))
			{
				fileList.add(f);
			}
		}
	} 
	
	public float bytesToGb(long mem) {
		// For example, 4294967296 bytes divided by 1024 three times gives 4.0.
		return mem/1024f/1024f/1024f;
	}

	public float totalMemoryGb;

	public final float readTotalMemoryGb()
	{
        ActivityManager actManager = (ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
		float mem = bytesToGb(memInfo.totalMem);
        return mem;
	}
	
	public DictionaryKeyValue audioDurations = new DictionaryKeyValue();
	public final void loadAudioDurations(final Context context)
	{
		if(!com.taltavik.debug.Debug.debugMode) {
			try {
				// Each line is split on ';'. A line lacking a duration field or holding a
				// non-numeric one throws, which ends the load with only the entries read so far.
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));

				// each line is "path;duration"
				String mLine;
				while ((mLine = reader.readLine()) != null) {
					// Blank lines, including a trailing one, are skipped so they don't break
					// parsing.
					if (mLine.trim().equals("")) continue; 
					String[] parts = mLine.split(";");
					audioDurations.put(parts[0], Integer.parseInt(parts[1]));
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public Vector3 tempVector = new Vector3();
}
