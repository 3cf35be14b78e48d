/*
 * Exercises the message hub's static device and app queries on the activity started by
 * HubTestBase. Robolectric shadows supply the build fields, telephony, sensors, battery broadcast
 * and package info. Messages sent to Unity are read through told(), which keeps only the
 * GameClient lines and drops other output. The tests cover device ranking from the white list, CPU
 * and memory readings, the device-condition report sent to Unity, storage paths and copying
 * assets, the framing of script crashes, and manifest metadata together with the GLES3
 * preferences.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WeNZMessageHubTest extends HubTestBase {

    @Test
    public void rankDeviceFromWhiteList() {
        // The flag starts out true so the test can see a rank-2 device turn it off while a rank-0
        // device leaves it on.
        WeNZMessageHub.acceptAutoAdjustGraphicsSettings = true;
        assertEquals(1, WeNZMessageHub.RankDevice());   // not listed
        // This brand and model rank 0, and the Redmi below ranks 2.
        ShadowBuild.setBrand("SAMSUNG");
        ShadowBuild.setModel("sm-g9500");
        assertEquals(0, WeNZMessageHub.RankDevice());
        assertTrue(WeNZMessageHub.acceptAutoAdjustGraphicsSettings);
        ShadowBuild.setBrand("xiaomi");
        ShadowBuild.setModel("Redmi 4A");
        assertEquals(2, WeNZMessageHub.RankDevice());
        assertFalse(WeNZMessageHub.acceptAutoAdjustGraphicsSettings);
    }

    @Test
    public void cpuAndMemoryFacts() {
        String max = WeNZMessageHub.GetMaxCPUFreq();
        // Passing max as the message shows the real value on failure, and N/A is allowed where the
        // frequency can't be read.
        assertTrue(max, max.matches("N/A|\\d+"));
        assertTrue(WeNZMessageHub.GetCurCPUScalingFreq().matches("Unknown|\\d+"));
        assertFalse(WeNZMessageHub.GetCurCPUScalingGovernor().isEmpty());
        // The ABI list is joined with semicolons, in the order Build gives it.
        assertEquals(String.join(";", Build.SUPPORTED_ABIS), WeNZMessageHub.getCPUArchitecture());
        assertEquals(Hooker.IsNeonSupported(), WeNZMessageHub.IsNeonSupported());
        assertTrue(WeNZMessageHub.GetProcCPUUsage() != null);
        assertTrue(WeNZMessageHub.GetTotalCpuTime() > 0);
        assertTrue(WeNZMessageHub.GetAppProcessCPUTime() > 0);
        assertTrue(Integer.parseInt(WeNZMessageHub.getRamSize()) > 0);
        assertTrue(WeNZMessageHub.getAppMemUse() >= 0);
    }

    @Test
    public void deviceConditionReachesUnity() throws Exception {
        // A positive frequency gives a full line with CPU usage and, last, a temperature equal to
        // Float.MAX_VALUE formatted with %f, while -1 gives only CPUFreqLimited=0.
        WeNZMessageHub.sInstance.ReportCPUFreqLimitCheckResult(1500000);
        WeNZMessageHub.sInstance.ReportCPUFreqLimitCheckResult(-1);
        String told = told();
        assertTrue(told, told.startsWith("CheckDeviceConditionResult_CPUFreqLimited=1500000_CpuUsage="));
        assertTrue(told, told.endsWith("_Temp=" + String.format("%f", Float.MAX_VALUE)
                + "\nCheckDeviceConditionResult_CPUFreqLimited=0\n"));
        // The check itself answers, as not capped where the CPU's frequency can't be read.
        boolean reports = WeNZMessageHub.GetCurCPUScalingFreq().matches("\\d+");
        WeNZMessageHub.GetMaxCPUFreq();
        WeNZMessageHub.OnDestroy();   // an earlier activity's end does not stop later checks
        // The check answers on another thread, so the test polls told(), which idles the looper
        // each time, up to 30 times at 100 ms, about 3 s in all.
        WeNZMessageHub.sInstance.BeginCheckDeviceCondition();
        told = "";
        for (int i = 0; i < 30 && told.isEmpty(); i++) {
            Thread.sleep(100);
            told = told();
        }
        assertTrue(told, told.startsWith("CheckDeviceConditionResult_CPUFreqLimited="));
        // Where the scaling frequency can't be read, the answer must be exactly the not-capped
        // line.
        assertTrue(told, reports || told.equals("CheckDeviceConditionResult_CPUFreqLimited=0\n"));
    }

    @Test
    public void deviceAndAppFacts() {
        ShadowBuild.setModel("SM-G9500");
        assertTrue(WeNZMessageHub.GetDeviceInfo().contains("|SM-G9500|"));
        // getIMEI reads the device id the telephony shadow was given.
        shadowOf(act.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        assertEquals("860000000000001", WeNZMessageHub.getIMEI());
        // The country comes from the default locale, which is US under Robolectric.
        assertEquals("US", WeNZMessageHub.GetLocalCountry());
        // The battery temperature arrives in tenths of a degree, so 345 reads back as 34.5.
        act.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 345));
        assertEquals(34.5f, WeNZMessageHub.GetBatteryTemp(), 0.001f);
        SensorManager sm = act.getSystemService(SensorManager.class);
        // An accelerometer alone is not a compass, and CheckCompass turns true only once a
        // magnetic-field sensor is added.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertFalse(WeNZMessageHub.CheckCompass());
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        assertTrue(WeNZMessageHub.CheckCompass());
        // Bundle id, label and versions come from the test manifest.
        assertEquals("com.tencent.tmgp.cfmnac", WeNZMessageHub.getAPKBundleId());
        assertEquals("Game", WeNZMessageHub.getAPKName());
        assertEquals("1.0", WeNZMessageHub.getAPKVersionName());
        assertEquals(1, WeNZMessageHub.getAPKVersionCode());
        // The signature is replaced with three bytes, and the hub turns it into the 32-digit
        // lowercase hex string checked here.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertEquals("5289df737df57326fcdd22597afb1fac", WeNZMessageHub.getAPKSignature());
    }

    @Test
    public void storagePathsAndBankCopy() throws Exception {
        String sd = Environment.getExternalStorageDirectory().getPath();
        assertEquals(sd, WeNZMessageHub.GetSdCardRoot());
        // The data and obb paths are the SD root plus Android/data or Android/obb and the package
        // name.
        assertEquals(sd + "/Android/data/com.tencent.tmgp.cfmnac", WeNZMessageHub.GetDataPath());
        assertEquals(sd + "/Android/obb/com.tencent.tmgp.cfmnac", WeNZMessageHub.GetObbPath());
        assertEquals(act.getExternalCacheDir().getPath(), WeNZMessageHub.GetCachePath());
        assertEquals(Environment.getDataDirectory().getPath(), WeNZMessageHub.GetInternalDataPath());
        File dir = act.getFilesDir();
        File copy = new File(dir, "DeviceWhiteList.xml");
        // The argument is a colon-separated list of asset names, and the destination directory
        // needs its trailing slash.
        WeNZMessageHub.CopyBankFromApk("NoSuch.bank:DeviceWhiteList.xml", dir + "/");
        assertFalse(copy.exists());   // the first missing asset stops the copy
        // A list whose first entry is empty still copies the named asset, and the copy matches it
        // byte for byte.
        WeNZMessageHub.CopyBankFromApk(":DeviceWhiteList.xml", dir + "/");
        assertArrayEquals(act.getAssets().open("DeviceWhiteList.xml").readAllBytes(), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void scriptCrashIsFramed() {
        try {
            // WGThrowException must throw, so fail() runs only if it returns.
            WeNZMessageHub.WGThrowException("NullReferenceException", "at Player.Update ()\n");
            fail();
        } catch (Exception e) {
            assertEquals("[C# Exception: NullReferenceException]\n---------------C# Crash Stack Begin-------------\n"
                    + "at Player.Update ()\n---------------C# Crash Stack End-------------\n", e.getMessage());
            // The top frame's file name is replaced with a bracketed marker, so crash reports
            // point at the plug-in manager.
            assertTrue(e.getStackTrace()[0].getFileName().startsWith("[SSGamePluginManager.java:"));
        }
    }

    @Test
    public void settingsFromManifestAndGles3Config() {
        assertEquals("1106087245", ConfigSetting.GetConfigMetaDataQQAppId());
        assertEquals("hJ3aT2xTj2CmA4iB", ConfigSetting.GetConfigMetaDataQQAppKey());
        assertEquals("wx4a8f2c6e1b3d5f70", ConfigSetting.GetConfigMetaDataWXAppId());
        assertEquals("5c1e9a7d3b2f4e6a8c0d1b3e5f7a9c2d", ConfigSetting.GetConfigMetaDataMSDKKey());
        assertEquals("1450012357", ConfigSetting.GetConfigMetaDataOfferId());
        // A key absent from the metadata yields null, not an exception.
        assertNull(ConfigSetting.GetConfigMetaData("setting_none"));
        // The values land in the OpenGLES3Config preferences under EnableGLES3, EnableGPUSkin and
        // MemSizeForGPUSkin.
        WeNZMessageHub.SaveOpenGLES3Config(true, false, 256);
        SharedPreferences p = act.getSharedPreferences("OpenGLES3Config", 0);
        assertTrue(p.getBoolean("EnableGLES3", false));
        assertFalse(p.getBoolean("EnableGPUSkin", true));
        assertEquals(256, p.getInt("MemSizeForGPUSkin", 0));
    }
}
