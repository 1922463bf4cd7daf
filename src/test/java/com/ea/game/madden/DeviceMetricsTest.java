/*
 * Robolectric tests of DeviceMetrics' static readings: CPU ABI with NEON support and module name,
 * core count, free storage from StatFs, GPU strings taken from a GL10 context, and the Wi-Fi MAC
 * address.
 */
package com.ea.game.madden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class DeviceMetricsTest {

    @Test
    public void cpuMemoryAndStorageMetrics() {
        // An arm64-v8a ABI counts as NEON-capable and selects the NEON module name.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        // Free blocks of 4096 bytes: 2,000,000 outside and 1,000 inside; the larger volume counts,
        // divided before it is multiplied.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 3_000_000, 2_000_000, 2_000_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 3_000, 1_000, 1_000);
        // Reads the ABI and storage stats, so both are set before this call.
        DeviceMetrics.initCpuMetrics();

        assertTrue(DeviceMetrics.isNeonSupported());
        assertEquals("MaddenSocialNeon", DeviceMetrics.getModuleName());
        // The core count depends on the host, so only a lower bound is checked.
        assertTrue(DeviceMetrics.getNumCpuCores() >= 1);
        // 2,000,000 / 1024 truncates to 1953, and 1953 × 4096 = 7,999,488; multiplying first would
        // give 8,000,000.
        assertEquals(7_999_488L, DeviceMetrics.getTotalStorageSizeInKB());
        // This host has no /system/bin/cat: the frequency and memory readings keep their -1.
        assertEquals(-1, DeviceMetrics.getCPUFrequencyMaxInKHz());
        assertEquals(-1, DeviceMetrics.getTotalMemoryInKB());
        assertEquals(-1.0f, DeviceMetrics.getCPUBogoMips(), 0.0f);
    }

    @Test
    public void gpuStringsComeFromTheGlContext() {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> "gl-" + Integer.toHexString((Integer) args[0]));
        DeviceMetrics.initGpuMetrics(gl);
        assertEquals("gl-1f01", DeviceMetrics.getGraphicsRenderer());
        assertEquals("gl-1f00", DeviceMetrics.getGraphicsVendor());
        assertEquals("gl-1f02", DeviceMetrics.getGraphicsVersion());
        assertEquals("gl-1f03", DeviceMetrics.getExtensions());
    }

    @Test
    public void macAddressOfTheWifiConnection() {
        // The MAC comes from the connection info of the running activity's WifiManager, so an
        // activity is launched first.
        MaddenMainActivity game = Robolectric.buildActivity(MaddenMainActivity.class).setup().get();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:1a:2b:3c:4d:5e", DeviceMetrics.getMAC());
    }
}
