package zendaria.modules;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.DataCollector;
import zendaria.DebugConfig;
import zendaria.utils.Logger2;
import zendaria.utils.PermissionUtil;

/**
 * Builds one string of fields. Each field is a two-digit field number, a two-digit value length,
 * then the value; empty fields are omitted. For example, RELEASE "9" as field 11 gives "11019".
 */
public class RCDeviceFingerprint implements DataCollector {
	/*
	* 信息字段定义
	* 1 WIFI MAC地址          9 品牌
	* 2 设备build串           10 型号
	* 3 设备ID                11 Android版本号
	* 4 设备序列号            12 host
	* 5 CPU型号               13 manufacturer
	* 6 存储空间              14 model
	* 7 屏幕分辨率            15 product
	* 8 手机号                16 tags
	*                         17 type
	*                         18 user
	* */

	static {
		System.loadLibrary("zendaria");
	}

	public static native  boolean DetectXposedHook();

	public native String GetBrand();
	public native String GetModel();
	public native String GetManufacturer();

	//non-native methods

	Context context;
	public RCDeviceFingerprint(Context ctx) {
		context = ctx;
	}

	@Override
	public JSONObject query(String cmd, String param) {
		JSONObject jObj = new JSONObject();
		try{
			jObj.put(cmd,getFingerprint());
		}catch (JSONException e) {
			Logger2.log( "[-]\t" + e.toString());
			if(DebugConfig.debug)
				e.printStackTrace();
		}
		return jObj;
	}

	public String getFingerprint() {
		String result = "";

		// Fields are added in fixed order 1 to 18. A field that throws is logged and skipped, so
		// the rest still appear.
		for(int i =1;i<19;i++) {
			try {
				switch (i) {
					case 1: {
						result += getWifiMacInfo(i);
						break;
					}
					case 2:  {
						result += getBuildInfo(i);
						break;
					}
					case 3:  {
						result += getDeviceIdInfo(i);
						break;
					}
					case 4:  {
						result += getUsbSerialInfo(i);
						break;
					}
					case 5:  {
						result += getCpuInfo(i);
						break;
					}
					case 6:  {
						result += getStorageInfo(i);
						break;
					}
					case 7:  {
						result += getScreenInfo(i);
						break;
					}
					case 8:  {
						result += getPhoneNumberInfo(i);
						break;
					}
					case 9:  {
						result += getBrandInfo(i);
						break;

					}
					case 10:  {
						result += getModelInfo(i);
						break;

					}
					case 11:  {
						result += formatField(i,Build.VERSION.RELEASE);
						break;
					}
					case 12:  {
						result += formatField(i,Build.HOST);
						break;
					}
					case 13:  {
						result += formatField(i,Build.MANUFACTURER);
						break;
					}
					case 14:  {
						result += formatField(i,Build.MODEL);
						break;
					}
					case 15:  {
						result += formatField(i,Build.PRODUCT);
						break;
					}
					case 16:  {
						result += formatField(i,Build.TAGS);
						break;
					}
					case 17:  {
						result += formatField(i,Build.TYPE);
						break;
					}
					case 18:  {
						result += formatField(i,Build.USER);
						break;
					}
				}
			} catch (Throwable e) {
				Logger2.log("[-]\t" + e.toString());
			}
		}
		return result;
	}

