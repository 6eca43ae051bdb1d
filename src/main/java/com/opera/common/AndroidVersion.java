package com.opera.common;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily resolved platform API level plus device strings that are read only when the level allows.
 */
public final class AndroidVersion {

	/**
	 * Zero means not yet resolved; isAtLeast runs init on first use.
	 */
	public static int sdkVersion = 0;

	// Build.MANUFACTURER and Build.CPU_ABI once the API level allows
	public static String manufacturer = "Unknown Manufacturer (API 3)";
	public static String cpuAbi = "armeabi";

	/**
	 * Fallback for when SDK_INT can't be read: parses the SDK string, or takes its first digit
	 * run. A run too long for an int is skipped and leaves sdkVersion unchanged.
	 */
	final static private boolean parseSdkVersion() {

	    // First attempt to coerce the internal string as an integer
	    try {
	        sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	    } catch (NumberFormatException e) {
	        // The string value is not a plain number
	        try {
	            // Try extracting some sort of digits from the string
	            Pattern p = Pattern.compile( "(\\d+)" );
	            Matcher m = p.matcher( Build.VERSION.SDK );
	            if (m.find()) {
	                sdkVersion = Integer.parseInt( m.group(1) );
	            }
	        } catch (NumberFormatException ee) {
	            // The manual number extraction has failed.  The caller falls back to a default value
	        }
	    }

	    return sdkVersion > 0;
	}
	
	
	/*
	 *  Attempts to read the SDK_INT member of the Build.VERSION class through reflection.
	 *  If the field does not exist then it will fail with an exception and return false.
	 */
	private static boolean readSdkIntField() {
		// Reflection keeps this working where the field is absent; every failure leaves sdkVersion
		// unchanged and returns false.
		try {
			Class<?> buildVersion = Class.forName(Build.VERSION.class.getName());
			Field sdkIntField = buildVersion.getDeclaredField("SDK_INT");
			sdkVersion = sdkIntField.getInt(null);
		} catch (ClassNotFoundException f) {
			
		} catch (NoSuchFieldException f) {
			
		} catch (NullPointerException f) {
			
		} catch (IllegalArgumentException f) {
			
		} catch (IllegalAccessException f) {
			
		}
		return sdkVersion > 0;
	}
	
	public static void init() {
	    boolean ok = false;
	    
	    // Try to read the static field
	    ok = readSdkIntField(); 
	    
	    // If that failed, try the string parsing approach
	    if (!ok) {
	    	ok = parseSdkVersion();
	    }
	    
	    // Default to 3
	    if (!ok) {
	        // sdkVersion must be positive before isAtLeast below, otherwise isAtLeast would call
	        // init again without end.
	        sdkVersion = Build.VERSION_CODES.CUPCAKE;
	    }
	    
	    // Below 4 the default manufacturer and cpuAbi strings are kept.
	    if (AndroidVersion.isAtLeast(Build.VERSION_CODES.DONUT)) {
	        manufacturer = Build.MANUFACTURER;
	        cpuAbi = Build.CPU_ABI;
	    }
	}
	
	public static boolean isAtLeast(int requiredVersion) {
	    if (sdkVersion == 0) {
	        init();
	    }
	    
	    if (sdkVersion == 0) {
	        throw new RuntimeException( "Using uninitialized ANDROID_SDK_VERSION!" );
	    }
	    
	    return sdkVersion >= requiredVersion;
	}

}
