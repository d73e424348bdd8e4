package app.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Each has* method tests one emulator signal and returns true on its first match. Weighing several
 * signals is up to the caller.
 */
public class EmulatorDetector {
	static private String[] EMULATOR_PHONE_NUMBERS = { "15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564", "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576", "15555215578", "15555215580", "15555215582", "15555215584" };

	static private String[] EMULATOR_DEVICE_IDS = { "000000000000000", "e21833235b6eef10", "012345678912345" };

	static private String[] EMULATOR_IMSIS = { "310260000000000" };

	static private String[] QEMU_SOCKETS = { "/dev/socket/qemud", "/dev/qemu_pipe" };

	static private String[] QEMU_FILES = { "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace" };

	static private String[] GENYMOTION_SOCKETS = { "/dev/socket/genyd", "/dev/socket/baseband_genyd" };

	static private String[] GOLDFISH_NAMES = { "goldfish" };

	static private SystemProperty[] QEMU_PROPERTIES = { new SystemProperty("init.svc.qemud", null), new SystemProperty("init.svc.qemu-props", null), new SystemProperty("qemu.hw.mainkeys", null), new SystemProperty("qemu.sf.fake_camera", null), new SystemProperty("qemu.sf.lcd_density", null),

	new SystemProperty("ro.bootloader", "unknown"), new SystemProperty("ro.bootmode", "unknown"), new SystemProperty("ro.hardware", "goldfish"), new SystemProperty("ro.kernel.android.qemud", null), new SystemProperty("ro.kernel.qemu.gles", null), new SystemProperty("ro.kernel.qemu", "1"),

	new SystemProperty("ro.product.device", "generic"), new SystemProperty("ro.product.model", "sdk"), new SystemProperty("ro.product.name", "sdk"), new SystemProperty("ro.serialno", null) };

	/**
	 * hasQemuProperties reports true only when at least this many properties match, so a few stray
	 * values are not enough.
	 */
	static private int PROPERTY_THRESHOLD = 5;

	public static class TcpEntry {
		public int index;
		public long localIp;
		public int localPort;
		public int txQueue;
		public int rxQueue;

		/**
		 * Only the first three fields are parsed, each as hexadecimal. The remaining arguments are
		 * accepted and ignored.
		 */
		public TcpEntry(String index, String localIp, String localPort, String remoteIp, String remotePort, String state, String txQueue, String rxQueue, String tr, String tmWhen, String retransmit, String uid, String timeout, String inode) {
			this.index = Integer.parseInt(index, 16);
			this.localIp = Long.parseLong(localIp, 16);
			this.localPort = Integer.parseInt(localPort, 16);
		}

		/**
		 * fields[0] is skipped because a line that starts with whitespace splits into an empty
		 * leading token. Lines with fewer than 15 tokens throw ArrayIndexOutOfBoundsException.
		 */
		static TcpEntry fromFields(String[] fields) {
			return new TcpEntry(fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9], fields[10], fields[11], fields[12], fields[13], fields[14]);
		}
	}

	public static boolean hasEmulatorBuildInfo(Context context) {
		String BRAND = android.os.Build.BRAND;
		String DEVICE = android.os.Build.DEVICE;
		String HARDWARE = Build.HARDWARE;
		String MODEL = Build.MODEL;
		String PRODUCT = Build.PRODUCT;

		// A single match on brand, device, model, product or hardware is enough.
		if (BRAND.compareTo("generic") == 0 || DEVICE.compareTo("generic") == 0 || MODEL.compareTo("sdk") == 0 || PRODUCT.compareTo("sdk") == 0 || HARDWARE.compareTo("goldfish") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the local port of the first entry whose localIp is 0, then returns true if any entry
	 * with a nonzero localIp shares it. Read and parse errors are caught and yield false;
	 * only the final close can throw.
	 */
	public static boolean hasSharedLocalPort() throws IOException {
		ArrayList<TcpEntry> tcpEntries;
		String line;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);
			// Discards the header row.
			reader.readLine();

			tcpEntries = new ArrayList<TcpEntry>();
			while ((line = reader.readLine()) != null) {
				tcpEntries.add(TcpEntry.fromFields(line.split("\\W+")));
			}
			// The reader is closed again in finally. A second close of a BufferedReader has no
			// effect.
			reader.close();

			int localPort = -1;

			for (TcpEntry entry : tcpEntries) {
				if (entry.localIp == 0) {
					localPort = entry.localPort;
					break;
				}
			}

			if (localPort != -1) {
				for (TcpEntry entry : tcpEntries) {
					if (entry.localIp != 0 && entry.localPort == localPort) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return false;
	}

	public static boolean hasGenymotionFiles() {
		for (String pipe : GENYMOTION_SOCKETS) {
			File qemu_socket = new File(pipe);
			if (qemu_socket.exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasQemuSockets() {
		for (String pipe : QEMU_SOCKETS) {
			File qemu_socket = new File(pipe);
			if (qemu_socket.exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasGoldfishDriver() {
		// Only the first 1024 bytes of each file are scanned, so a name further in is missed. If
		// the read fails, the buffer stays zeroed and nothing matches.
		File[] searchACPI = { new File("/proc/tty/drivers"), new File("/proc/cpuinfo") };
		boolean goldfish_found = false;

		for (File file : searchACPI) {
			if (file.exists() && file.canRead()) {
				byte[] buffer = new byte[1024];
				try {
					InputStream is = new FileInputStream(file);
					is.read(buffer);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String driver_data = new String(buffer);
				for (String known_code : GOLDFISH_NAMES) {
					if (driver_data.indexOf(known_code) != -1) {
						goldfish_found = true;
						break;
					}
				}

				if (goldfish_found) {
					break;
				}
			}
		}

		return goldfish_found;
	}

	public static boolean hasQemuFiles() {
		for (String pipe : QEMU_FILES) {
			File qemu_socket = new File(pipe);
			if (qemu_socket.exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasEmulatorDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = telephonyManager.getDeviceId();
		// equalsIgnoreCase returns false for null, so a missing device id never matches.
		for (String known_deviceId : EMULATOR_DEVICE_IDS) {
			if (known_deviceId.equalsIgnoreCase(deviceId)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasEmulatorSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();

		for (String known_imsi : EMULATOR_IMSIS) {
			if (known_imsi.equalsIgnoreCase(subscriberId)) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasAndroidOperatorName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getNetworkOperatorName().equalsIgnoreCase("android")) {
			return true;
		}
		return false;
	}

	public static boolean hasEmulatorPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephonyManager.getLine1Number();

		for (String number : EMULATOR_PHONE_NUMBERS) {
			if (number.equalsIgnoreCase(phoneNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps hasSharedLocalPort so that callers get false instead of an exception.
	 */
	public static boolean checkSharedLocalPort() {
		try {
			if (hasSharedLocalPort())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * An expected value of null counts the property if it exists at all. Otherwise the actual
	 * value must contain the expected text, e.g. "goldfish" matches "goldfish_arm".
	 */
	public boolean hasQemuProperties(Context context) {
		int found_props = 0;

		for (SystemProperty property : QEMU_PROPERTIES) {
			String property_value = SystemHelper.getSystemProperty(context, property.name);
			if ((property.value == null) && (property_value != null)) {
				found_props++;
			}

			if ((property.value != null) && (property_value.indexOf(property.value) != -1)) {
				found_props++;
			}
		}
		if (found_props >= PROPERTY_THRESHOLD) {
			return true;
		}
		return false;
	}
}
