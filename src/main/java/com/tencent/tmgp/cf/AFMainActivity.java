/*
 * Hosts the game's Unity view and forwards its lifecycle, results and permission answers to the
 * login plug-in, TssGameKeeperAdapter and WeNZMessageHub. Its public methods either return a value
 * at once or, for slow or event-driven work (game pad scan and connection, screenshots, stick
 * input, 3D touch), answer later through SendToUnity as one "name=value" style string. View
 * changes are posted with runOnUiThread and Bluetooth scan steps with mHandler on the main looper,
 * so mScanning is only touched there. Local notifications take ids from a static counter and stay
 * in a static list until removed.
 */
package com.tencent.tmgp.cf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elriren.apollo.adapters.wtlogin.WTLoginPlugin;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.push.firebase.FirebasePush;
import com.tencent.tmgp.cf.gamepad.AxisEvent;
import com.tencent.tmgp.cf.gamepad.BLEConstants;
import com.tencent.tmgp.cf.gamepad.BLEHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The game activity. It hosts the Unity view, joins the static bridges to itself and answers the
 * calls WeNZMessageHub makes on it.
 */
public class AFMainActivity extends UnityPlayerNativeActivity {
    private static final String TAG = "AFMainActivity";

    // The LE scan for a game pad stops by itself after this long.
    static final long BLE_SCAN_PERIOD_MS = 10000;

    // Ids of the local notifications added and not yet removed; ids grow per call.
    private static final List<Integer> sNotificationIds = new ArrayList<Integer>();
    /**
     * Static, so ids keep growing across activity instances in one process and start again at 1 in
     * a new process.
     */
    private static int sLastNotificationId = 0;

    private GLSurfaceView mGLView;
    /**
     * Non-null exactly while the loading animation is on screen; read and written only on the UI
     * thread, which makes repeated show or hide calls harmless.
     */
    private View mLoadingView;
    /**
     * Volatile because InitInput may run on another thread than the one dispatching motion events.
     */
    private volatile boolean mInputInited = false;
    /**
     * Written by the phone state listener and read by getSignalStrength from any thread; stays 0
     * until the first signal report.
     */
    private volatile int mSignalLevel = 0;
    /**
     * Non-null once registered, so a second startCellInfoListener does nothing.
     */
    private PhoneStateListener mPhoneStateListener;

    /**
     * Every scan start, stop, timeout and connect runs on this main-looper handler, which orders
     * them without a lock.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current pad connection, null when there is none; volatile since the GATT callback runs
     * on a Bluetooth binder thread.
     */
    private volatile BluetoothGatt mGatt;
    private boolean mScanning = false;

