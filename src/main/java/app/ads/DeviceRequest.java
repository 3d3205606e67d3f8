/*
 * Base for API requests that report the device. getDeviceInfo collects JVM system properties,
 * Android Build fields, the account name and device id from DeviceSettings2, and the Wi-Fi MAC
 * into one string map. Subclasses give the identifier. NamedHolder is an inner result type: it
 * keeps a name, reads the identifier of the request that created it, and reaches that request
 * through RequestRef.
 */
package app.ads;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.galvidex.common.app.PingerApplication;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class DeviceRequest extends ApiRequest
{
	public DeviceRequest(int type, String methodName)
	{
		super(type, methodName);
	}
	
	public abstract String getIdentifier();

	public Map<String, String> getDeviceInfo()
	{
		Map<String, String> info = new HashMap<String, String>();
		
		Properties props = System.getProperties();
		
		// Every system property with a non-null value is copied under its string key. The Build
		// entries put afterwards overwrite any property that has the same key.
		for (Enumeration<?> en = props.propertyNames(); en.hasMoreElements();)
		{
			Object key = en.nextElement();
			Object val = props.get(key);
			
			if (val != null)
			{
				info.put(key.toString(), val.toString());
			}
		}
		
		info.put("board", Build.BOARD);
		
		// These five fields exist only from API level 8 on, so older devices simply lack these
		// keys.
		if (Build.VERSION.SDK_INT >= 8)
		{
			info.put("radio", Build.RADIO);
			info.put("unknown", Build.UNKNOWN);
			info.put("bootloader", Build.BOOTLOADER);
			info.put("cpu-abi2", Build.CPU_ABI2);
			info.put("hardware", Build.HARDWARE);
		}
		info.put("brand", Build.BRAND);
		info.put("cpu-abi", Build.CPU_ABI);
		info.put("device", Build.DEVICE);
		info.put("display", Build.DISPLAY);
		info.put("fingerprint", Build.FINGERPRINT);
		info.put("host", Build.HOST);
		info.put("id", Build.ID);
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("model", Build.MODEL);
		info.put("product", Build.PRODUCT);
		info.put("tags", Build.TAGS);
		info.put("type", Build.TYPE);
		info.put("user", Build.USER);
		info.put("version.codename", Build.VERSION.CODENAME);
		info.put("version.incremental", Build.VERSION.INCREMENTAL);
		info.put("version.release", Build.VERSION.RELEASE);
		info.put("version.sdk", Build.VERSION.SDK);
		info.put("version.sdk-int", "" + Build.VERSION.SDK_INT);
		info.put("google.account", DeviceSettings2.getInstance().getGoogleAccountName());
		info.put("device-id", DeviceSettings2.getInstance().getDeviceId2());
		
		// If the Wi-Fi service or its connection info is null, "mac" is still put, with a null
		// value.
		WifiManager wifiManager = (WifiManager) PingerApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
		info.put("mac", (wifiInfo != null) ? wifiInfo.getMacAddress() : null);
		
		return info;
	}
	
	public class NamedHolder extends RequestRef<DeviceRequest>
	{
		private String name;
		
		protected NamedHolder(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		/**
		 * NamedHolder is an inner class, so this returns the identifier of the DeviceRequest that
		 * created the holder.
		 */
		public String getOuterIdentifier()
		{
			return getIdentifier();
		}
	}
	
}