	String getWifiMacInfo(int i) {
		String result = "";
		String mac = "";

		// Appending to "" turns a null MAC into the text "null", which the replace below strips.
		mac += ((WifiManager) context.getSystemService( Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		if(mac.contains("null")) {
			mac = mac.replace("null", "");
		}
		if(mac == null || "".equals(mac))
			return "";
		result += String.format("%02d",i) + String.format("%02d",mac.length())+ mac ;
		return  result;
	}

	String getBuildInfo(int i) {

		String result = "";
		// Each part adds only the last digit of a length; a 12-character BOARD adds "2". The
		// result is always 11 digits and is never empty, giving "0211" plus the digits.
		result += Build.BOARD.length()%10;
		result += GetBrand().length()%10;
		result += Build.DISPLAY.length()%10;
		result += Build.HOST.length()%10;
		result += Build.ID.length()%10;
		result += GetManufacturer().length()%10;
		result += GetModel().length() % 10;
		result += Build.PRODUCT.length() % 10;
		result += Build.TAGS.length() % 10;
		result += Build.TYPE.length() % 10;
		result += Build.USER.length() % 10;
		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String  desc = String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}

	String getDeviceIdInfo(int i)
	{
		String result = "";
		PermissionUtil.checkPermission(context,Manifest.permission.READ_PHONE_STATE);

		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyMgr != null) {
			String DEVICE_ID = "";
			String SUB_NUM = "";
			// Null values become the text "null" and are rejected. Device ID and SIM serial are
			// joined with no separator.
			DEVICE_ID += TelephonyMgr.getDeviceId();
			SUB_NUM += TelephonyMgr.getSimSerialNumber();
			if(DEVICE_ID != null && !"".equals(DEVICE_ID) && !DEVICE_ID.contains("null"))
				result+=DEVICE_ID;
			if(SUB_NUM != null && !"".equals(SUB_NUM) && !SUB_NUM.contains("null"))
				result += SUB_NUM;
			if(result.contains("null")) {
				result = result.replace("null", "");
			}
		}
        if(result == null || "".equals(result))
            return "";
        String desc =  String.format("%02d",i) + String.format("%02d", result.length()) + result;
        return desc;
	}

	String getUsbSerialInfo(int i)  throws IOException {
		String result = "";
		File serialFile = new File("/sys/class/android_usb/android0/iSerial");
		if (!serialFile.exists()) {
			return "";
		}
		// Only the first line of the command output is used, trimmed.
		Process process = Runtime.getRuntime().exec("cat /sys/class/android_usb/android0/iSerial");
		InputStreamReader ir = new InputStreamReader(process.getInputStream());
		LineNumberReader input = new LineNumberReader(ir);
		String line = input.readLine();
		if(line != null)
			result = line.trim();

		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String desc = String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}



	String getCpuInfo(int i)  throws IOException
	{
		String result = "";
		FileReader fr = null;
		BufferedReader br = null;

		fr = new  FileReader("/proc/cpuinfo");
		br = new BufferedReader(fr);
		// Takes the text after the first colon and whitespace on the first line; a line without
		// one throws, and the loop skips field 5.
		result = br.readLine().split( ":\\s+", 2)[1];
		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String desc =  String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}

	String getStorageInfo(int i)
	{
		String result = "";
		File sdcardDir = Environment.getDataDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		// Data partition size in MiB. For example, 4096-byte blocks × 6553600 blocks gives 25600.
		result += "" + (blockSize * blockCount) / 1024 /1024;

		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String desc =  String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}

	String getScreenInfo(int i)
	{
		String result = "";
		DisplayMetrics dm = new DisplayMetrics();
		( (WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Width, height and dpi, such as "1080*1920*480", which is 13 characters and gets the
		// prefix "0713".
		result = String.format("%1$d*%2$d*%3$d",dm.widthPixels,dm.heightPixels,dm.densityDpi);
		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String desc =  String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}

	String getModelInfo(int i)
	{
		// A null from the native getter throws on contains, and the loop skips field 10.
		String result = GetModel();
		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String desc =  String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}

	String getBrandInfo(int i)
	{
		String result = GetBrand();
		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		if(result == null || "".equals(result))
			return "";
		String desc =  String.format("%02d",i) + String.format("%02d", result.length()) + result;
		return desc;
	}

	String getPhoneNumberInfo(int i)
	{
		String result = "";
		PermissionUtil.checkPermission(context,Manifest.permission.READ_PHONE_STATE);


		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(TelephonyMgr != null)
			result = TelephonyMgr.getLine1Number();
		if(result == null || "".equals(result))
			return "";
		if(result.contains("null")) {
			result = result.replace("null", "");
		}
		String desc = String.format("%02d",i) + String.format("%02d", (result == null) ? 0 : result.length()) + result;
		return desc;

	}

	/**
	 * Shared encoder for fields 11 to 18. A value of 100 or more characters gets a three-digit
	 * length, which widens that field's header.
	 */
	String formatField(int i,String value)
	{
		String desc = "";
		if(value == null || "".equals(value))
			return "";
		desc = String.format("%02d", i) + String.format("%02d", value.length()) + value;
		return desc;
	}

}
