/*
 * Bridges the game's Unity side to Android: mostly static methods either answer directly from the
 * system (sysfs and proc files, Build fields, package info, storage, sensors) or forward to the
 * AFMainActivity that InitActivity stores in sInstance, and results return as values or as
 * UnitySendMessage calls to GameClient.OnNativeMsgRecv. InitActivity must run first; many methods
 * dereference mCurrentActivity unchecked, while others fall back to a default such as "Unknown", 0
 * or -1 when it is null. Shared static state covers the device whitelist that RankDevice reloads
 * and clears, the cached CPU maximum frequency, the pending-permission flag with its tips text,
 * and the scheduler and handle of the timed CPU-frequency check, which BeginCheckDeviceCondition
 * starts and OnDestroy shuts down.
 */
package com.tencent.tmgp.cf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeNZMessageHub {
    private static String TAG = "WeNZMessageHub";

    /**
     * One whitelist entry. rank is 0 for "high", 1 for "low" or any unrecognised text, and 2 for
     * "verylow"; parseXML starts acceptAutoAdjust at true, and brand, model and hardware stay null
     * when their child elements are missing.
     */
    static class DeviceRank {
        public String brand;
        public String model;
        public String hardware;
        public int rank;
        public boolean acceptAutoAdjust;
    }
    
    /**
     * Entries from DeviceWhiteList.xml, rebuilt by parseXML on each load; RankDevice reloads it
     * and sets it back to null before returning, so it is populated only between a load and the
     * next lookup.
     */
    static ArrayList<DeviceRank> whiteList;

    private static String mMaxCPUFreq = "";				// 记录android系统手机硬件支持的cpu频率上限
    /**
     * Numeric form of mMaxCPUFreq, set only when CacheMaxCPUFreq parses the file; otherwise it
     * keeps -1 or its last good value. The CPU check compares samples against 95% of it, so with
     * -1 the threshold is -0.95 and the first numeric sample ends the check as not capped.
     */
    private static int mMaxCPUFreq_Int = -1; 

    static final int VERSIONCODE_LOLLIPOP = 21;

    /**
     * Single instance whose mCurrentActivity the static methods reach; it also receives the CPU
     * check's result.
     */
    static WeNZMessageHub sInstance = new WeNZMessageHub();

    /**
     * Null until InitActivity runs; methods that skip the null check throw NullPointerException
     * before then.
     */
    AFMainActivity mCurrentActivity;

    /**
     * Copied from the matched whitelist entry by RankDevice; a lookup with no match leaves the
     * previous value, initially true.
     */
    static boolean acceptAutoAdjustGraphicsSettings = true;
    
    /**
     * Request code for CheckAndRequestPermissions; onRequestPermissionsResult ignores results with
     * any other code, including the 111 that CheckCamera uses.
     */
    static int MY_PERMISSIONS_REQUEST_TAG = 838;
    /**
     * Set when CheckAndRequestPermissions issues a request; cleared by a granted result or by the
     * OK button of the denial dialog. While set, new checks return 1 without asking again.
     */
    static boolean MY_PERMISSIONS_REQUEST_WAITING_CALLBACK = false;
    /**
     * Tips text from the latest CheckAndRequestPermissions call, shown by the dialog that a denied
     * result posts.
     */
    static String deniedTipsCache = null;
    
    /**
     * Must run before the other calls: stores the activity that the static methods use and loads
     * the whitelist from its assets.
     */
    public static void InitActivity(AFMainActivity activity){
    	sInstance.mCurrentActivity = activity;
        Log.d(TAG,"WeNZ --- Loading device white list...");
        LoadWhiteList();
    }
    
    /**
     * Stops the CPU-frequency check and its scheduler thread.
     */
    public static void OnDestroy(){
        CPUFreqLimitCheckTimerTask.ShutDown();
    }
    
    /**
     * Always throws a RuntimeException and never returns. The message puts the reason first, then
     * str between begin and end marker lines; e.g. reason "R" and str "at A\n" give "[C#
     * Exception: R]", the begin marker, "at A" and the end marker, each on its own line. str is
     * inserted as is, so without a trailing newline the end marker joins its last line.
     */
    public static void WGThrowException(String reason, String str) throws Exception {
        str = "[C# Exception: " + reason + "]\n" + "---------------C# Crash Stack Begin-------------\n"
                + str + "---------------C# Crash Stack End-------------\n";
        
        RuntimeException e = new RuntimeException(str);
        
        StackTraceElement[] stacks = e.getStackTrace();
        
        // Only the top frame is rewritten: its file becomes this fixed label carrying that frame's
        // real line number, and its line number becomes a random value from 0 to 99999, since
        // Math.random() is below 1 and the cast truncates.
        String fileName = String.format("[SSGamePluginManager.java:%d]", stacks[0].getLineNumber());
        StackTraceElement sta = new StackTraceElement(stacks[0].getClassName(), stacks[0].getMethodName(),
                fileName, ((int) (Math.random() * 100000)));
        stacks[0] = sta;
        e.setStackTrace(stacks);
        throw e;
    }
    
    public static void SetOpenIdToXG(String sOpenID){
        String msg = "Set openId to XG, OpenId:" + sOpenID;
        Log.d(TAG, msg);
        sInstance.mCurrentActivity.RegisterXGPush(sOpenID);
    }
    
    public static void InitUnityInput(){
        sInstance.mCurrentActivity.InitInput();
    }
    
    public static int getAppMemUse() {
        return sInstance.mCurrentActivity.getAppMemUse();
    }
    
    /**
     * Opens the asset through the activity, so InitActivity must have run. On an IO or XML error
     * it returns silently: whiteList stays unchanged if the asset could not be opened, or holds
     * whatever parseXML built before the failure.
     */
    private static void LoadWhiteList(){
        try{
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            InputStream in_s = sInstance.mCurrentActivity.getApplicationContext().getAssets().open("DeviceWhiteList.xml");
            // With namespace processing off, getName returns the tag exactly as written, prefix
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document.
            parser.setInput(in_s, null);
            parseXML(parser);
            in_s.close();
        }
        catch(IOException | XmlPullParserException e){
            return;
        }
    }
    
    /**
     * Walks the parser events once. A device start tag opens a new entry, recognised child tags
     * fill it, and the device end tag appends it; tags outside a device and unknown tags are
     * ignored, and names compare case-insensitively.
     */
    private static void parseXML(XmlPullParser parser)
        throws XmlPullParserException,IOException
    {
      // Cleared first so a failed parse never keeps the previous list; START_DOCUMENT then creates
      // the new empty one.
      whiteList = null;
      DeviceRank currentProduct = null;
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT){
         String name = null;
         switch (eventType){
            case XmlPullParser.START_DOCUMENT:
            	whiteList = new ArrayList<DeviceRank>();
               break;
            case XmlPullParser.START_TAG:
               name = parser.getName();
               // A device tag met before the previous one closed replaces the unfinished entry,
               // which is then lost.
               if (name.equalsIgnoreCase("device")){
                  currentProduct = new DeviceRank();
                  currentProduct.acceptAutoAdjust = true;
               } else if (currentProduct != null){
                  if (name.equalsIgnoreCase("brand")) {
                     // nextText reads the element's text and leaves the parser on its end tag, so
                     // the END_TAG branch never sees brand, model or the other children; an
                     // element holding child tags makes it throw XmlPullParserException.
                     currentProduct.brand = parser.nextText();
                  } else if (name.equalsIgnoreCase("model")){
                     currentProduct.model = parser.nextText();
                  } else if (name.equalsIgnoreCase("hardware")){
                      currentProduct.hardware = parser.nextText();
                  } else if (name.equalsIgnoreCase("deviceRank")) {
                	  // Unrecognised rank text, e.g. "medium" or an empty element, falls to 1, the
                	  // same as "low".
                	  String r = parser.nextText();
                	  if ( r.equalsIgnoreCase("high")){
                		  currentProduct.rank = 0;
                	  } else if ( r.equalsIgnoreCase("low")) {
                		  currentProduct.rank = 1;
                	  } else if ( r.equalsIgnoreCase("verylow")){
                		  currentProduct.rank = 2;
                	  } else{
                		  currentProduct.rank = 1;
                	  }
                  } else if (name.equalsIgnoreCase("acceptAutoAdjust")) {
                	  String aa = parser.nextText();
                	  // Only "no" or "false", in any case, disables adjustment; any other text,
                	  // including empty, enables it.
                	  if(aa.equalsIgnoreCase("no") || aa.equalsIgnoreCase("false")){
                		  currentProduct.acceptAutoAdjust = false;
                	  } else {
                		  currentProduct.acceptAutoAdjust = true;
                	  }
                  }
               }
               break;
           	case XmlPullParser.END_TAG:
               name = parser.getName();
               // Only a device that was opened is added, and currentProduct is cleared so child
               // tags after it are ignored until the next device.
               if (name.equalsIgnoreCase("device") && currentProduct != null){
                  whiteList.add(currentProduct);
                  currentProduct = null;
               } 
               break;
	        case XmlPullParser.CDSECT:
	        	break;
	        case XmlPullParser.COMMENT:
	        	break;
	        case XmlPullParser.DOCDECL:
	        	break;
	        case XmlPullParser.END_DOCUMENT:
	        	break;
	        case XmlPullParser.ENTITY_REF:
	        	break;
	        case XmlPullParser.IGNORABLE_WHITESPACE:
	        	break;
	        case XmlPullParser.PROCESSING_INSTRUCTION:
	        	break;
	        case XmlPullParser.TEXT:
	        	break;
         }
         // Advances to the next event; the loop ends once the parser reports END_DOCUMENT.
         eventType = parser.next();
      }
   }
    
    /**
     * Reloads the whitelist on every call and returns the rank of the first entry whose brand and
     * model equal Build.BRAND and Build.MODEL ignoring case; hardware is not compared. A match
     * also sets acceptAutoAdjustGraphicsSettings. Example: an entry with brand "Foo", model "X1"
     * and deviceRank "verylow" matches a device reporting "foo" and "x1" and returns 2.
     */
    public static int RankDevice(){
    	LoadWhiteList();
        final String brand = Build.BRAND;
        final String model = Build.MODEL;
        String msg = "WeNZMessageHub.RankDevice device brand: " + Build.BRAND + ", model: " + Build.MODEL;
        Log.i(TAG, msg);
        for ( int i = 0; i < whiteList.size(); i ++){
        	DeviceRank dr = whiteList.get(i);
        	if ( dr.brand.equalsIgnoreCase(brand) ){
        		if( dr.model.equalsIgnoreCase(model)){
        			// The list is released before returning, on both paths.
        			whiteList = null;
        			acceptAutoAdjustGraphicsSettings = dr.acceptAutoAdjust;
        			Log.i(TAG, "WeNZMessageHub.RankDevice returned " + dr.rank + ".");
        			return dr.rank;
        		}	
        	}
        }
        whiteList = null; 
        Log.i(TAG, "RankDevice returned 2.");
        // Without a match the result is 1 and acceptAutoAdjustGraphicsSettings keeps its previous
        // value.
        return 1; //Default to low.
    }
    
    /**
     * Rereads the file on every call, so it also refreshes mMaxCPUFreq_Int for the CPU check;
     * returns "N/A" when the file cannot be read.
     */
    public static String GetMaxCPUFreq() {
   
    	CacheMaxCPUFreq();
		
		return mMaxCPUFreq;
	}
    
    /**
     * Reads cpu0's maximum frequency in kHz, as the cpufreq sysfs file gives it, into both caches.
     * A reader that is not ready or an IO error sets the text to "N/A" and leaves the numeric
     * cache as it was.
     */
    public static void CacheMaxCPUFreq(){
    	String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(kCpuInfoMaxFreqFilePath);
			br = new BufferedReader(fr);
			if (br!=null && br.ready()){
				char[] buff = new char[128];
				br.read(buff, 0, 128);
				mMaxCPUFreq = new String(buff);
				mMaxCPUFreq = mMaxCPUFreq.trim();
				// Non-numeric text throws NumberFormatException out of the method, as only IO
				// exceptions are caught below; mMaxCPUFreq already holds the text by then.
				mMaxCPUFreq_Int = Integer.parseInt(mMaxCPUFreq);
			}
			else{
				mMaxCPUFreq = "N/A";
			}	
		} catch (FileNotFoundException e) {
			mMaxCPUFreq = "N/A";
			e.printStackTrace();
		} 
		catch (IOException e) {
			mMaxCPUFreq = "N/A";
			e.printStackTrace();
		}
		finally{
			if (fr!=null){
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br!=null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Same reading scheme as CacheMaxCPUFreq: returns up to bufferLen chars trimmed, "" when the
     * reader is not ready, and null on any IOException, including a missing file.
     */
    private static String ReadFile(String filePath, int bufferLen){
    	String resultStr = null;
    	FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			if (br!=null && br.ready()){	
				char[] buff = new char[bufferLen];
				br.read(buff, 0, bufferLen);
				resultStr = new String(buff);
				resultStr = resultStr.trim();
				
			}
			else{
				resultStr = "";
			}	
			
			
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (fr!=null){
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br!=null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
    }
    
    /**
     * Current frequency of cpu0 in kHz as text, or "Unknown"; the CPU check calls this on every
     * sample.
     */
    public static String GetCurCPUScalingFreq(){
		String fileContent = ReadFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",128);
		// The == test compares references: it catches null from an IO error and the "" literal
		// that ReadFile returns when the reader is not ready.
		if(fileContent == null || fileContent == "")
			fileContent = "Unknown";
		return  fileContent;
    }
    
    public static boolean IsNeonSupported(){
    	if (sInstance.mCurrentActivity != null) {
    		return sInstance.mCurrentActivity.IsNeonSupported();
        }
        return false;
    }
    
    /**
     * Returns Float.MAX_VALUE when no activity is set.
     */
    public static float GetBatteryTemp(){
    	float result = Float.MAX_VALUE;
    	if (sInstance.mCurrentActivity != null) {
    		result = sInstance.mCurrentActivity.GetBatteryTemperature();
        }
    	
    	return result;
    }
 
    /**
     * Name of cpu0's scaling governor, or "Unknown" under the same rules as GetCurCPUScalingFreq.
     */
    public static String GetCurCPUScalingGovernor(){
    	String fileContent = ReadFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor",128);
    	if(fileContent == null || fileContent == "")
    		fileContent = "Unknown";
    	return fileContent;
    }

    /**
     * Runs cmd through Runtime.exec, which splits it on whitespace with no shell. It waits for
     * exit first; a nonzero exit prints the error stream to System.out, and stdout is read in full
     * either way. Returns the stdout lines, each followed by line.separator, or null when starting
     * or reading fails; a started process is always destroyed.
     */
    public static String ExecCmd(String cmd) {
		Log.i(TAG, "[nedma]ExecCmd = " + cmd);

		String cmdOutput = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(cmd);
			try {
				if (proc.waitFor() != 0) {
					Log.e(TAG, "[nedma]exit value = " + proc.exitValue());
					BufferedReader stdError = new BufferedReader(new InputStreamReader(
							proc.getErrorStream()));
					String s = null;
					while ((s = stdError.readLine()) != null) {
						System.out.println(s);
					}
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));
				String line = null;
				StringBuffer stringBuffer = new StringBuffer();
				while ((line = in.readLine()) != null) {
					stringBuffer.append( line + System.getProperty("line.separator"));
				}	
				cmdOutput = stringBuffer.toString();
				
				Log.i(TAG, "[nedma]cmdOutput=" + cmdOutput);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
			finally{
				try {
					proc.destroy();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return cmdOutput;
	}

	/**
	 * Runs top once for at most five processes, finds the header row whose first field is "PID",
	 * then scans later rows for one whose last field equals the package name and returns its third
	 * field. Returns "UNKNOW" when the command fails or has no header, and "NOT IN TOP 5" when no
	 * row matches. Example: "4321 1 17% S 45 1200M 300M fg u0_a88 pkg" splits into ten fields, the
	 * last is the package, and the result is "17%".
	 */
	public static String GetProcCPUUsage() {
		String CMD = "top -n 1 -m 5";
		String topCmdResult = ExecCmd(CMD);

		String result = "UNKNOW";
		if (null != topCmdResult) {
			// Only this path needs the activity, for the package name to match against.
			String PACKAGE_NAME = sInstance.mCurrentActivity.GetPackageName();
			String newline = System.getProperty("line.separator");
			// Splits on the same separator ExecCmd appended to each line.
			String[] lines = topCmdResult.split(newline);
			int procInfoBeginLineNum = -1;
			for (int i = 0; i < lines.length; i++) {

				String[] items = lines[i].trim().split("\\s+");
				if (items.length > 0 && items[0].equals("PID")) {
					procInfoBeginLineNum = i + 1;
					break;
				}
			}

			if (procInfoBeginLineNum < 0) {
				System.err.println("[nedma]GetProcCPUUsage():  failed to find PID in top cmd result");
				return result;
			}
			
			for (int i = procInfoBeginLineNum; i < lines.length; i++) {
				String[] items = lines[i].trim().split("\\s+");
				// Blank or short rows are logged and skipped; a blank line splits to a single
				// empty field.
				if (items.length < 3) {
					System.err.println("[nedma]GetProcCPUUsage():  failed to parse this line: " + lines[i]);
				}
				else {
					String procName = items[items.length - 1];
					if ( procName.equals(PACKAGE_NAME)) {
						result = items[2];
						return result;
					}
				}

			}
			
			return "NOT IN TOP 5";

		} else {
			return result;
		}

	}
    
    /**
     * Reads the first line of /proc/meminfo, normally "MemTotal:  3809468 kB", takes the text
     * after the colon, drops "kb" in any case and converts kB to whole MB: 3809468 / 1024 = 3720,
     * returned as "3720". Any failure, including a line without the colon part or a non-number,
     * returns null.
     */
    public static String getRamSize(){
        String strRet;
        String strPath = "/proc/meminfo";
        String strLine = null;
        BufferedReader fpMem = null;
        FileReader fr =null;
        try {
            fr = new FileReader(strPath);
            fpMem = new BufferedReader(fr, 8192);
            strLine = fpMem.readLine();
            String[] arrayOfString = strLine.split(":\\s+", 2);
            String newRamSize = arrayOfString[1].toLowerCase().replace("kb","");
            newRamSize = newRamSize.trim();
            long i = Long.parseLong(newRamSize);
            strRet = new StringBuilder().append(i / 1024).toString();
        } catch (Throwable thr) {
            Log.e("WeIsland","getFreeMem error!");
            thr.printStackTrace();
            strRet = null;
        }finally{
            try{
                if (fpMem != null)
                    fpMem.close();
                if (fr != null)
                	fr.close();
            }
            catch (Throwable thr2)
            {
                Log.e("WeIsland","getFreeMem error!");
                thr2.printStackTrace();
            }
            
        }
        return strRet;
    }
    
	@SuppressLint("NewApi")
	private static boolean IsScreenTooLarge(int cpuFreq) {
		WindowManager wm = (WindowManager) sInstance.mCurrentActivity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		if (((width > 1280 && height > 720) || (width > 720 && height > 1280))
				&& cpuFreq < 2000000) {
			return true;
		}

		return false;
	}

    public static String GetTelecomInfo() {
        String info = "Unknown";
        if (sInstance.mCurrentActivity != null) {
            info = sInstance.mCurrentActivity.GetNetworkOperatorName();
        }
        return info;
    }
    
    public static String GetNetworkType(){
        String net = "Unknown";
        if (sInstance.mCurrentActivity != null) {
            net = sInstance.mCurrentActivity.GetNetworkType();
        }
        return net;
    }
    
    /**
     * Returns 0 when no activity is set.
     */
    public static int GetCarrierIndex() {
    	int carrierIndex = 0;
    	if (sInstance.mCurrentActivity != null) {
    		carrierIndex = CarrierTool.GetCurrentCarrier(sInstance.mCurrentActivity);
    	}
    	return carrierIndex;
    }
    
    public static String GetDeviceInfo() {
        String deviceInfo = "Unknown";
        if (sInstance.mCurrentActivity != null) {
            deviceInfo = sInstance.mCurrentActivity.GetDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * "true" or "false" tells only whether an activity was there to forward to, not whether the
     * animation appeared; HideLoadingAnim works the same way.
     */
    public static String ShowLoadingAnim() {
        String ret = "false";
        Log.i(TAG, "ShowLoadingAnim");
        if (sInstance.mCurrentActivity != null) {
            ret = "true";
            Log.i("min", "ShowLoadingAnim true");
            sInstance.mCurrentActivity.showLoadingAnim();
        }
        return ret;
    }
    
    public static String HideLoadingAnim() {
        String ret = "false";
        Log.i(TAG, "HideLoadingAnim");
        if (sInstance.mCurrentActivity != null) {
            ret = "true";
            Log.i("min", "HideLoadingAnim true");
            sInstance.mCurrentActivity.hideLoadingAnim();
        }
        return ret;
    }

    /**
     * Without an activity, sends "Screenshot_NO" to GameClient.OnNativeMsgRecv so the Unity side
     * still gets an answer; SaveImageIntoAlbum2 differs only in the activity method it calls.
     */
    public static void SaveImageIntoAlbum(byte[] byteArray){
        Log.i(TAG, "SaveImageIntoAlbum");
        if (sInstance.mCurrentActivity != null) {
            sInstance.mCurrentActivity.saveImageIntoAlbum(byteArray);
        }
        else {
            UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
        }
    }

    public static void SaveImageIntoAlbum2(byte[] byteArray){
        Log.i(TAG, "SaveImageIntoAlbum");
        if (sInstance.mCurrentActivity != null) {
            sInstance.mCurrentActivity.saveImageIntoAlbum2(byteArray);
        }
        else {
            UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "Screenshot_NO");
        }
    }
    
    /**
     * Returns -1 when no activity is set.
     */
    public static int GetBrightness() {
        int ret = -1;
        if (sInstance.mCurrentActivity != null) {
            Log.i(TAG, "getScreenBrightness true");
            ret = sInstance.mCurrentActivity.getScreenBrightness();
        }
        return ret;
    }
    
    /**
     * true only means the value was forwarded; no range check happens here.
     */
    public static boolean SetBrightness(int value) {
        boolean ret = false;
        if (sInstance.mCurrentActivity != null) {
            ret = true;
            Log.i(TAG, "SetBrightness true");
            sInstance.mCurrentActivity.SetBrightness(value);
        }
        return ret;
    }

    /**
     * 0 means the call reached the activity and -1 that none was set; the other gamepad and
     * 3D-touch requests below follow the same rule.
     */
    public static int ConnectToGamePad()
    {
        int ret = -1;
        Log.i(TAG, "Connect To GamePad.");
        if (sInstance.mCurrentActivity != null) {
            ret = 0;
            sInstance.mCurrentActivity.ConnectToGamePad();
        }
        return ret;
    }

    public static int Req3DTouchSupportedInfo()
    {
        int ret = -1;
        Log.i(TAG, "Req 3D touch supported Info.");
        if (sInstance.mCurrentActivity != null) {
            ret = 0;
            sInstance.mCurrentActivity.Req3DTouchSupportedInfo();
        }
        return ret;
    }

    public static int DisconnectToGamePad()
    {
        int ret = -1;
        Log.i(TAG, "Disconnect To GamePad.");
        if (sInstance.mCurrentActivity != null) {
            ret = 0;
            sInstance.mCurrentActivity.DisconnectToGamePad();
        }
        return ret;
    }

    public static int VibrateGamePad()
    {
        int ret = -1;
        Log.i(TAG, "Vibrate GamePad.");
        if (sInstance.mCurrentActivity != null) {
            ret = 0;
            sInstance.mCurrentActivity.VibrateGamePad();
        }
        return ret;
    }

    /**
     * Returns the activity's result, or -1 when no activity is set or the call throws
     * ClassCastException.
     */
    public static int addNotification(String msg, int delaySeconds) {
        Log.i(TAG,String.format("Entering SSGamePluginManager.addNotification(%s, %d)...",msg, delaySeconds));

        int ret = -1;
        Log.i(TAG, "WeNZMessageHub addNotification");
        try {
            if (sInstance.mCurrentActivity != null) {
                ret = sInstance.mCurrentActivity.AddDelayedNotification(msg, delaySeconds);
            }
        } catch (ClassCastException ex) {
        }
        return ret;
    }

    public static void RemoveNotification(int notificationId) {
        if (sInstance.mCurrentActivity != null) {
            sInstance.mCurrentActivity.RemoveNotification(notificationId);
        }
    }
    public static void RemoveAllNotifications() {
        Log.i(TAG,"Entering WeNZMessageHub.RemoveAllNotifications()...");
        if (sInstance.mCurrentActivity != null) {
            sInstance.mCurrentActivity.RemoveAllNotifications();
        }
    }

    /**
     * src holds asset names separated by ':'; each non-empty one is copied to dest + name by plain
     * concatenation, so dest needs a trailing separator. Example: src "a.bank::b.bank" with dest
     * "/x/" copies to "/x/a.bank" and "/x/b.bank", skipping the empty middle name. An IOException
     * stops the remaining copies and is only logged; nothing happens without an activity.
     */
    public static void CopyBankFromApk(String src,String dest){
        Log.i(TAG,"CopyBankFromApk called."+"srcFile:"+src+" toDir:"+dest);
        if (sInstance.mCurrentActivity != null) {
            String[] srcFiles = src.split(":");

            Log.i(TAG, "Calling FileCopyRunable Begin");
            try{
                // One 8 KB buffer is reused for every file.
                byte buf[] = new byte[8192];
                for (int kk = 0; kk < srcFiles.length; kk++){
                    if (srcFiles[kk].isEmpty()) continue;
                    
                    AssetManager assetManager = sInstance.mCurrentActivity.getResources().getAssets();
                    InputStream is = assetManager.open(srcFiles[kk]);
                    BufferedInputStream bis = new BufferedInputStream(is);

                    String strDestFile = dest + srcFiles[kk];
                    Log.i(TAG,"Calling FileCopyRunable ScrFile="+srcFiles[kk] + " strDestFile:" + strDestFile);
                    FileOutputStream fout = new FileOutputStream(strDestFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fout);

                    while (true) {
                        int len = bis.read(buf);
                        // read returns -1 at end of stream, which ends the copy of this file.
                        if (len <= 0)
                            break;
                        bos.write(buf, 0, len);
                    }

                    bos.close();
                    fout.close();
                    bis.close();
                    is.close();
                }
                Log.i(TAG, "FileCopyRunable.Run finish");
            } catch (IOException e) {
                Log.e(TAG, "FileCopyRunable IOException"+e.toString());
            }
        }
    }

    /**
     * Returns 1 when the camera opens, 2 when a permission request was just issued, and 0 for a
     * refused permission, no camera or any exception. bFirstCheck forces the request even when
     * shouldShowRequestPermissionRationale is false, as it is before the first request and after
     * the user chose not to be asked again. The request uses code 111, which
     * onRequestPermissionsResult here does not handle.
     */
    public static int CheckCamera(boolean  bFirstCheck) {
        Camera cameraDevice = null;
        int ret = 0;
        try {
            if (ContextCompat.checkSelfPermission(sInstance.mCurrentActivity, Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG,"no permission");
                if(bFirstCheck || ActivityCompat.shouldShowRequestPermissionRationale(sInstance.mCurrentActivity, Manifest.permission.CAMERA)){
                    Log.i(TAG,"request permission");
                    ActivityCompat.requestPermissions(sInstance.mCurrentActivity, new String[]{Manifest.permission.CAMERA}, 111);
                    ret = 2;
                }else{
                    Log.i(TAG,"deny permission");
                    ret =0;
                }
            } else {
                Log.i(TAG,"try camera");
                // Camera.open() returns the first back-facing camera, or null when the device has
                // none; reading and writing back its parameters probes that it is usable before
                // release.
                cameraDevice = Camera.open();
                if (cameraDevice == null) {
                    Log.i(TAG,"no camera");
                    ret = 0;
                } else {
                    Camera.Parameters parameters = cameraDevice.getParameters();
                    cameraDevice.setParameters(parameters);
                    cameraDevice.release();
                    Log.i(TAG,"have camera");
                    ret = 1;
                }
            }
        } catch (Exception e) {
            Log.i(TAG,"exception");
            if (cameraDevice != null)
                try {
                    cameraDevice.release();
                } catch (Exception e2) {
                    Log.i(TAG, "exception on release");
                }
        }
        return ret;
    }
    
    /**
     * true only when both an accelerometer and a magnetic-field sensor exist.
     */
    public static boolean CheckCompass() {
        SensorManager sensorMgr = (SensorManager) sInstance.mCurrentActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorMgr != null) {
            Sensor gsensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor msensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (gsensor != null && msensor != null) {
                return true;
            }
        }
        return false;
    }

    public static void ForceGC() {
        Log.i(TAG, "ForceGC");
        System.gc();
    }

    public static void WGCheckNeedUpdate(){
    }
    
    public static void WGStartSaveUpdate(boolean isPatchMode){
    }
    
    /**
     * Returns null when the telephony service is missing and "" when it reports no device ID.
     */
    public static String getIMEI(){
        String ret = null;
        TelephonyManager tm = (TelephonyManager) sInstance.mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            ret = tm.getDeviceId();
            if(ret == null)
                ret = "";

        }
        return ret;
    }
    
    /**
     * Scans this process's /proc/<pid>/net/udp. Rows with exactly 13 fields are read as sockets:
     * field 1 is "address:port" with the port in hex, field 12 the drop count in decimal; other
     * rows are skipped. A row counts when its port equals abnormalPortLimit (0 matches any port)
     * and its drops reach abnormalDropsLimit; the result turns true once the count reaches
     * abnormalInfoCountLimit, and reading stops after 500 lines. Example: "00000000:1F90" has port
     * 0x1F90 = 8080.
     */
    public static boolean IsUdpAbnormal(int abnormalPortLimit,int abnormalDropsLimit,int abnormalInfoCountLimit){
        boolean result = false;
        int pid = android.os.Process.myPid();
        String procNetUdpFile = "/proc/pid/net/udp";
        // Swaps the word "pid" for the process id, e.g. 1234 gives "/proc/1234/net/udp".
        procNetUdpFile = procNetUdpFile.replace("pid", Integer.toString(pid));

        FileReader fstream = null;
        try {
            fstream = new FileReader(procNetUdpFile);
        } catch (FileNotFoundException e) {
            Log.i(TAG, "IsUdpAbnormal Could not read " + procNetUdpFile);
        }

        if (fstream != null) {
            try {
                BufferedReader in = new BufferedReader(fstream);
                String currentLine = null;
                int maxReadLines = 500;
                int currentLineNum = 0;
                int currentAbnormalCount = 0;
                while (((currentLine = in.readLine()) != null)){
                    currentLineNum = currentLineNum + 1;
                    String[] items = currentLine.trim().split("\\s+");
                    if (items.length == 13) {
                        int currentLocalPort = 0;
                        int currentDrops = 0;
                        String localAddressStr = items[1];
                        String localPortStr = localAddressStr.split(":")[1];
                        try {
                            // An unparsable port or drop count stays 0, so with limits of 0 such a
                            // row still counts.
                            currentLocalPort = Integer.parseInt(localPortStr, 16);
                        } catch (NumberFormatException e) {
                            Log.i(TAG, "IsUdpAbnormal failed to parse local port:" + localPortStr);
                        }

                        String dropsStr = items[12];
                        try {
                            currentDrops = Integer.parseInt(dropsStr);
                        } catch (NumberFormatException e) {
                            Log.i(TAG, "IsUdpAbnormal failed to parse drops:" + dropsStr);
                        }
                        
                        if (abnormalPortLimit == 0 || currentLocalPort == abnormalPortLimit) {
                            if (currentDrops >= abnormalDropsLimit) {
                                currentAbnormalCount ++;
                            }
                        }
                    }

                    // Checked after every line, so a count limit of 0 or less returns true on the
                    // first line read.
                    if(currentAbnormalCount >= abnormalInfoCountLimit){
                        result = true;
                    	break;
                    }

                    if(currentLineNum >= maxReadLines)
                    	break;
                }

                fstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the whole file with "\n" after each line, or "N/A" when it cannot be opened or a
     * read fails partway.
     */
    public static String GetUdpInfo() {
        String strReturn = "N/A";
        int pid = android.os.Process.myPid();
        Log.i(TAG, "GetUdpInfo pid " + pid);
        
        String procNetUdpFile = "/proc/pid/net/udp";
        procNetUdpFile = procNetUdpFile.replace("pid", Integer.toString(pid));

        FileReader fstream = null;
        try {
            fstream = new FileReader(procNetUdpFile);
        } catch (FileNotFoundException e) {
            Log.i(TAG, "GetUdpInfo Could not read " + procNetUdpFile);
        }

        if (fstream != null) {
            try {
                BufferedReader in = new BufferedReader(fstream);
                String line = null;
                StringBuffer stringBuffer = new StringBuffer();
                while ((line = in.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }
                strReturn = stringBuffer.toString();
                fstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        return strReturn;
    }

    /**
     * Compares by reference: true only when GetNetworkType returns the same interned "Wifi"
     * literal, not an equal string built at run time.
     */
    public static boolean IsUsingWifi(){
        return null != sInstance.mCurrentActivity && "Wifi" == sInstance.mCurrentActivity.GetNetworkType();
    }

    public static long GetTotalCpuTime() {
        long ret = 0;
        if (sInstance.mCurrentActivity != null) {
            ret = sInstance.mCurrentActivity.getTotalCPUTime();
        }
        return ret;
    }

    public static long GetAppProcessCPUTime() {
        long ret = 0;
        if (sInstance.mCurrentActivity != null) {
            ret = sInstance.mCurrentActivity.getAppProcessCPUTime();
        }
        return ret;
    }

    public static void StartCellInfoListener(){
        if (sInstance.mCurrentActivity != null) {
            sInstance.mCurrentActivity.startCellInfoListener();
        }
    }

    /**
     * Reads Wi-Fi strength when IsUsingWifi holds, otherwise the cellular one; 0 without an
     * activity.
     */
    public static int GetSignalStrength(){
        int signal = 0;
        if (sInstance.mCurrentActivity != null) {
            if (IsUsingWifi()) {
            	signal = sInstance.mCurrentActivity.getWifiSignalStrength();
            }
            else {
            	signal = sInstance.mCurrentActivity.getSignalStrength();
            }
        }
        return signal;
    }

    /**
     * Uses getAvailableBytes on API 18 and later and block arithmetic before it; both count only
     * the space available to the app.
     */
    public static long GetAvailableDiskSpaceInBytes(String path){
        StatFs statFs = new StatFs(path);
        long availableBytes=0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            availableBytes=getAvailableDiskSpaceInBytes_Api18(statFs);
        }else{
            availableBytes=getAvailableDiskSpaceInBytes_Api4(statFs);
        }
        return  availableBytes;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected static long getAvailableDiskSpaceInBytes_Api18(StatFs statFs) {
        return statFs.getAvailableBytes();
    }
    
    @TargetApi(Build.VERSION_CODES.DONUT)
    protected static long getAvailableDiskSpaceInBytes_Api4(StatFs statFs) {
        // The cast widens before multiplying: 4096-byte blocks times 1,000,000 blocks is
        // 4,096,000,000, past the int limit of 2,147,483,647.
        return (long)statFs.getBlockSize() * statFs.getAvailableBlocks();
    }

    public static boolean CheckQBrowserUpdateValid() {
    	return sInstance.mCurrentActivity.CheckQBrowserValid();
    }

    public static void DownloadQBrowser() {
    	
    	sInstance.mCurrentActivity.DownloadQBrowser();
    }

    public static void UpdateViaQBrowser() {
        sInstance.mCurrentActivity.StartQBrowserDownloadApp();
    }

    public static void InitLiveRecord(int appid) {
    }

    public static String GetInternalDataPath() {
        return Environment.getDataDirectory().getPath();
    }

    /**
     * Returns "" when the external storage directory is unavailable.
     */
    public static String GetSdCardRoot()
    {
        File path = Environment.getExternalStorageDirectory();
        if(path == null)
            return "";

        return path.getPath();
    }
    
    /**
     * Builds the path from UnityPlayer.currentActivity's package rather than mCurrentActivity and
     * does not check that it exists. Example: root "/storage/emulated/0" and package "com.x.y"
     * give "/storage/emulated/0/Android/data/com.x.y"; GetObbPath differs only in "obb".
     */
    public static String GetDataPath()
    {
        String sdRoot = Environment.getExternalStorageDirectory().getPath();
        String packageName = UnityPlayer.currentActivity.getPackageName();
        return sdRoot + "/Android/data/" + packageName;
    }

    /**
     * Returns "" when the external cache directory is unavailable.
     */
    public static String GetCachePath()
    {
        Context context = sInstance.mCurrentActivity.getApplicationContext();
        File p = context.getExternalCacheDir();
        return p != null ? p.getPath() : "";
    }

    public static String GetObbPath()
    {
        String sdRoot = Environment.getExternalStorageDirectory().getPath();
        String packageName = UnityPlayer.currentActivity.getPackageName();
        return sdRoot + "/Android/obb/" + packageName;
    }

    /**
     * Joins the two legacy ABI fields with ';', e.g. "armeabi-v7a;armeabi".
     */
    static String getCPUArchitectureInnerOld()
    {
        String abi = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        String result = abi + ";" + abi2;
        
        return result;
    }

    /**
     * Joins Build.SUPPORTED_ABIS in their order with ';', e.g. "arm64-v8a;armeabi-v7a;armeabi"; a
     * null or empty array gives null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static String getCPUArchitectureInnerLatest()
    {
        String result = null;
        String abis[] = Build.SUPPORTED_ABIS;
        if (abis != null)
        {
        	for (int i = 0; i < abis.length; i++)
        	{
        		if (result == null)
        		{
        			result = abis[i];
        		}
        		else
        		{
        			result = result + ";" + abis[i];
        		}
        	}
        	
        	return result;
        }
        
        return result;
    }

    /**
     * Logs the result together with which source produced it.
     */
    public static String getCPUArchitecture()
    {
        boolean useABIS = false;
        String result;
        // Build.SUPPORTED_ABIS is only available from API level 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            useABIS = true;
            result = getCPUArchitectureInnerLatest();
        }
        else
        {
            result = getCPUArchitectureInnerOld();
        }
    	
    	Log.i(TAG, "getCPUArchitecture " + result + ", useABIS " + useABIS);
        return result;
    }
 
    /**
     * Hashes the first signing certificate with MD5 and returns 32 lowercase hex digits; the loop
     * stops after that entry. Returns null when the package info has no signatures or the lookup
     * or hashing fails.
     */
    public static String getAPKSignature()
    {
        String result = null;

        try
        {
            PackageInfo info = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(
            		sInstance.mCurrentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null)
            {
            	for (int i = 0; i < info.signatures.length; i++)
            	{
            		Signature sign = info.signatures[i];
            		byte[] hexBytes = sign.toByteArray();
	                MessageDigest digest = MessageDigest.getInstance("MD5");
	                if (digest != null)
	                {
					    byte[] md5digest = digest.digest(hexBytes);
					    
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < md5digest.length; j++) {
						    // (b & 0xFF) | 0x100 lies between 0x100 and 0x1FF, so toHexString
						    // gives three digits and substring(1, 3) keeps the last two with any
						    // leading zero: byte 0x0A becomes "10a", then "0a".
						    sb.append(Integer.toHexString((md5digest[j] & 0xFF) | 0x100).substring(1, 3));
						}
	                	result = sb.toString();
	                	break;
	                }
            	}
            	
            	Log.i(TAG, "getAPKSignature " + result + " with signatures size " + info.signatures.length);
            	return result;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w(TAG, "getPackageSignature fail");
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String getAPKName()
    {
        return sInstance.mCurrentActivity.getPackageManager().getApplicationLabel(
        		 sInstance.mCurrentActivity.getApplicationInfo()).toString();
    }

    public static String getAPKBundleId()
    {
        return sInstance.mCurrentActivity.getPackageName();
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAPKVersionName()
    {
        String result = null;
        try
        {
            PackageInfo info = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(
            		sInstance.mCurrentActivity.getPackageName(), 0);
            if (info != null)
            {
            	result = info.versionName;
            } else {
                Log.w(TAG, "getPackageInfo is null when getAPKVersionName");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getAPKVersionCode()
    {
        int result = 0;
        try
        {
            PackageInfo info = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(
            		sInstance.mCurrentActivity.getPackageName(), 0);
            if (info != null)
            {
            	result = info.versionCode;
            } else {
                Log.w(TAG, "getPackageInfo is null when getAPKVersionCode");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return result;
    }
    
    public static int GetAndroidAPIVersion(){
    	return Build.VERSION.SDK_INT;
    }

    /**
     * Samples cpu0's current frequency on each scheduled run and decides whether it is held below
     * 95% of the cached maximum. A sample at or above that line, a non-numeric reading or an 81st
     * sample ends the check with -1. Otherwise each low sample counts down from 20: the tenth
     * records its value, the next nine must equal it or the countdown restarts, and the twentieth
     * reports the recorded value. At 30 ms per run the check lasts at least about 0.6 s and at
     * most about 2.4 s.
     */
    private static class CPUFreqLimitCheckTimerTask implements Runnable {	// 定时器任务
    	/**
    	 * Shared single-thread scheduler, created lazily by BeginCheckDeviceCondition and nulled
    	 * by ShutDown.
    	 */
    	public static ScheduledExecutorService sScheduler = null;
    	/**
    	 * Handle of the latest scheduled check; BeginCheckDeviceCondition writes it under the
    	 * class lock that OnComplete also takes.
    	 */
    	public static ScheduledFuture<?> sHandle = null;
        /**
         * Receives the result; set by BeginCheckDeviceCondition right after construction.
         */
        public WeNZMessageHub Owner = null;
        
        /**
         * Frequency recorded at the tenth low sample, -1 before that.
         */
        int CurCPUFreqLimitation = -1;
        /**
         * Low samples still needed before the recorded value is reported.
         */
        int LeftExecTimes = 20;
        /**
         * Numeric samples taken, never reset, so restarts cannot extend the check past 80 samples.
         */
        int TotalExecTimes = 0;
        
        /**
         * Static because the scheduler and the handle are shared by every check. Cancel interrupts
         * a run in progress, and shutdown stops the thread; the next check makes a new one.
         */
        public static void ShutDown(){
            try{
                if (sHandle != null){
                    sHandle.cancel(true);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            try{
                if (sScheduler != null){
                    sScheduler.shutdown();
                    // A shut-down executor rejects new tasks, so nulling it is what makes the next
                    // check build a fresh one.
                    sScheduler = null;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        
        public void run() {
        	String res = GetCurCPUScalingFreq();
			
			// A non-numeric reading, such as "Unknown" for an unreadable file, ends the check as
			// not capped.
			int curCPUFreq;
			try {
				curCPUFreq = Integer.parseInt(res);
			} catch (NumberFormatException e) {
				OnComplete(-1);
				return;
			}
			// Counts only readings that parsed.
			TotalExecTimes++;
			
			if(TotalExecTimes > 80){
				Log.d(TAG, "[nedma]timerTask.run() ends by too many exec times");
				OnComplete(-1);
				return;
			}
			// Example: a cached maximum of 2000000 puts the line at 1900000, so 1500000 counts as
			// low and 1950000 ends the check as not capped.
			if( curCPUFreq < mMaxCPUFreq_Int * 0.95){	// cpu频率被锁定
				LeftExecTimes--;
				// The twentieth low sample reports the value recorded at the tenth; it is not
				// compared itself.
				if (LeftExecTimes <= 0){
					Log.d(TAG, "[nedma]timerTask.run() ends by limitation comfirmed");
					OnComplete(CurCPUFreqLimitation);
				}
				else if(LeftExecTimes==10){
					CurCPUFreqLimitation = curCPUFreq;
				}
				else if(LeftExecTimes< 10 && CurCPUFreqLimitation != curCPUFreq) { // start over again
					Log.d(TAG, String.format("[nedma]curCPUFreq[%d] != CurCPUFreqLimitation[%d], whole process will start over again", curCPUFreq, CurCPUFreqLimitation));
					PrepareForStartingOver();
					
				}
			} 
			else {	// cpu频率未被锁定
				Log.d(TAG, "[nedma]timerTask.run() ends by NO limitation comfirmed");

            	OnComplete(-1);
			}
		}
        
        /**
         * Runs on the scheduler thread. The result is delivered before the periodic task is
         * cancelled, and cancel(false) lets this run return without interruption; fixed-rate runs
         * never overlap, so later samples wait until the report, which may run top, finishes.
         */
        void OnComplete(int CPUFreqLimitation){
        	if (Owner != null) {
        		Owner.ReportCPUFreqLimitCheckResult(CPUFreqLimitation);
				// Waits until BeginCheckDeviceCondition has stored this check's handle.
				synchronized (CPUFreqLimitCheckTimerTask.class) {
					sHandle.cancel(false);
				}
			}
        }
        
        /**
         * Leaves TotalExecTimes alone, so the 80-sample cap bounds the whole check.
         */
        void PrepareForStartingOver(){
			LeftExecTimes = 20;
			CurCPUFreqLimitation = -1;
		}
    }
    
    // Samples the current CPU frequency every 30 ms to detect whether it is being capped.
    public void BeginCheckDeviceCondition(){
    	// mMaxCPUFreq_Int must be cached first, through CacheMaxCPUFreq or GetMaxCPUFreq; with its
    	// initial -1 the first sample ends the check and reports 0.
    	Log.d(TAG, "[nedma]BeginCheckDeviceCondition");
		try {
			if (CPUFreqLimitCheckTimerTask.sScheduler == null){
				CPUFreqLimitCheckTimerTask.sScheduler = Executors.newSingleThreadScheduledExecutor();
			}
			// Stops further runs of any earlier check before starting a new one.
			if (CPUFreqLimitCheckTimerTask.sHandle != null){
				CPUFreqLimitCheckTimerTask.sHandle.cancel(true);
			}
			
			// A new task starts with fresh counters.
			CPUFreqLimitCheckTimerTask task = new CPUFreqLimitCheckTimerTask();
			task.Owner = this;
			// The lock spans the store, so a first run, which starts at once, cannot reach the
			// cancel in OnComplete until sHandle refers to this task.
			synchronized (CPUFreqLimitCheckTimerTask.class) {
				CPUFreqLimitCheckTimerTask.sHandle = CPUFreqLimitCheckTimerTask.sScheduler.scheduleAtFixedRate(
						task, 0, 30, TimeUnit.MILLISECONDS);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * A positive value sends the frequency, the top-based CPU usage and the battery temperature,
     * e.g. "CheckDeviceConditionResult_CPUFreqLimited=1500000_CpuUsage=17%_Temp=41.500000", since
     * %f prints six decimals; 0 or less sends "CheckDeviceConditionResult_CPUFreqLimited=0".
     */
    void ReportCPUFreqLimitCheckResult(int CPUFreqLimitation) {
        if (CPUFreqLimitation > 0) {
    		float temp = GetBatteryTemp();
			String cpuUsage = GetProcCPUUsage();
        	Log.i(TAG, String.format("[nedma]CPUFreqLimitation=%d, temp=%f cpuUsage=%s",
					CPUFreqLimitation, temp, cpuUsage));
    		String msg = String.format("CheckDeviceConditionResult_CPUFreqLimited=%d_CpuUsage=%s_Temp=%f",
    				CPUFreqLimitation, cpuUsage, temp);
    		UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", msg);
		} else {
        	Log.i(TAG, String.format("[nedma]CPUFreqLimitation=N/A"));
    		UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "CheckDeviceConditionResult_CPUFreqLimited=0");
		}
    }
    
    /**
     * Stores the three values in the private "OpenGLES3Config" preferences (mode 0) with commit,
     * which writes synchronously; nothing happens without an activity.
     */
    public static void SaveOpenGLES3Config(boolean enableGLES3, boolean enableGPUSkin, int memSizeForGPUSkin) {
        // save openglES3 config
        if (null != sInstance && null != sInstance.mCurrentActivity) {
            SharedPreferences settings = sInstance.mCurrentActivity.getSharedPreferences("OpenGLES3Config", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("EnableGLES3", enableGLES3);
            editor.putBoolean("EnableGPUSkin", enableGPUSkin);
            editor.putInt("MemSizeForGPUSkin", memSizeForGPUSkin);
            editor.commit();
            Log.i(TAG, "[Cat]SaveOpenGLES3Config:"+String.valueOf(enableGLES3)+","+String.valueOf(enableGPUSkin)+","+String.valueOf(memSizeForGPUSkin));
        }
    }

    /**
     * Starts the adapter on the UI thread; sInstance.mCurrentActivity is read when the runnable
     * runs, not when it is posted. StopGameKeeper mirrors it.
     */
    public static void StartGameKeeper() {
        sInstance.mCurrentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                TssGameKeeperAdapter.getInstance().Start(sInstance.mCurrentActivity);
            }
        });
    }

    public static void StopGameKeeper() {
        sInstance.mCurrentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                TssGameKeeperAdapter.getInstance().Stop(sInstance.mCurrentActivity);
            }
        });
    }

    /**
     * These getters return SystemInfoSurfaceRender's static fields as they stand at the time of
     * the call.
     */
    public static String GetGLRendererString() {
        return SystemInfoSurfaceRender.glRendererString;
    }
    public static String GetGLVendorString() {
        return SystemInfoSurfaceRender.glVendorString;
    }
    public static String GetGLVersionString() {
        return SystemInfoSurfaceRender.glVersion;
    }
    public static String GetGLExtensionsString() {
        return SystemInfoSurfaceRender.glExtensions;
    }

    /**
     * Takes a single permission name. Returns 1 while an earlier request still waits for its
     * answer, 2 when a request was just issued, and 0 when the permission is already granted or
     * the API level is below 23. The tips text is kept for the denial dialog.
     */
    public static int CheckAndRequestPermissions(String permissions, String deniedTips) {
        //debug log
        Log.d(TAG, "CheckAndRequestPermissions " + permissions);
        // Stored before the API and pending checks, so even a call that returns 1 replaces the
        // text a pending denial will show.
        deniedTipsCache = deniedTips;
        
        // Runtime permission requests exist from API level 23.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "CheckAndRequestPermissions not for sdk " + Build.VERSION.SDK_INT);
        }
        else{
        	if(MY_PERMISSIONS_REQUEST_WAITING_CALLBACK)
        	{
        		Log.d(TAG, "CheckAndRequestPermissions permission requesting");
        		return 1;
        	}
        	else
        	{
                // Wraps the single name in a list and keeps it only if it is not yet granted.
                List<String> permissionList = new ArrayList<String>();
                permissionList.add(permissions);
                
                List<String> needRequestPermissionList = new ArrayList<String>();
                for (String perm : permissionList) {
                    if (ContextCompat.checkSelfPermission(sInstance.mCurrentActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                    	needRequestPermissionList.add(perm);
                    }
                }
                
                if(needRequestPermissionList.size() > 0)
                {
                	// Set before the request so a second call during the system prompt returns 1.
                	MY_PERMISSIONS_REQUEST_WAITING_CALLBACK = true;
                	ActivityCompat.requestPermissions(sInstance.mCurrentActivity, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), MY_PERMISSIONS_REQUEST_TAG);
                
                	Log.d(TAG, "CheckAndRequestPermissions begin requestPermissions");
                	return 2;
                }
        	}
        	
        	return 0;
        }
        return 0;
    }
    
    /**
     * Handles only MY_PERMISSIONS_REQUEST_TAG. Each granted entry clears the waiting flag; each
     * denied entry leaves it set and posts the tips dialog, whose OK clears it. Empty result
     * arrays change nothing, so the flag stays set.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_TAG) {
            int count = permissions.length;
            for (int i = 0; i < count; i++) {
	            String perm = permissions[i];
	            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
	                Log.d(TAG, "onRequestPermissionsResult fail " + perm);
                	// Posting to the decor view runs the dialog on the UI thread after 450 ms,
                	// with the tips cached by the latest check.
                	sInstance.mCurrentActivity.getWindow().getDecorView().postDelayed(new DeniedTipsRunnable(deniedTipsCache), 450);
	                Log.d(TAG, "CheckAndRequestPermissions deniedPermissions exists");
	            }
	            else {
	            	MY_PERMISSIONS_REQUEST_WAITING_CALLBACK = false;
	            	Log.d(TAG, "onRequestPermissionsResult success " + perm);
	            }
            }
        }
    }
    
    /**
     * Country code of the current configuration's locale; it can be an empty string.
     */
    public static String GetLocalCountry() {
        Context ctx = sInstance.mCurrentActivity.getApplicationContext();
        return ctx.getResources().getConfiguration().locale.getCountry();
    }
}
