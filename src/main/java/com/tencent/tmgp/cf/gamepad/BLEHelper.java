/*
 * A lazily created singleton that only holds a public Bluetooth LE scan callback slot, which stays
 * null until some caller assigns it.
 */
package com.tencent.tmgp.cf.gamepad;

import android.bluetooth.BluetoothAdapter;

public class BLEHelper {

    public BluetoothAdapter.LeScanCallback m_LeScanCallback = null;

    private static BLEHelper Instance = null;

    public static BLEHelper getInstance() {
        if (Instance == null) {
            Instance = new BLEHelper();
        }
        return Instance;
    }
}
