/*
 * Main shell activity that wires the external payment handlers into ExternalProtocolManager and
 * manages screen brightness. The handlers are added in onCreate, reset on resume, drained on pause
 * and removed in onDestroy. onResume reads the system brightness mode, switches automatic mode to
 * manual on listed models while the activity is in front, and onPause writes the original mode
 * back. setBrightness scales a value into the brightness field and posts a BrightnessUpdater to
 * apply it. Picker and camera results are turned into file paths for SystemUtils.a, and
 * serviceBound and serviceMessenger are shared with DrarinoServiceConnection.
 */
package com.drarino.mobile;

import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.provider.Settings;

import com.opera.BaseOpera;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.shell.SystemUtils;
import com.drarino.alipay.AlipayProtocolHandler;
import com.drarino.appupload.AppInfoUploader;
import com.drarino.installer.ExternalProtocolManager;
import com.drarino.unionpay.UnionpayProtocolHandler;

import java.util.Arrays;

public class DrarinoActivity extends BaseOpera {

    /**
     * Whether the auto-brightness is enabled or not.
     */
    private boolean autoBrightness = false;
    /**
     * A negative value means the system brightness is followed. Otherwise it holds the value
     * scaled by setBrightness, which is 12 to 255 for inputs 0 to 255, and BrightnessUpdater reads
     * it.
     */
    int brightness = -1;

    /**
     * Created and scheduled in onCreate, then paused and dropped in onPause, so it is recreated
     * only when the activity is created again.
     */
    private AppInfoUploader appInfoUploader = null;

    /**
     * Messenger of the bound service.
     */
    Messenger serviceMessenger = null;
    /**
     * Set and cleared by DrarinoServiceConnection callbacks, and also cleared by onDestroy after
     * unbinding.
     */
    boolean serviceBound;

    /** Connection to the bound service. */
    private ServiceConnection serviceConnection = new DrarinoServiceConnection(
	    this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExternalProtocolManager.getInstance().addHandler(
                UnionpayProtocolHandler.getInstance());
        ExternalProtocolManager.getInstance().addHandler(
                AlipayProtocolHandler.getInstance());

        LogCategory.DEFAULT.log(LogLevel.DEBUG, "startUploadAppInfo");
        appInfoUploader = new AppInfoUploader();
        if (appInfoUploader != null) {
            appInfoUploader.scheduleUpload();
        }
    }

    @Override
    public void onResume() {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "DrarinoActivity: onResume");
        
        ExternalProtocolManager.getInstance().resetHandlers();
        super.onResume();
        // The default is MANUAL, so a missing setting counts as not automatic.
        autoBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        // autoBrightness keeps the mode read here, so onPause can restore it after this call turns
        // automatic mode off on the listed models.
        if (autoBrightness) {
            applyBrightnessMode(false);
        }

        /* Re-apply the stored brightness, already on the window scale, on every resume. */
        runOnUiThread(new BrightnessUpdater(this));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "DrarinoActivity: onNewIntent");
        
        /* Skip the default handling while a Unionpay payment is in progress. */
        if (!UnionpayProtocolHandler.getInstance().isReceiverRegistered()) {
            super.onNewIntent(intent);
        } else {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "DrarinoActivity: onNewIntent, Unionpay isPaying");
        }
    }

    @Override
    protected void onPause() {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "DrarinoActivity: onPause");
        
        // Writes back the mode captured in the last onResume. On unlisted models this does
        // nothing.
        applyBrightnessMode(autoBrightness);	
        ExternalProtocolManager.getInstance().drainHandlers();
        super.onPause();
        
        if (appInfoUploader != null) {
            appInfoUploader.pause();
            appInfoUploader = null;
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCategory.DEFAULT.log(
				LogLevel.DEBUG,
				"onActivityResult: requestCode=" + requestCode
						+ ", resultCode=" + resultCode);

		String filePath = null;
		// For this request code, the returned URI is turned into a file path. A content URI is
		// queried for its DATA column, and a file URI's path has any leading scheme prefix
		// removed.
		if (requestCode == 140626) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				if (uri != null) {
					String scheme = uri.getScheme();
					if ("content".equalsIgnoreCase(scheme)) {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri,
								projection, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(projection[0]);
							// If the provider has no DATA column, filePath stays null.
							if (columnIndex != -1) {
								filePath = cursor.getString(columnIndex);
							}
							cursor.close();
						}
					} else if ("file".equalsIgnoreCase(scheme)) {
						filePath = uri.getPath();
						if (filePath.startsWith("file://")) {
							filePath = filePath.substring(7);
						} else if (filePath.startsWith("file:")) {
							filePath = filePath.substring(5);
						}
					}
				}
			}
			// The result is also passed on cancel or an unresolved URI, with a null path.
			SystemUtils.a(requestCode, resultCode, filePath);
		} else if (requestCode == 140627) {
			// The camera path is read from SystemUtils.capturedImagePath only on RESULT_OK. On any
			// other result, null is passed.
			if (resultCode == RESULT_OK) {
				filePath = SystemUtils.capturedImagePath;
			}
			SystemUtils.a(requestCode, resultCode, filePath);
		}

		// super runs for every request code, including the two handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onDestroy() {
	    ExternalProtocolManager.getInstance().removeHandler(
                UnionpayProtocolHandler.getInstance());
        ExternalProtocolManager.getInstance().removeHandler(
                AlipayProtocolHandler.getInstance());
        // The flag is kept by DrarinoServiceConnection. Clearing it prevents a second unbind.
        if (serviceBound)
	{
	    unbindService(serviceConnection);
	    serviceBound = false;
	}
	super.onDestroy();
    }

    /**
     * Enable/disable the auto-brightness mode on the listed phone models.
     * 
     * @param toOn
     *            Whether trying to enable the auto-brightness mode or not.
     */
    private void applyBrightnessMode(boolean toOn) {
	// Build.MODEL must match one of these strings exactly. Any other model keeps its brightness
	// mode untouched.
	if (Arrays.asList("HTC Legend", "HTC ChaCha G16", "HTC ChaCha A810e",
		"HTC Desire", "lepad_001n", "HTC Incredible S").contains(
		Build.MODEL)) {
	    Settings.System.putInt(getContentResolver(),
		    Settings.System.SCREEN_BRIGHTNESS_MODE, toOn ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
			    : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
    }

	public final void setBrightness(int brightness) {
        // Integer scaling maps 0..255 to 12..255. For example, 0 gives 12, 128 gives 12 +
        // 31104/255 = 133, and 255 gives 255. Negative values are stored unchanged and mean follow
        // the system.
        this.brightness = (brightness >= 0 ? (12 + brightness * 243 / 255) : brightness);
		// runOnUiThread runs the updater at once on the UI thread, or posts it there from another
		// thread.
		runOnUiThread(new BrightnessUpdater(this));
	}
}
