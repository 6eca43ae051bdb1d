/*
 * Collects device, network and build details for an Android app and returns most of them as
 * strings. initialize must run first with a non-null Context: it stores the context and, on its
 * first such call only, fetches the telephony, Wi-Fi and connectivity services into static fields
 * that most getters then use without null checks. The user id, CID and campaign are computed once
 * per process and cached in static fields. The user id is also saved with a checksum in the
 * default shared preferences, so a later process reuses it. Asset property reading, MD5 and the
 * checksum are helpers shared by those getters.
 */
package com.opera.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogLevel;
import com.opera.common.logging.LogCategory;
import com.opera.deviceinfo.internal.ScreenOrientation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;

public final class DeviceInfoUtils
{

	private static Context context = null;

	private static TelephonyManager telephonyManager = null;
	private static WifiManager wifiManager = null;

	/**
	 * Returns true only when all three services were obtained. The context is replaced on every
	 * non-null call, but the services are looked up only once, so later calls keep whatever the
	 * first lookup returned, including null.
	 */
	public static boolean initialize(Context mContext)
	{
		if (mContext == null)
			return false;
		context = mContext;

		if (!initialized)
		{
			initialized = true;
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		if (telephonyManager == null || wifiManager == null || (connectivityManager == null))
		{
			return false;
		}
		return true;
	}

	/**
	 * Set by the first call to initialize with a non-null context and never reset.
	 */
	private static boolean initialized = false;
	private static ConnectivityManager connectivityManager;

	// CPU description: the first line of /proc/cpuinfo without its first two words
	public static String getCpuInfo()
	{
		String result = "";
		try
		{

			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/cpuinfo"), 8 * 1024);
			String line = reader.readLine();
			// Tokens are split on runs of whitespace and the first two are dropped; for example
			// "Processor : ARMv7 Processor rev 1" gives "ARMv7 Processor rev 1".
			String[] parts = line.split("\\s+");
			for (int i = 2; i < parts.length; i++)
				result += parts[i] + " ";

			reader.close();

		} catch (IOException ex)
		{
		}

		// The trim removes the space appended after the last token. After an IOException, whatever
		// was collected so far is returned, possibly "".
		return result.trim();
	}

	public static String getPlatform()
	{
		return "Android_" + Build.VERSION.RELEASE;
	}

	public static String getKeyboardType()
	{
		String kbType = "KEYBOARD_NOKEYS";

		// Needs initialize for the context. Any value other than 12-key or QWERTY, including
		// undefined, is reported as no keys.
		switch (context.getResources().getConfiguration().keyboard)
		{
		case Configuration.KEYBOARD_12KEY:
			kbType = "KEYBOARD_12KEY";
			break;
		case Configuration.KEYBOARD_QWERTY:
			kbType = "KEYBOARD_QWERTY";
			break;
		default:
			kbType = "KEYBOARD_NOKEYS";
		}
		return kbType;
	}

	private static String userId = null;

	/***
	 * User Id: MD5 of the Wi-Fi MAC address, else of the SIM serial, IMEI or
	 * IMSI, else of "unknown". It is stored with a checksum in the default
	 * preferences and read back from there when the checksum matches.
	 */
	public static String getUserId()
	{
		Integer lock = 0;
		synchronized (lock)
		{
			// Cached for the process. The stored id is tried first, and readUserId returns it only
			// when its checksum matches.
			if (null == userId)
			{
				userId = readUserId();

				if (null == userId)
				{
					String id = getMacAddress();
					if (id == null)
					{
						id = telephonyManager.getSimSerialNumber();
					}
					if (id == null)
						id = telephonyManager.getDeviceId();
					if (id == null)
						id = telephonyManager.getSubscriberId();
					// The SIM, IMEI and IMSI lookups run only while the previous source returned
					// null. An empty MAC address from getMacAddress is not null, so it skips them
					// and is then hashed as "unknown".
					if (id == null || id.length() == 0)
					{
						id = "unknown";
					}
					// MD5 gives 32 lowercase hex characters. If MD5 fails, the decimal checksum of
					// the raw id becomes the id instead.
					String hashId = md5Hex(id);
					if (hashId == null)
						hashId = computeHash(id);
					userId = hashId;

					// The checksum of the id is stored beside it, so readUserId accepts the stored
					// id only when the pair matches.
					String hashStr = computeHash(userId);
					SharedPreferences mPrefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("id", userId);
					editor.putString("checkSum", hashStr);
					editor.commit();
				}
			}
			lock.notify();
		}
		return userId;
	}

	/**
	 * Returns null when either key is absent or the checksum differs. It also returns null, after
	 * logging, when a stored value is not a string or the context is missing.
	 */
	private static String readUserId()
	{
		String result = null;
		try
		{
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String id = mPrefs.getString("id", null);
			String checkSum = mPrefs.getString("checkSum", null);
			boolean valid = false;
			if (null != id && null != checkSum)
			{
				String hashStr = computeHash(id);
				valid = hashStr.equals(checkSum);
			}
			if (!valid)
			{
				result = null;
			} else
			{
				result = id;
			}
		} catch (NullPointerException e)
		{
			LogCategory.DEFAULT.log(LogLevel.ERROR, "DeviceInfoUtils::readUserID NullPointerException");
		} catch (ClassCastException ex)
		{
			LogCategory.DEFAULT.log(LogLevel.ERROR, "DeviceInfoUtils::readUserID ClassCastException");
		}
		return result;
	}

	// CID and campaign are read from a properties file in the assets folder.
	private static String propertiesFile = "oupenghd.properties";
	private static String cid = null;

	/**
	 * Read once from the asset file. A missing file, a missing key or an empty value falls back to
	 * the built-in default, which is cached, so the file is not read again.
	 */
	public static String getCid()
	{
		if (cid == null)
		{
			cid = readPropertyFromAssets(propertiesFile, "CID");
			if (cid == null || cid.equals(""))
			{
				// Default CID
				cid = "ExampleBrowser";
			}
		}
		return cid;
	}

	private static String campaign = null;

	/**
	 * Same lookup and caching as getCid, with its own key and default.
	 */
	public static String getCampaign()
	{
		if (campaign == null)
		{
			campaign = readPropertyFromAssets(propertiesFile, "OM-Campaign");
			if (campaign == null || campaign.equals(""))
			{
				// Default campaign
				campaign = "examplecampaign";
			}
		}
		return campaign;
	}

	// Cell id of a GSM cell or base station id of a CDMA cell, else 0
	public static String getCellId()
	{
		// A null location or one of another subclass leaves 0.
		CellLocation cl = telephonyManager
				.getCellLocation();

		int id = 0;

		if (cl instanceof GsmCellLocation)
		{
			id = ((GsmCellLocation) cl).getCid();
		} else if (cl instanceof CdmaCellLocation)
		{
			id = ((CdmaCellLocation) cl).getBaseStationId();
		}
		return String.valueOf(id);
	}

	// LAC of a GSM cell or network id of a CDMA cell, else 0
	public static String getLac()
	{
		// Same location handling as getCellId, so a missing location also gives "0".
		CellLocation cl = telephonyManager
				.getCellLocation();
		int lac = 0;

		if (cl instanceof GsmCellLocation)
		{
			lac = ((GsmCellLocation) cl).getLac();
		} else if (cl instanceof CdmaCellLocation)
		{
			lac = ((CdmaCellLocation) cl).getNetworkId();
		}
		return String.valueOf(lac);
	}

	/***
	 * Device model name.
	 */
	public static String getModel()
	{
		return Build.MODEL;
	}

	public static String getImei()
	{
		return telephonyManager.getDeviceId();
	}

	/**
	 * Build.SERIAL is read by reflection, so a platform without that field gives null instead of
	 * failing. Any exception is printed and also gives null.
	 */
	public static String getSerial()
	{
		try
		{
			Field field = Build.class.getDeclaredField("SERIAL");
			if (field != null)
			{
				Object value = field.get(null);
				if (value != null && value instanceof String)
				{
					return (String) value;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String getImsi()
	{
		return telephonyManager.getSubscriberId();
	}

	public static String getIpAddress()
	{
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
		{
			return Formatter.formatIpAddress(wifiInfo.getIpAddress());
		}
		return "";
	}

	/***
	 * Type name of the active network, such as Wi-Fi or mobile.
	 */
	public static String getConnectionType()
	{
		// Returns "" when there is no active network.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null)
		{
			return info.getTypeName();
		}
		return "";
	}

	/***
	 * Wi-Fi MAC Address
	 */
	public static String getMacAddress()
	{
		// Returns "" rather than null when there is no connection info; getUserId then treats the
		// id as empty.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
		{
			return wifiInfo.getMacAddress();
		}
		return "";
	}

	public static String getScreenWidth()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Needs a current activity from AppHelper. The width is that of the default display in
		// pixels.
		AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return String.valueOf(metrics.widthPixels);
	}

	public static String getScreenHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		AppHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return String.valueOf(metrics.heightPixels);
	}

	public static String getScreenRotation()
	{
		return ScreenOrientation.getOrientationName();
	}

	/***
	 * Reads the value of a "key:value" line from a file in the assets folder.
	 * Returns "" if the key or the file is missing.
	 */
	private static String readPropertyFromAssets(String fileName, String key)
	{
		InputStream in = null;
		String value = "";

		// A null or empty key returns "" without opening the file.
		if (key == null || key.length() <= 0)
			return "";

		try
		{

			in = context.getAssets().open(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String prop = "";
			while (reader.ready())
			{
				prop = reader.readLine();
				// The first line that starts with the key followed by a colon wins. Its value is
				// everything after the first colon, trimmed, so "CID: abc " gives "abc". Any
				// error, including a missing asset, leaves "".
				if (prop.startsWith(key + ":"))
				{
					value = prop.substring(prop.indexOf(':') + 1);
					break;
				}
			}
			reader.close();
		} catch (Throwable ignore)
		{
		}
		return value.trim();
	}

	// MD5 of the UTF-8 bytes as lowercase hex; null on error
	public static String md5Hex(String str)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(str.getBytes("UTF-8"));

			byte[] digBytes = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digBytes.length; i++)
			{
				// Each byte is masked to 0..255 and padded to two hex digits, so 0x0A gives "0a"
				// and the 16-byte digest always yields 32 characters.
				if (Integer.toHexString(0xFF & digBytes[i]).length() == 1)
					hexString.append("0").append(Integer.toHexString(0xFF & digBytes[i]));
				else
					hexString.append(Integer.toHexString(0xFF & digBytes[i]));
			}
			return hexString.toString();
		} catch (Exception e)
		{
			// Any exception gives null, including a null argument.
			return null;
		}
	}

	/**
	 * Checksum: the string's hashCode in the high 32 bits, OR-ed with a mixed
	 * FNV-1a hash (sign-extended), returned as a non-negative decimal.
	 */
	private static String computeHash(String str)
	{
		long r64;
		// The String hashCode fills the upper 32 bits.
		long high = (long) str.hashCode() << 32;

		// These are the FNV-1a 32-bit offset basis and prime, folded over each UTF-16 char. The
		// shifts below further mix the result.
		int h = 0x811c9dc5;
		for (int i = 0; i < str.length(); i++)
		{
			h = (h ^ str.charAt(i)) * 0x01000193;
		}

		int r32 = h;
		r32 += (r32 << 13);
		r32 ^= (r32 >> 7);
		r32 += (r32 << 3);
		r32 ^= (r32 >> 17);
		r32 += (r32 << 5);
		// r32 is sign-extended when widened, so a negative r32 sets all upper bits and hides the
		// hashCode part. For example, r32 = -1 gives r64 = -1, which is negated to 1.
		r64 = high | r32;
		if (r64 <= 0)
			r64 = -r64;
		return String.valueOf(r64);
	}

}
