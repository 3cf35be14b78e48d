/*
 * Shared string keys, action names and fixed values for the gamepad Bluetooth LE code, all public
 * static final.
 */
package com.tencent.tmgp.cf.gamepad;

public class BLEConstants {

    public static final String GAMESIR = "Gamesir";// gamesir
    // 操作请求事件的前缀
    public static final String KEY_CODE_FROM_SERVICE = "KEY_CODE_FROM_SERVICE_SDK";
    public static final String BLE_DEVICE_NAME = "BLE_DEVICE_NAME";
    public static final String ACTION_BLE_SCAN_START = "ACTION_BLE_SCAN_START";
    public static final String ACTION_BLE_SCAN_STOP = "ACTION_BLE_SCAN_STOP";
    public static final String ACTION_BLE_CONNECTED = "ACTION_BLE_CONNECTED";
    public static final String ACTION_BLE_DISCONNECTED = "ACTION_BLE_DISCONNECTED";
    public static final String HANDLE_NAME_GAMESIR = "Gamesir";
    public static final String STATE_DATA = "KEY_CODE_FROM_SERVICE.STATE_DATA";
    // 最大线程数量
    public static final int MAX_THREAD_COUNT = 1;
    /**
     * A five-byte payload. final fixes only the array reference, so a write to any element changes
     * it for every user.
     */
    public static final byte[] VIBRATION_DATA = new byte[]{0x04, (byte) 0xFF, 0x04, (byte) 0xFF, 0x04};
    // 按键对应的code
    public static final String KEY_CODE = "KEY_CODE";
    // 手柄索引
    public static final String KEY_INDEX = "KEY_INDEX";
    public static final String KEY_3D = "KEY_3D";

}
