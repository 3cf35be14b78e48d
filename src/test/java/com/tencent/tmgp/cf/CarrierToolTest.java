/*
 * Tests the network and carrier queries of `WeNZMessageHub` against shadowed telephony,
 * connectivity and Wi-Fi services. `connect` installs a connected active network of a chosen type
 * with an LTE subtype and an APN-like extra string. One test covers the network type, the signal
 * level and the process UDP table. The other shows how the SIM operator and the APN are weighed
 * against each other to pick a `Carrier` index.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.channels.DatagramChannel;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class CarrierToolTest extends HubTestBase {

    private void connect(int type, String extraInfo) {
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ni.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
        // The extra info is where the APN name travels, and the carrier test varies it.
        shadowOf(ni).setExtraInfo(extraInfo);
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ni);
    }

    @Test
    public void networkTypeAndSignal() throws Exception {
        TelephonyManager tm = act.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName("China Mobile");
        assertEquals("China Mobile", WeNZMessageHub.GetTelecomInfo());
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the type is reported as "Unknown", not as an empty string.
        assertEquals("Unknown", WeNZMessageHub.GetNetworkType());
        connect(ConnectivityManager.TYPE_MOBILE, "cmnet");
        // On mobile the subtype name "LTE" is what gets reported.
        assertEquals("LTE", WeNZMessageHub.GetNetworkType());
        assertFalse(WeNZMessageHub.IsUsingWifi());
        WeNZMessageHub.StartCellInfoListener();
        idle();
        // With the listener started but no signal reading yet, the strength is 0.
        assertEquals(0, WeNZMessageHub.GetSignalStrength());
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build());
        // An LTE reading with an RSRP of -90 is expected to map to level 3.
        assertEquals(3, WeNZMessageHub.GetSignalStrength());
        connect(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(WeNZMessageHub.IsUsingWifi());
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setRssi(-50);
        shadowOf(act.getSystemService(WifiManager.class)).setConnectionInfo(wi);
        // Once Wi-Fi is active the Wi-Fi RSSI is used, and -50 is expected to map to level 4.
        assertEquals(4, WeNZMessageHub.GetSignalStrength());
        // This process's UDP table: an IPv4 socket with no drops.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        try (DatagramChannel udp = DatagramChannel.open(StandardProtocolFamily.INET)) {
            udp.bind(new InetSocketAddress("127.0.0.1", 0));
            int port = ((InetSocketAddress) udp.getLocalAddress()).getPort();
            // Ports appear as four uppercase hex digits between a colon and a space; for example,
            // port 8080 shows as ":1F90 ".
            assertTrue(WeNZMessageHub.GetUdpInfo().contains(String.format(":%04X ", port)));
            // These two calls differ only in the second argument, 0 versus 1, and for this socket
            // the first is expected to be abnormal and the second not.
            assertTrue(WeNZMessageHub.IsUdpAbnormal(port, 0, 1));
            assertFalse(WeNZMessageHub.IsUdpAbnormal(port, 1, 1));
        }
    }

    @Test
    public void carrierBySimAndApn() {
        TelephonyManager tm = act.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46001");
        connect(ConnectivityManager.TYPE_MOBILE, "3gnet");
        // The index is the `Carrier` enum's ordinal, so reordering the enum changes the numbers
        // Unity receives.
        assertEquals(Carrier.ChinaUnicom.ordinal(), WeNZMessageHub.GetCarrierIndex());
        connect(ConnectivityManager.TYPE_MOBILE, "cmnet.mnc000");   // a known APN of another carrier wins
        assertEquals(Carrier.ChinaMobile.ordinal(), WeNZMessageHub.GetCarrierIndex());
        connect(ConnectivityManager.TYPE_MOBILE, "internet");   // an unknown APN defers to the SIM
        assertEquals(Carrier.ChinaUnicom.ordinal(), WeNZMessageHub.GetCarrierIndex());
        connect(ConnectivityManager.TYPE_MOBILE, null);
        // With no APN at all, the SIM operator decides.
        assertEquals(Carrier.ChinaUnicom.ordinal(), WeNZMessageHub.GetCarrierIndex());
        connect(ConnectivityManager.TYPE_WIFI, null);   // no APN on Wi-Fi
        assertEquals(Carrier.ChinaUnicom.ordinal(), WeNZMessageHub.GetCarrierIndex());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Without a ready SIM the answer is `Unknown`, even though the operator code set earlier
        // is still present.
        assertEquals(Carrier.Unknown.ordinal(), WeNZMessageHub.GetCarrierIndex());
    }
}
