/*
 * Works out the phone's mobile carrier and returns it as a Carrier ordinal. The public entry reads
 * the SIM operator code and a normalised APN name. The private overload maps each of them to a
 * Carrier and picks one: the SIM answer wins unless the APN names a different known carrier. Both
 * readers are public and can be called alone. They return an empty string when the SIM is not
 * ready or no connected network is found, though the Wi-Fi branch can pass back null.
 */
package com.tencent.tmgp.cf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

class CarrierTool {
    static String TAG = "CarrierTool";

    /**
     * Returns an int rather than a Carrier, so callers receive the ordinal. For example, SIM code
     * 46001 with APN CMWAP gives 2 (ChinaMobile), because the APN is known and disagrees with the
     * SIM.
     */
    public static int GetCurrentCarrier(Context ctx) {
        String carrier_code = GetCurrentCarrierCode(ctx);

        String apnName = GetCurrentAPN(ctx);

        int result = GetCurrentCarrier(carrier_code, apnName);
        Log.i(TAG, "GetCurrentCarrier with carrierCode: " + carrier_code + " ,apnName: " + apnName + ", result=" + result);
        return result;
    }

    /**
     * The SIM operator code is the MCC+MNC string, such as 46000. The result is empty when no
     * TelephonyManager is available or the SIM is not READY, and the overload maps empty to
     * Unknown.
     */
    public static String GetCurrentCarrierCode(Context ctx) {
        String carrier_code = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm
                && TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
            carrier_code = tm.getSimOperator();
        }
        return carrier_code;
    }

    /**
     * CarrierCode must be non-null because equals is called on it. A null APN (GetCurrentAPN's
     * getExtraInfo on Wi-Fi) is taken as no APN.
     */
    private static int GetCurrentCarrier(String CarrierCode, String apnName) {
        Carrier CarrierbySIM = Carrier.Unknown;
        // Only these exact codes are recognised; any other code, including the empty string, falls
        // to Unknown.
        if (CarrierCode.equals("46000") || CarrierCode.equals("46002") || CarrierCode.equals("46007")) {
            CarrierbySIM = Carrier.ChinaMobile;
        } else if (CarrierCode.equals("46001") || CarrierCode.equals("46006")) {
            CarrierbySIM = Carrier.ChinaUnicom;
        } else if (CarrierCode.equals("46003") || CarrierCode.equals("46005")) {
            CarrierbySIM = Carrier.ChinaTelecom;
        } else if (CarrierCode.equals("46004")) {
            CarrierbySIM = Carrier.ChinaSpacecom;
        } else {
            CarrierbySIM = Carrier.Unknown;
        }

        Carrier CarrierbyAPN = Carrier.Unknown;
        // An empty or null APN means no connected mobile or Wi-Fi network was found, or no APN
        // on it. It becomes None, which defers to the SIM result.
        if (apnName == null || apnName.equals("")) {
            CarrierbyAPN = Carrier.None;
        } else {
            // These names must match the uppercase forms GetCurrentAPN produces; its WAP and NET
            // results match none of them and become Unknown.
            if (apnName.equals("CMWAP") || apnName.equals("CMNET")) {
                CarrierbyAPN = Carrier.ChinaMobile;
            } else if (apnName.equals("UNIWAP") || apnName.equals("UNINET") || apnName.equals("3GWAP") || apnName.equals("3GNET")) {
                CarrierbyAPN = Carrier.ChinaUnicom;
            } else if (apnName.equals("CTWAP") || apnName.equals("CTNET")) {
                CarrierbyAPN = Carrier.ChinaTelecom;
            } else {
                CarrierbyAPN = Carrier.Unknown;
            }
        }

        // The SIM result stands when the APN is None, Unknown or agrees with it. SIM 46003 with
        // APN CTNET returns 4 (ChinaTelecom), while SIM 99999 with APN UNINET returns 3
        // (ChinaUnicom). ChinaSpacecom can only come from the SIM.
        if (CarrierbyAPN.equals(Carrier.None) || CarrierbyAPN.equals(Carrier.Unknown)
                || CarrierbyAPN.equals(CarrierbySIM)) {
            return CarrierbySIM.ordinal();
        } else {
            return CarrierbyAPN.ordinal();
        }
    }

    /**
     * A null ConnectivityManager, no connected active network, or a network that is neither Wi-Fi
     * nor mobile all give the empty string.
     */
    public static String GetCurrentAPN(Context ctx) {
        String apn = "";
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && info.isConnected()) {
            int NetType = info.getType();
            if (NetType == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi the extra info is passed on unnormalised and may be null; the overload
                // treats null as no APN.
                apn = info.getExtraInfo();
            } else if (NetType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = info.getExtraInfo();
                if (extraInfo == null) {
                    Log.e(TAG, "ConnectivityManager getExtraInfo is null");
                    return "";
                }
                // Matching is a case-insensitive prefix test, so for example "cmnet.xyz" becomes
                // CMNET.
                final String low_extra_info = extraInfo.toLowerCase();
                if (low_extra_info.startsWith("cmwap")) {
                    apn = "CMWAP";
                } else if (low_extra_info.startsWith("cmnet") || low_extra_info.startsWith("epc.tmobile.com")) {
                    apn = "CMNET";
                } else if (low_extra_info.startsWith("uniwap")) {
                    apn = "UNIWAP";
                } else if (low_extra_info.startsWith("uninet")) {
                    apn = "UNINET";
                } else if (low_extra_info.startsWith("wap")) {
                    apn = "WAP";
                } else if (low_extra_info.startsWith("net")) {
                    apn = "NET";
                } else if (low_extra_info.startsWith("ctwap")) {
                    apn = "CTWAP";
                } else if (low_extra_info.startsWith("ctnet")) {
                    apn = "CTNET";
                } else if (low_extra_info.startsWith("3gwap")) {
                    apn = "3GWAP";
                } else if (low_extra_info.startsWith("3gnet")) {
                    apn = "3GNET";
                } else {
                    // An unmatched name is returned uppercased; because it matched no prefix, the
                    // overload maps it to Unknown.
                    apn = low_extra_info.toUpperCase();
                }
            }
        }
        return apn;
    }
}
