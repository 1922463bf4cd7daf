/*
 * Gathers hardware facts into static fields that the rest of the program reads through getters.
 * initCpuMetrics fills CPU features, frequencies, core count, memory and free storage from /proc,
 * /sys and StatFs. initGpuMetrics fills the four GL description strings. A field whose read fails
 * keeps its initial value: -1 for the numbers, 1 core, false for the CPU flags and null for the GL
 * strings. The exception is storage, which ends at 0. The CPU flags set here choose the native
 * library that MaddenMainActivity loads, and getModuleName reports the same choice.
 */
package com.ea.game.madden;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class DeviceMetrics {

	/**
	 * -1 marks a value that has not been read, or could not be read; bogoMips is never replaced.
	 */
	private static int minCpuFrequencyInKHz = -1;
	private static int maxCpuFrequencyInKHz = -1;
	private static int freeMemoryInKB = -1;
	private static int totalMemoryInKB = -1;
	private static long totalStorageSizeInKB = -1;
	/**
	 * Starts at 1 so callers still see one core if the /sys directory cannot be listed.
	 */
	private static int numCores = 1;

	private static float bogoMips = -1.0f;
	private static boolean isNeonAvailable = false;
	private static boolean isX86 = false;
	private static boolean isX64 = false;
	/**
	 * x86 and arm64 devices count as Neon-capable here, so they get the Neon module name and
	 * library.
	 */
	public static boolean isNeonSupported() {
		return isNeonAvailable || isX86 || isX64;
	}
	

	private static String graphicsRenderer;
	private static String graphicsVendor;
	private static String graphicsVersion;
	private static String graphicsExtensions;

	public static int getCPUFrequencyMinInKHz() {
		return minCpuFrequencyInKHz;
	}

	public static int getCPUFrequencyMaxInKHz() {
		return maxCpuFrequencyInKHz;
	}

	public static int getFreeMemoryInKB() {
		return freeMemoryInKB;
	}

	public static int getTotalMemoryInKB() {
		return totalMemoryInKB;
	}

	public static long getTotalStorageSizeInKB() {
		return totalStorageSizeInKB;
	}

	public static float getCPUBogoMips() {
		return bogoMips;
	}

	public static int getNumCpuCores() {
		return numCores;
	}

	public static String getGraphicsRenderer() {
		return graphicsRenderer;
	}

	public static String getGraphicsVendor() {
		return graphicsVendor;
	}

	public static String getGraphicsVersion() {
		return graphicsVersion;
	}

	public static String getExtensions() {
		return graphicsExtensions;
	}
	
	public static void initGpuMetrics(GL10 gl) {
		gatherGraphicsMetrics(gl);
	}

	/**
	 * glGetString needs a current GL context, so this must run on the thread that owns one, such
	 * as inside a renderer callback.
	 */
	private static void gatherGraphicsMetrics(GL10 gl) {
		graphicsRenderer = gl.glGetString(GL10.GL_RENDERER);
		graphicsVendor = gl.glGetString(GL10.GL_VENDOR);
		graphicsVersion = gl.glGetString(GL10.GL_VERSION);
		graphicsExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
	}

	/**
	 * Called from MaddenMainActivity's static initializer before any native library is loaded.
	 * gatherCpuFeatures has to finish before isNeonSupported is consulted there.
	 */
	public static void initCpuMetrics() {
		gatherCpuFeatures();
		gatherCpuSpeed();
		gatherCpuCores();		
		gatherMemoryMetrics();
		gatherStorageMetrics();		
	}

	/**
	 * Returns the same names that MaddenMainActivity.loadMainGame passes to System.loadLibrary,
	 * chosen by the same test.
	 */
	public static String getModuleName() {
		return isNeonSupported()? "MaddenSocialNeon" : "MaddenSocialNonNeon";
	}
	
	private static final String CPU_INFO_FILE = "/proc/cpuinfo";
    /**
     * Build.CPU_ABI goes first, so the feature tests still see an ABI such as "arm64-v8a" even
     * when /proc/cpuinfo is absent or unreadable. An IOException keeps whatever lines were already
     * appended.
     */
    private static String getCPUInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append(Build.CPU_ABI).append("\n");

        if (new File(CPU_INFO_FILE).exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(CPU_INFO_FILE)));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
	
	/**
	 * Case-sensitive substring tests over the whole text. For example, ABI "arm64-v8a" sets isX64,
	 * and a "Features: ... neon ..." line sets isNeonAvailable.
	 */
	private static void gatherCpuFeatures() 
    {
		
        String cpuInfo = getCPUInfo();
        isNeonAvailable = cpuInfo.contains("neon");
        isX86 = cpuInfo.contains("x86");
        isX64 = cpuInfo.contains("arm64");
    }

	private static final String MAX_FREQUENCY_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static final String MIN_FREQUENCY_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
	/**
	 * If the minimum read throws, the maximum and bogoMips are skipped and stay -1. If only the
	 * maximum fails, the minimum keeps its value.
	 */
	private static void gatherCpuSpeed() {
		try {

			minCpuFrequencyInKHz = readSystemFileAsInt(MIN_FREQUENCY_FILE);
			maxCpuFrequencyInKHz = readSystemFileAsInt(MAX_FREQUENCY_FILE);
			bogoMips = gatherCPUBogoMips();

		} catch (Exception e) {

		}
	}

	/**
	 * Counts entries matching cpu plus digits. A directory with cpu0 to cpu7, cpufreq and cpuidle
	 * gives 8. A null listing throws NullPointerException, which is caught, leaving 1.
	 */
	private static void gatherCpuCores() {
		try {
            // Get directory containing CPU info
            final File dir = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            class CpuFilter implements FileFilter {
                public boolean accept(File pathname) {
                    // Keep if the pathname matches "cpu" followed by one or more digits
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            // Get the count
            File[] files = dir.listFiles(new CpuFilter());
            numCores = files.length;
		} 
		catch (Exception e) {
		}
	}

	/**
	 * Runs cat as a child process and reads all of its output. readFully drops the line break, so
	 * "1800000\n" parses to 1800000. Any failure, including a non-numeric result, is rethrown
	 * wrapped in a plain Exception.
	 */
	private static int readSystemFileAsInt(final String pSystemFile) throws Exception {
		try {
			final ProcessBuilder processBuilder = new ProcessBuilder(new String[] { "/system/bin/cat",
					pSystemFile });
			final Process process = processBuilder.start();
			String content = readFully(process.getInputStream());
			process.destroy();
			return Integer.parseInt(content);
		} catch (final Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Joins lines with no separator, so multi-line output runs together; this suits single-value
	 * files only.
	 */
	public static final String readFully(final InputStream pInputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		Scanner sc = new Scanner(pInputStream);
		while (sc.hasNextLine())
			sb.append(sc.nextLine());
		return sb.toString();
	}

	private static float gatherCPUBogoMips() {
		return -1.0f;
	}

	/**
	 * Searches at most pHorizon characters of the cat output for the pattern. It returns the
	 * scanner's last match, or throws a plain Exception when nothing matched. The match is taken
	 * from the scanner, so it stays usable after the process is destroyed.
	 */
	private static MatchResult matchSystemFile(final String pSystemFile, final String pPattern, final int pHorizon)
			throws Exception {
		try {
			final ProcessBuilder processBuilder = new ProcessBuilder(new String[] { "/system/bin/cat",
					pSystemFile });
			final Process process = processBuilder.start();
			InputStream in = process.getInputStream();
			Scanner scanner = new Scanner(in);

			boolean matchFound = true;
			if (scanner.findWithinHorizon(pPattern, pHorizon) == null)
				matchFound = false;
			process.destroy();
			if (matchFound)
				return scanner.match();
			throw new Exception();
		} catch (final IOException e) {
			throw new Exception(e);
		}
	}

	private static final String MEM_INFO_FILE = "/proc/meminfo";
	/**
	 * Group 1 captures the number. For "MemTotal:   3809036 kB\n" it captures 3809036, which is
	 * stored as KB.
	 */
	private static final String MEMTOTAL_PATTERN = "MemTotal[\\s]*:[\\s]*(\\d+)[\\s]*kB\n";
	private static final String MEMFREE_PATTERN = "MemFree[\\s]*:[\\s]*(\\d+)[\\s]*kB\n";
	private static final String BOGOMIPS_PATTERN = "BogoMIPS[\\s]*:[\\s]*(\\d+\\.\\d+)[\\s]*\n";

	/**
	 * Each value uses its own cat run and must appear within the first 1000 characters. A failed
	 * total match throws before the free value is tried.
	 */
	private static void gatherMemoryMetrics() {

		try {
			MatchResult match = matchSystemFile(MEM_INFO_FILE, MEMTOTAL_PATTERN, 1000);
			if (match.groupCount() > 0)
				totalMemoryInKB = Integer.parseInt(match.group(1));
			match = matchSystemFile(MEM_INFO_FILE, MEMFREE_PATTERN, 1000);
			if (match.groupCount() > 0)
				freeMemoryInKB = Integer.parseInt(match.group(1));
		} catch (final Exception e) {

		}

	}

	/**
	 * Stores the larger of free external and free internal space, so the field holds free space,
	 * not capacity. It is 0 when both reads fail.
	 */
	private static void gatherStorageMetrics() {
		long availableBytesExternalKB = 0;
		long availableBytesInternalKB = 0;

		// Get the free external storage.
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The division happens before the multiplication. For example, 2048 free blocks of
			// 4096 bytes give 2048 / 1024 = 2, then 2 * 4096 = 8192 KB.
			availableBytesExternalKB = stat.getFreeBlocks() / 1024L * stat.getBlockSize();
		} catch (Exception e) {

		}

		// Get the free internal storage.
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			availableBytesInternalKB = stat.getFreeBlocks() / 1024L * stat.getBlockSize();
		} catch (Exception e) {

		}

		totalStorageSizeInKB = Math.max(availableBytesExternalKB, availableBytesInternalKB);

	}

	/**
	 * Reads the address from the current Wi-Fi connection info through the activity returned by
	 * MaddenMainActivity.GetInstance.
	 */
	public static String getMAC() {
		WifiManager manager = (WifiManager) MaddenMainActivity.GetInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info.getMacAddress();
	}
}
