/*
 * Tests the Bluetooth LE gamepad flow and game-controller input of `WeNZMessageHub`. `adapter`
 * turns on the LE feature and the adapter, and `device` makes a named shadow device. The scan test
 * feeds LE scan results by hand, lets the gamepad's GATT connect, then vibrates the pad and
 * disconnects it. Every step is checked through the messages `told()` returns, and each `told()`
 * is expected to hold only what was sent since the previous call. A last test covers joystick
 * events and the 3D Touch query.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.tencent.tmgp.cf.gamepad.BLEConstants;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class GamePadTest extends HubTestBase {

    private BluetoothAdapter adapter() {
        // Without this feature flag the scan stops at once, as the second test shows.
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = act.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void scanConnectVibrateDisconnect() {
        BluetoothAdapter adapter = adapter();
        // A return of 0 only means the scan started; results arrive through the LE callback.
        assertEquals(0, WeNZMessageHub.ConnectToGamePad());
        assertEquals("ACTION_BLE_SCAN_START\n", told());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice mouse = device("00:11:22:33:44:55", "BT Mouse");
        BluetoothDevice pad = device("00:11:22:33:44:66", "GAMESIR-X2s");
        scan.onLeScan(mouse, -60, new byte[0]);
        // A device whose name is not accepted is ignored silently: no message is sent and, as
        // checked below, no GATT connection is opened.
        assertEquals("", told());
        scan.onLeScan(pad, -40, new byte[0]);
        // Finding the pad stops the scan, removes the callback and opens a GATT connection to that
        // device only.
        assertEquals("ACTION_BLE_SCAN_STOP\n", told());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(mouse).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        // The service and characteristic UUIDs are random, so connecting and vibrating are
        // expected to work without particular UUIDs. The service holds one readable and one
        // writable characteristic.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals("ACTION_BLE_CONNECTED=GAMESIR-X2s\n", told());
        assertEquals(0, WeNZMessageHub.VibrateGamePad());
        // Vibration writes exactly the `BLEConstants.VIBRATION_DATA` bytes over the connected
        // GATT.
        assertArrayEquals(BLEConstants.VIBRATION_DATA, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, WeNZMessageHub.DisconnectToGamePad());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("ACTION_BLE_DISCONNECTED\n", told());
    }

    @Test
    public void scanStopsWithoutLeOrAfterTime() {
        WeNZMessageHub.ConnectToGamePad();
        assertEquals("ACTION_BLE_SCAN_STOP\n", told());   // no LE on this device
        BluetoothAdapter adapter = adapter();
        WeNZMessageHub.ConnectToGamePad();
        assertEquals("ACTION_BLE_SCAN_START\n", told());
        // Advancing the main looper by the full scan period must end the scan even though no pad
        // was found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AFMainActivity.BLE_SCAN_PERIOD_MS));
        assertEquals("ACTION_BLE_SCAN_STOP\n", told());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void stickInputAfterInitInputAnd3DTouch() {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        pc.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        long now = SystemClock.uptimeMillis();
        // This builds a single-pointer joystick move from device 3 with X at 0.5 and the right
        // trigger at 1.
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{pp},
                new MotionEvent.PointerCoords[]{pc}, 0, 0, 1, 1, 3, 0, InputDevice.SOURCE_JOYSTICK, 0);
        act.dispatchGenericMotionEvent(stick);
        // Before `InitUnityInput` is called, joystick events are not forwarded.
        assertEquals("", told());
        WeNZMessageHub.InitUnityInput();
        act.dispatchGenericMotionEvent(stick);
        // The message carries the device id, the event time in milliseconds and eight axis values
        // with six decimals; X comes first at 0.5 and the right trigger last at 1.0.
        assertEquals(String.format("AxisEvent=3_%d_0.500000_0.000000_0.000000_0.000000_0.000000_0.000000_0.000000_1.000000\n", now), told());
        assertEquals(0, WeNZMessageHub.Req3DTouchSupportedInfo());
        // With no input device reporting a pressure range, 3D Touch is reported as unsupported.
        assertEquals("3DTouchSupported=0\n", told());
        InputDevice touch = new InputDevice.Builder().setId(7).setName("touch").setSources(InputDevice.SOURCE_TOUCHSCREEN)
                .addMotionRange(MotionEvent.AXIS_PRESSURE, InputDevice.SOURCE_TOUCHSCREEN, 0, 1, 0, 0, 0).build();
        shadowOf(act.getSystemService(InputManager.class)).addInputDevice(touch);
        WeNZMessageHub.Req3DTouchSupportedInfo();
        assertEquals("3DTouchSupported=1\n", told());
    }
}