    /**
     * Every asynchronous answer goes to the "GameClient" object's OnNativeMsgRecv as a single
     * string.
     */
    private static void SendToUnity(String msg) {
        UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ConfigSetting gets the activity before its QQ app id is read for the login plug-in on
        // the next lines.
        WeNZMessageHub.InitActivity(this);
        ConfigSetting.InitActivity(this);
        WTLoginPlugin.Instance.OnInitialize(this, ConfigSetting.GetConfigMetaDataQQAppId());

        // A GL view on top of the Unity view fills SystemInfoSurfaceRender's GL strings; it is
        // taken away once it has drawn its first frame.
        mGLView = new GLSurfaceView(this);
        SystemInfoSurfaceRender render = new SystemInfoSurfaceRender();
        render.setCallBack(new SystemInfoSurfaceRender.CallBack() {
            public void onDrawFrame() {
                // View changes must happen on the UI thread, while a renderer's frames run on the
                // GL thread, so the removal is posted.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mUnityPlayer.removeView(mGLView);
                    }
                });
            }
        });
        mGLView.setRenderer(render);
        // The GL view only gets a surface, and so only draws, once it is attached to the window
        // here.
        mUnityPlayer.addView(mGLView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TssGameKeeperAdapter.getInstance().onResume();
        WTLoginPlugin.Instance.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TssGameKeeperAdapter.getInstance().onPause();
        WTLoginPlugin.Instance.OnPause();
    }

    @Override
    protected void onDestroy() {
        // The hub and the login plug-in are released while the activity is still alive, before
        // super.onDestroy.
        WeNZMessageHub.OnDestroy();
        WTLoginPlugin.Instance.OnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on unfiltered to the login plug-in.
        WTLoginPlugin.Instance.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WeNZMessageHub.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Registers push for the account through the IMSDK Firebase plug-in; the token comes back in
     * the result's extra JSON.
     */
    public void RegisterXGPush(final String openId) {
        // A new FirebasePush is made per call, and the result is only logged; Unity hears nothing
        // back from here.
        new FirebasePush(this).registerPush(openId, new IMSDKResultListener<IMSDKResult>() {
            @Override
            public void onResult(IMSDKResult result) {
                Log.i(TAG, "RegisterXGPush " + openId + " result: " + result.imsdkRetCode + " " + result.imsdkRetMsg
                        + " " + result.retExtraJson);
            }
        });
    }

    /**
     * Stick input is forwarded to Unity only after this call.
     */
    public void InitInput() {
        mInputInited = true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Only move events from a source whose bits include all of SOURCE_JOYSTICK are sent on,
        // and only after InitInput; button events take other paths.
        if (mInputInited && (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            AxisEvent axis = new AxisEvent();
            axis.setLeft3DX(event.getAxisValue(MotionEvent.AXIS_X));
            axis.setLeft3DY(event.getAxisValue(MotionEvent.AXIS_Y));
            axis.setRight3DZ(event.getAxisValue(MotionEvent.AXIS_Z));
            axis.setRight3DRZ(event.getAxisValue(MotionEvent.AXIS_RZ));
            axis.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
            axis.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            axis.setL2(event.getAxisValue(MotionEvent.AXIS_LTRIGGER));
            axis.setR2(event.getAxisValue(MotionEvent.AXIS_RTRIGGER));
            axis.setGamepadIndex(event.getDeviceId());
            axis.setEventTime(event.getEventTime());
            axis.setMontionEvent(event);
            // Example: pad 3 at event time 12345 (uptime ms) with left X 0.5 sends
            // "AxisEvent=3_12345_0.500000_..." with ten fields; %f prints six decimals and follows
            // the default locale's decimal separator.
            SendToUnity(String.format("AxisEvent=%d_%d_%f_%f_%f_%f_%f_%f_%f_%f", axis.getGamepadIndex(),
                    axis.getEventTime(), axis.getLeft3DX(), axis.getLeft3DY(), axis.getRight3DZ(),
                    axis.getRight3DRZ(), axis.getHatX(), axis.getHatY(), axis.getL2(), axis.getR2()));
        }
        // The event always reaches super too, whether or not Unity was sent it.
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Scans for a Gamesir pad over Bluetooth LE and connects to the first one found. Unity hears
     * each step under the BLEConstants names.
     */
    public void ConnectToGamePad() {
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bm == null ? null : bm.getAdapter();
        if (mBluetoothAdapter == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.i(TAG, "No Bluetooth LE on this device.");
            // With no LE support Unity gets the same stop message a scan timeout would give, so it
            // has one end signal to wait for.
            SendToUnity(BLEConstants.ACTION_BLE_SCAN_STOP);
            return;
        }
        // The callback is kept on the BLEHelper singleton because stopLeScan must get the same
        // instance that startLeScan registered.
        BLEHelper.getInstance().m_LeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                // Device names can be null; the match is a case-insensitive substring test against
                // BLEConstants.GAMESIR.
                if (name != null && name.toLowerCase().contains(BLEConstants.GAMESIR.toLowerCase())) {
                    // Scan results arrive off the main thread and a pad may advertise several
                    // times before the scan stops; posting here and testing mScanning lets only
                    // the first hit connect.
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mScanning) {
                                StopGamePadScan();
                                // autoConnect false asks for a direct connection now, instead of
                                // waiting for the device to come in range.
                                mGatt = device.connectGatt(AFMainActivity.this, false, mGattCallback);
                            }
                        }
                    });
                }
            }
        };
        mHandler.post(new Runnable() {
            public void run() {
                // startLeScan returns false when the scan could not start; Unity then hears stop
                // right away, and the timeout is posted only for a running scan.
                mScanning = mBluetoothAdapter.startLeScan(BLEHelper.getInstance().m_LeScanCallback);
                SendToUnity(mScanning ? BLEConstants.ACTION_BLE_SCAN_START : BLEConstants.ACTION_BLE_SCAN_STOP);
                if (mScanning) {
                    mHandler.postDelayed(mStopScan, BLE_SCAN_PERIOD_MS);
                }
            }
        });
    }

    /**
     * Kept in a field so StopGamePadScan can remove the pending timeout when a pad is found first.
     */
    private final Runnable mStopScan = new Runnable() {
        public void run() {
            StopGamePadScan();
        }
    };

    private void StopGamePadScan() {
        // A no-op unless scanning, so a second stop, such as the timeout after a pad was found,
        // sends Unity no duplicate stop message.
        if (mScanning) {
            mScanning = false;
            mHandler.removeCallbacks(mStopScan);
            mBluetoothAdapter.stopLeScan(BLEHelper.getInstance().m_LeScanCallback);
            SendToUnity(BLEConstants.ACTION_BLE_SCAN_STOP);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                SendToUnity(BLEConstants.ACTION_BLE_CONNECTED + "=" + gatt.getDevice().getName());
                // Service discovery fills getServices, which VibrateGamePad needs to find a
                // writable characteristic.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mGatt) {
                // The pad went away by itself.
                mGatt = null;
                gatt.close();
                SendToUnity(BLEConstants.ACTION_BLE_DISCONNECTED);
            }
        }
    };

    // Once closed, the GATT reports nothing more, so Unity is told here.
    public void DisconnectToGamePad() {
        // A local copy, so the test and the calls use one object even if the callback clears mGatt
        // at the same time.
        BluetoothGatt gatt = mGatt;
        if (gatt != null) {
            // Cleared before disconnecting, so if a disconnect report still arrives its gatt ==
            // mGatt test fails and Unity is not told twice.
            mGatt = null;
            gatt.disconnect();
            gatt.close();
            SendToUnity(BLEConstants.ACTION_BLE_DISCONNECTED);
        }
    }

    /**
     * Writes the vibration payload to the first writable characteristic the pad offers.
     */
    public void VibrateGamePad() {
        if (mGatt == null) {
            return;
        }
        // getServices is empty until discovery finishes; until then nothing is written.
        for (BluetoothGattService service : mGatt.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                // Either write type qualifies; the first match in service then characteristic
                // order gets the payload, and only one write is made.
                if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    c.setValue(BLEConstants.VIBRATION_DATA);
                    mGatt.writeCharacteristic(c);
                    return;
                }
            }
        }
    }

    /**
     * Tells Unity 1 when a touch screen reports pressure, else 0.
     */
    public void Req3DTouchSupportedInfo() {
        int supported = 0;
        // Any touch screen with a pressure motion range sets the answer to 1; with no input
        // devices Unity gets 0.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && device.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)
                    && device.getMotionRange(MotionEvent.AXIS_PRESSURE) != null) {
                supported = 1;
            }
        }
        SendToUnity("3DTouchSupported=" + supported);
    }

    // This process's PSS, in MB.
    public int getAppMemUse() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // getTotalPss is in kB, and integer division rounds down: 150000 kB gives 146.
        return info.getTotalPss() / 1024;
    }

    public boolean IsNeonSupported() {
        return Hooker.IsNeonSupported();
    }

    // In degrees Celsius; Float.MAX_VALUE when the battery has not reported.
    public float GetBatteryTemperature() {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return Float.MAX_VALUE;
        }
        // The extra is in tenths of a degree, so 345 gives 34.5; a broadcast without the extra
        // gives 0.0.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
    }

    public String GetPackageName() {
        return getPackageName();
    }

    public String GetNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without telephony the answer is "Unknown"; the operator name itself can be an empty
        // string, for instance without a SIM.
        return tm == null ? "Unknown" : tm.getNetworkOperatorName();
    }

    /**
     * "Wifi" is returned as this literal: WeNZMessageHub.IsUsingWifi compares it with ==.
     */
    public String GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "Unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        }
        // Mobile networks report their subtype name, such as "LTE"; other types, such as Ethernet,
        // report the type name.
        String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
        return name != null ? name : "Unknown";
    }

    public String GetDeviceInfo() {
        return Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT;
    }

    /**
     * Lays the loading animation (layout "loading_anim") over the Unity view and starts it.
     */
    public void showLoadingAnim() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Already showing: return, so repeated calls do not stack views.
                if (mLoadingView != null) {
                    return;
                }
                // The layout is found by name at run time; its root's background must be an
                // AnimationDrawable for the cast below.
                int layoutId = getResources().getIdentifier("loading_anim", "layout", getPackageName());
                // Inflated against mUnityPlayer for its layout params but not attached; addView
                // attaches it next.
                mLoadingView = getLayoutInflater().inflate(layoutId, mUnityPlayer, false);
                mUnityPlayer.addView(mLoadingView);
                ((AnimationDrawable) mLoadingView.getBackground()).start();
            }
        });
    }

    public void hideLoadingAnim() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mLoadingView != null) {
                    ((AnimationDrawable) mLoadingView.getBackground()).stop();
                    mUnityPlayer.removeView(mLoadingView);
                    // Nulled so the next show inflates a fresh view.
                    mLoadingView = null;
                }
            }
        });
    }

    /**
     * Writes the image into the public Pictures folder and has the media scanner index it.
     */
    public void saveImageIntoAlbum(byte[] byteArray) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The current time in ms makes each call's file new; the bytes are written as given,
        // without decoding.
        File file = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            // If the folder cannot be made, FileOutputStream throws FileNotFoundException, an
            // IOException, and Unity gets Screenshot_NO.
            dir.mkdirs();
            out = new FileOutputStream(file);
            out.write(byteArray);
            // Closed and nulled inside the try, so a failing close also reports NO, and the
            // finally block only closes after a failed write.
            out.close();
            out = null;
            // The scan runs in the background; YES is sent without waiting for it.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            SendToUnity("Screenshot_YES");
        } catch (IOException e) {
            Log.e(TAG, "saveImageIntoAlbum failed: " + e);
            SendToUnity("Screenshot_NO");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts the image through MediaStore.Images.
     */
    public void saveImageIntoAlbum2(byte[] byteArray) {
        // Null or undecodable bytes leave bitmap null, and insertImage returns null when the
        // insert fails; either way Unity gets Screenshot_NO.
        Bitmap bitmap = byteArray == null ? null : BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        String url = null;
        if (bitmap != null) {
            url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                    "Screenshot_" + System.currentTimeMillis(), null);
        }
        Log.i(TAG, "saveImageIntoAlbum2 " + url);
        SendToUnity(url != null ? "Screenshot_YES" : "Screenshot_NO");
    }

    // 0-255, or -1 when the system has no value.
    public int getScreenBrightness() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    public void SetBrightness(final int value) {
        runOnUiThread(new Runnable() {
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window's brightness runs from 0 to 1, so 128 gives about 0.5; a negative
                // value, as from -255, gives the system setting back.
                lp.screenBrightness = value / 255.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The id is the request code because PendingIntents match on request code and intent but not
     * extras; without it, every notification would share one PendingIntent.
     */
    private PendingIntent NotificationIntent(int id, String msg, int flags) {
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra(NotificationReceiver.EXTRA_ID, id);
        intent.putExtra(NotificationReceiver.EXTRA_MSG, msg);
        return PendingIntent.getBroadcast(this, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts msg as a local notification after delaySeconds, through an alarm that
     * NotificationReceiver answers. Returns the notification's id.
     */
    public int AddDelayedNotification(String msg, int delaySeconds) {
        // Pre-increment, so the first id is 1.
        int id = ++sLastNotificationId;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the long multiply keeps 30 days
        // (2592000 s, 2592000000 ms) from overflowing int.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L,
                NotificationIntent(id, msg, PendingIntent.FLAG_UPDATE_CURRENT));
        sNotificationIds.add(id);
        return id;
    }

    public void RemoveNotification(int notificationId) {
        // FLAG_NO_CREATE returns the existing PendingIntent for this id or null; the null message
        // does not matter since extras take no part in the match.
        PendingIntent pi = NotificationIntent(notificationId, null, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            // Cancelling the PendingIntent itself makes later lookups for this id return null.
            pi.cancel();
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        // Removes the Integer value; remove(int) would remove by position instead.
        sNotificationIds.remove(Integer.valueOf(notificationId));
    }

    public void RemoveAllNotifications() {
        // Iterates over a copy because RemoveNotification removes from sNotificationIds during the
        // loop.
        for (Integer id : new ArrayList<Integer>(sNotificationIds)) {
            RemoveNotification(id);
        }
    }

    // Sum of the first ("cpu") line of /proc/stat, in clock ticks; 0 when unreadable.
    public long getTotalCPUTime() {
        String line = ReadFirstLine("/proc/stat");
        long total = 0;
        if (line != null) {
            // Index 0 is the "cpu" label, so "cpu  10 20 30 40" gives 100; idle time is part of
            // the sum.
            String[] items = line.trim().split("\\s+");
            for (int i = 1; i < items.length; i++) {
                total += Long.parseLong(items[i]);
            }
        }
        return total;
    }

    // utime + stime + cutime + cstime of this process (/proc/self is /proc/<pid>), in clock ticks;
    // 0 when unreadable.
    public long getAppProcessCPUTime() {
        String line = ReadFirstLine("/proc/self/stat");
        if (line == null) {
            return 0;
        }
        // The process name in brackets may hold spaces; the fields after it start with the state
        // (field 3), so utime (field 14) is at index 11.
        String[] items = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        // Indices 11 to 14 are fields 14 to 17: the process's user and system time and those of
        // its waited-for children.
        return Long.parseLong(items[11]) + Long.parseLong(items[12]) + Long.parseLong(items[13])
                + Long.parseLong(items[14]);
    }

    /**
     * Null when the file cannot be opened or read, and also when it is empty.
     */
    private static String ReadFirstLine(String path) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path));
            return br.readLine();
        } catch (IOException e) {
            Log.i(TAG, "Could not read " + path);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the latest signal level (0-4) for getSignalStrength. The listener is made on the UI
     * thread, which has the looper it needs.
     */
    public void startCellInfoListener() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mPhoneStateListener != null) {
                    return;
                }
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // getLevel reports a bucket from 0 to 4, not a dBm value.
                        mSignalLevel = signalStrength.getLevel();
                    }
                };
                tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    public int getSignalStrength() {
        return mSignalLevel;
    }

    public int getWifiSignalStrength() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Five levels give 0 to 4; the application context is used for WifiManager so the activity
        // is not held by the service.
        return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
    }

    static final String QBROWSER_PACKAGE = "com.tencent.mtt";

    public boolean CheckQBrowserValid() {
        try {
            // NameNotFoundException means the package is not installed for this user; flags 0 asks
            // for no extra info.
            getPackageManager().getPackageInfo(QBROWSER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void StartView(String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK opens the target in its own task; setPackage limits the match to that one app,
        // and with no match the failure is only logged and the caller is not told.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + intent);
        }
    }

    // QQ Browser's store page.
    public void DownloadQBrowser() {
        StartView("market://details?id=" + QBROWSER_PACKAGE, null);
    }

    // This game's store page, opened in QQ Browser.
    public void StartQBrowserDownloadApp() {
        StartView("market://details?id=" + getPackageName(), QBROWSER_PACKAGE);
    }
}
