/*
 * Maps a request name such as "IMEI" or "ALL_INFO" to a device value. It calls
 * DeviceInfoUtils.initialize with the current activity's application context before every lookup,
 * so the services are in place. Unknown names, null results and any exception during the lookup,
 * which is printed, all give an empty string.
 */
package com.opera.deviceinfo.internal;

import com.opera.common.AppHelper;
import com.opera.deviceinfo.DeviceInfoUtils;

/**
 * <p>
 * Provides the methods of getting information about the current device data.
 * </p>
 */
public class DeviceInfoProvider
{
    public static String getInfo(String infoType)
    {
	String value = "";

	 try
	 {
	    // A getter that needs a service initialize could not obtain throws, and the catch below
	    // turns that into an empty value.
	    DeviceInfoUtils.initialize(AppHelper.getActivity().getApplicationContext());
	    if (infoType.equals("CID"))
	    {
		value = DeviceInfoUtils.getCid();
	    }
	    else if (infoType.equals("CAMPAIGN"))
	    {
		value = DeviceInfoUtils.getCampaign();
	    }
	    else if (infoType.equals("UID"))
	    {
		value = DeviceInfoUtils.getUserId();
	    }
	    else if (infoType.equals("PLATFORM"))
	    {
		value = DeviceInfoUtils.getPlatform();
	    }
	    else if (infoType.equals("KEYBOARD_TYPE"))
	    {
		value = DeviceInfoUtils.getKeyboardType();
	    }
	    else if (infoType.equals("DEVICE_MODEL"))
	    {
		value = DeviceInfoUtils.getModel();
	    }
	    else if (infoType.equals("IMEI"))
	    {
		value = DeviceInfoUtils.getImei();
	    }
	    else if (infoType.equals("IMSI"))
	    {
		value = DeviceInfoUtils.getImsi();
	    }
	    else if (infoType.equals("CONNECTION_TYPE"))
	    {
		value = DeviceInfoUtils.getConnectionType();
	    }
	    else if (infoType.equals("IP"))
	    {
		value = DeviceInfoUtils.getIpAddress();
	    }
	    else if (infoType.equals("MAC"))
	    {
		value = DeviceInfoUtils.getMacAddress();
	    }
	    else if (infoType.equals("CELLID"))
	    {
		value = DeviceInfoUtils.getCellId();
	    }
	    else if (infoType.equals("LAC"))
	    {
		value = DeviceInfoUtils.getLac();
	    }
	    else if (infoType.equals("CPU"))
	    {
		value = DeviceInfoUtils.getCpuInfo();
	    }
	    else if (infoType.equals("SCREEN_WIDTH"))
	    {
		value = DeviceInfoUtils.getScreenWidth();
	    }
	    else if (infoType.equals("SCREEN_HEIGHT"))
	    {
		value = DeviceInfoUtils.getScreenHeight();
	    }
	    else if (infoType.equals("SCREEN_ROTATION"))
	    {
		value = DeviceInfoUtils.getScreenRotation();
	    }
	    else if (infoType.equals("BROWSER_CPU_ARCH"))
	    {
		// A fixed string; nothing is read from the device for this request.
		value = "armv5";
	    }
	    else if (infoType.equals("ALL_INFO"))
	    {
		// Builds one comma-separated line of name:value pairs. Keyboard, rotation and architecture
		// are not included. If any getter throws, value keeps its empty start, so the whole line
		// is lost.
		value = "CID:" + DeviceInfoUtils.getCid() + ",CAMPAIGN:" + DeviceInfoUtils.getCampaign()
				+ ",UID:" + DeviceInfoUtils.getUserId() + ", Platform:" + DeviceInfoUtils.getPlatform()
				+ ",Model:" + DeviceInfoUtils.getModel() + ",IMEI:" + DeviceInfoUtils.getImei()
				+ ",getIMSI:" + DeviceInfoUtils.getImsi() + ",conType:" + DeviceInfoUtils.getConnectionType()
				+ ",IP:" + DeviceInfoUtils.getIpAddress() + ",MAC:" + DeviceInfoUtils.getMacAddress()
				+ ",CellID:" + DeviceInfoUtils.getCellId() + ",LAC:" + DeviceInfoUtils.getLac() + ",CPU:" + DeviceInfoUtils.getCpuInfo()
				+ ",Width:" + DeviceInfoUtils.getScreenWidth() + ",Heidht:" + DeviceInfoUtils.getScreenHeight();
	    }
	}
	 catch (Exception e)
	{
	    e.printStackTrace();
	}

	if (value == null) value = "";
	return value;
    }
}
