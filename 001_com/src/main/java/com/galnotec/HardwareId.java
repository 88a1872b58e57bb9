/*
 * Gathers machine-dependent values and returns most of them as String hash codes: a system
 * property, the local host's MAC address, and, on Windows only, the output of two external
 * commands. When LicenseManager.loadPropertiesFile is set, each method reads a value from
 * LicenseManager.properties instead of measuring it. The two command-based methods return 0 on
 * other systems even when that flag is set, because their isWindows check comes first.
 */
package com.galnotec;

import com.galnotec.utils.WFConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;

class HardwareId {
	private HardwareId() {}

	public static String getPropertyValue() {
		if (LicenseManager.loadPropertiesFile)
			return LicenseManager.properties.getProperty(xorDecode(""));
		return System.getProperty(xorDecode(""));
	}

	/**
	 * Joins each MAC byte as hex and returns the hash of the joined string. The 0xFF mask keeps a
	 * byte such as -1 as "ff" rather than a sign-extended int. Any exception, including a missing
	 * interface for the local address, is printed and gives 0.
	 */
	public static int getMacHash() {
		if (LicenseManager.loadPropertiesFile)
			return LicenseManager.properties.getProperty(xorDecode("")).hashCode();
		try {
			byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getHardwareAddress();
			String s = "";
			for (int i = 0; i < mac.length; i++) {
				String s0 = Integer.toHexString(mac[i] & 0xFF);
				String ss = (s0.length() > 1) ? s0 : "" + s0;
				s += ss;
			}
			return s.hashCode();
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Writes fixed text to a temp file, runs a command with the file's path appended, and joins
	 * every output line without separators. Exceptions are swallowed, and blank or whitespace-only
	 * output returns 0 instead of a hash.
	 */
	public static int getTempScriptHash() {
		if (WFConstants.isWindows()) {
			if (LicenseManager.loadPropertiesFile)
				return LicenseManager.properties.getProperty(xorDecode("")).hashCode();
			String result = "";
			try {
				File tmpFile = File.createTempFile(xorDecode(""), xorDecode(""));
				// deleteOnExit removes the temp file when the JVM ends, since nothing deletes it
				// here.
				tmpFile.deleteOnExit();
				FileWriter fileWriter = new FileWriter(tmpFile);
				fileWriter.write(xorDecode(""));
				fileWriter.close();
				Process process = Runtime.getRuntime().exec(xorDecode("") + tmpFile.getPath());
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null)
					result += line;
				reader.close();
			}
			catch (Exception e) {}
			return (result == null || result.trim().length() < 1) ? 0 : result.trim().hashCode();
		}
		return 0;
	}

	/**
	 * Only the second output line counts: the first is skipped and the second returns at once.
	 * Output with fewer than two lines, or an IOException, gives 0.
	 */
	public static int getLastOutputHash() {
		if (WFConstants.isWindows()) {
			if (LicenseManager.loadPropertiesFile)
				return LicenseManager.properties.getProperty(xorDecode("")).hashCode();
			try {
				Process process = Runtime.getRuntime().exec(xorDecode(""));
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				int lineCount = 0;
				while ((line = br.readLine()) != null) {
					lineCount++;
					if (lineCount < 2) continue;
					if (lineCount > 2) return 0;
					// The text after the last space is hashed. For "abc def" that is "def"; with
					// no space, lastIndexOf gives -1 and the whole line is hashed.
					return (line.substring(line.lastIndexOf(' ') + 1)).hashCode();
				}
				return 0;
			}
			catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	private static String xorDecode(String val) {
		char arr[] = val.toCharArray();
		final int N = arr.length;
		for (int i = 0; i < N; i++) {
			final char c = arr[i];
			final int n = i % 5;
			final int k;
			switch (n) {
				case 0:
					k = 68;
					break;
				case 1:
					k = 67;
					break;
				case 2:
					k = 10;
					break;
				case 3:
					k = 89;
					break;
				default:
					k = 53;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
