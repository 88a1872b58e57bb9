/*
 * Relaunches the player as a child process. It finds the file its own class was loaded from and
 * builds a command line from a system-property-based executable path, fixed options, that file and
 * the caller's arguments. It runs the command, drains both output streams on StreamGobbler
 * threads, waits for the child to exit and prints the exit code.
 */
package com.galnotec.player;

public class ComponentPlayerFrameStarter {

	public ComponentPlayerFrameStarter(String[] arg) {
		try {
			String path = 
				getCodeSourceFile(getClass()).getAbsolutePath();
			Runtime r = Runtime.getRuntime();
			// Argument order: executable, three fixed elements, own code path, one more fixed
			// element, then every caller argument unchanged.
			java.util.Vector v = new java.util.Vector();
			v.addElement(System.getProperty(decodeString("")) + 
					java.io.File.separator + decodeString("") + java.io.File.separator + decodeString(""));
			v.addElement(decodeString("")); 
			v.addElement(decodeString("")); 
			v.addElement(decodeString("")); 
			v.addElement(path);
			v.addElement(decodeString("")); 
			if (arg != null) {
				for (int i = 0; i < arg.length; i++) {
					v.addElement(arg[i]);
				}
			}
			String[] s = new String[v.size()];
			v.copyInto(s);
			// Passing an array hands each element over as one argument, so spaces in the path do
			// not split it.
			Process p = r.exec(s);
			// Both pipes are drained at once so the child cannot block on a full buffer while
			// waitFor is pending.
			StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), decodeString(""));
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), decodeString(""));
			errorGobbler.start();
			outputGobbler.start();
			int v1 = p.waitFor();
			System.out.println(decodeString("") + v1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null after printing the stack trace if any step throws.
	 */
	private static java.io.File getCodeSourceFile(Class c) {
		try {
			java.net.URL u = c.getProtectionDomain().getCodeSource().getLocation();
			String path = u.toString();	
			if (path.startsWith(decodeString(""))) {
				// When the location matches the first prefix, the JarURLConnection is used to get
				// the URL of the archive file itself.
				u = ((java.net.JarURLConnection) u.openConnection()).getJarFileURL();
				path = u.toString();
			}
			if (path.startsWith(decodeString(""))) {
				return new java.io.File(u.getFile().replaceAll(decodeString(""), " "));
			} else {
				return new java.io.File(u.toString().replaceAll(decodeString(""), " "));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}


	public static void main(String[] arg) {
		new ComponentPlayerFrameStarter(arg);
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
		final char[] input = s.toCharArray();
		for (int i = 0, length = input.length; i < length; ++i) {
			// Same scheme as in the frame class but with its own five-value key.
			input[i] ^= i % 5 == 0 ? 70 : i % 5 == 1 ? 109 : i % 5 == 2 ? 55 : i % 5 == 3 ? 89 : 69;
		}
		return new String(input);
	}

}
