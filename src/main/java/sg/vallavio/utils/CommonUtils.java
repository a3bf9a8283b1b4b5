package sg.vallavio.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Holds the context used for preferences and system services.
 */
public class CommonUtils {

	private static final String UID_KEY = "UID";
	private Context context;
	
	public CommonUtils(final Context context){
		this.context = context;
	}
	
	public String prepareUrl(String baseUrl) {
		if (!StringUtils.IsNullOrEmpty(baseUrl)) {
			getDeviceType();
		}
		return null;
	}

    public String getAPIVersion(){
    	return "1.0.0";
    }
    
    public String getDeviceType() {
    	return "android";
    }
    
	public String getDeviceUserAgent(){
		return System.getProperty("http.agent");
	}
	
	/**
	 * The id is built once, stored under "UID" and read back on later calls. It stays fixed until
	 * the preferences are cleared.
	 */
	public String getDeviceId(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceId = prefs.getString(UID_KEY, null);
		
		if(StringUtils.IsNullOrEmpty(deviceId)){		
			String androidId;
			long hwId;
			
			// Create a unique id for this machine.
			// We combine:
			// -- The hash of the androidId, which is specific to this android device (changes on factory restore).
			// -- The HW Id(64bits)
			//			This is either one of two values, depending on the hw availability: 
			//			-- if telephony hw is available then use DeviceId/SimSerialNumber.
			//			-- else use the MAC address (does not seem to be available on the emulator)
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// get the device/sim ID to use in our own hash
			if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				final TelephonyManager tm = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
				// Concatenation turns a null id into the text "null", so hashCode below cannot
				// throw.
				final String tmDevice = "" + tm.getDeviceId();
				final String tmSerial = "" + tm.getSimSerialNumber();

				// Thi should be a 32 bit number
				final int tmDeviceHashCode = tmDevice.hashCode();
				final int tmSerialHashCode = tmSerial.hashCode();

				// Combine the two into one 64 bit value.
				hwId = ((long) tmDeviceHashCode << 32)	| ((long) tmSerialHashCode & 0xFFFFFFFFL);
			} else {
				// No telephony hw available, so try the MAC adress instead (could be wifi only).
				final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo wifiInf = wifiMan.getConnectionInfo();

				// This seems to be blank on emulator....
				final String macAddr = wifiInf.getMacAddress();

				// With no MAC address hwId is 0, and the id then depends only on ANDROID_ID.
				if (StringUtils.IsNullOrEmpty(macAddr))
					hwId = 0;
				else
					hwId = (long) macAddr.hashCode();
			}

			// Now we can create a UUID based on an ANDROID_ID and the
			// DEVICE/SIM ID.
			final UUID uuid = new UUID(androidId.hashCode(), hwId);
			// The ANDROID_ID hash, widened to long, becomes the high 64 bits and hwId the low 64
			// bits.
			deviceId = uuid.toString();
			// apply writes in the background, and the returned id does not wait for it.
			prefs.edit().putString(UID_KEY, deviceId).apply();
		}
		return deviceId;
	}
}
