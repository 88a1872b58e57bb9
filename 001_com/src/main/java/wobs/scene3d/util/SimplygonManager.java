/*
 * Finds an install directory in the Windows local-machine registry and runs the external program
 * on a file. findInstallPath tries two registry key and value pairs in turn and returns the first
 * non-empty value, or null. isInstalled and the package-private getInstallPath, which the dialog's
 * runner calls, both reread the registry on each call. runSimplygon shows the dialog centered and
 * then returns its exit code, or RESULT_ERROR if building or showing it throws.
 */
package wobs.scene3d.util;

import com.galnotec.utils.WFUtils;

import java.awt.Frame;
import java.io.File;

public class SimplygonManager {

	public static final int RESULT_ERROR   = -1;
	public static final int RESULT_SUCCESS =  0;
	public static final int RESULT_FAILURE =  1;

	public static boolean isInstalled() {
		return findInstallPath() != null;
	}

	private static String findInstallPath() {
		try {
			final String LOCATION        = decode("");
			final String key_install_dir = decode("");

			String findSimplygonInstall = WFUtils.getWindowsLocalMachineRegistryValue(
					LOCATION, key_install_dir);

			// An empty string counts as not found, so the second pair is still tried.
			if (findSimplygonInstall != null && findSimplygonInstall.length() > 0) {
				return findSimplygonInstall;
			}
		} catch (Exception e) {
			/* intentionally blank - falls through to the second attempt below */
		}

		try {
			final String LOCATION        = decode("");
			final String key_install_dir = decode("");

			String findSimplygonInstall = WFUtils.getWindowsLocalMachineRegistryValue(
					LOCATION, key_install_dir);

			if (findSimplygonInstall != null && findSimplygonInstall.length() > 0) {
				return findSimplygonInstall;
			}
		} catch (Exception e) {
			/* intentionally blank														 */
		}

		// Null means neither registry lookup gave a usable value; isInstalled then reports false.
		return null;
	}

	public static int runSimplygon(File file, Frame mainWindow) {
		try {
			SimplygonManager$DummyDialog d = new SimplygonManager$DummyDialog(mainWindow, file);
			WFUtils.showCenteredWindow(d);
			// Returns the raw value stored by the dialog's runner, so a process exit of 0 equals
			// RESULT_SUCCESS and 1 equals RESULT_FAILURE.
			return d.getExitCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return RESULT_ERROR;
	}

	static String getInstallPath() {
		return findInstallPath();
	}

	// Decodes an obfuscated string literal.
	private static String decode(String x) {
		// XORs each character with one of five keys chosen by index mod 5; for example, index 7
		// gives 7 mod 5 = 2 and uses 47.
		char[] chars = x.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 39;
				break;
			}
			chars[i] ^= key;
		}

		return new String(chars);
	}
}
