/*
 * Loads a player Component from a file and drives it only through reflection, so callers need no
 * compile-time link to its class. getComponent builds a class loader over the given file, loads a
 * fixed class name and instantiates it. start, stop, addListener and send look up public methods
 * by name and signature and invoke them. Every failure is printed and swallowed; getComponent then
 * returns null. The only shared state is the two lazily cached Class objects.
 */
package com.galnotec.player;

import java.awt.Component;

public class ComponentPlayerManager {
	
	public static java.awt.Component getComponent(java.io.File f) {
		try {
			java.net.URL[] u = {f.toURI().toURL()};
			// A new URLClassLoader is made on each call, so components from different files get
			// separate loaders.
			java.lang.ClassLoader cl = new java.net.URLClassLoader(u);
			Class c = cl.loadClass(decodeString(""));
			// Needs an accessible no-argument constructor.
			java.awt.Component comp = (Component) c.newInstance();
			return comp;
		} catch (ClassNotFoundException ex) {
			System.out.println(decodeString("") + f.getAbsolutePath());
			ex.printStackTrace();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public static void start(java.awt.Component player) {
		try {
			Class c = player.getClass();
			// Null parameter types match a public no-argument method, inherited ones included.
			java.lang.reflect.Method m = c.getMethod(decodeString(""), (Class[]) null);
			m.invoke(player, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void stop(java.awt.Component player) {
		try {
			Class c = player.getClass();
			java.lang.reflect.Method m = c.getMethod(decodeString(""), (Class[]) null);
			m.invoke(player, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void addListener(java.awt.Component player, java.awt.event.ActionListener listener) {
		try {
			Class c = player.getClass();
			// The ActionListener parameter type is loaded once and then reused.
			Class[] types = {actionListenerClass == null ? actionListenerClass = loadClassByName(decodeString("")) : actionListenerClass};
			java.lang.reflect.Method m = c.getMethod(decodeString(""), types);
			m.invoke(player, new java.lang.Object[]{listener});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void send(Object player, String command, String location) {
		try {
			Class c = player.getClass();
			// Both parameter slots use stringClass; the first slot loads it if needed and the
			// second reuses it.
			java.lang.reflect.Method m = c.getMethod(decodeString(""), new Class[]{stringClass == null ? stringClass = loadClassByName(decodeString("")) : stringClass, stringClass == null ? stringClass = loadClassByName(decodeString("")) : stringClass});
			m.invoke(player, new java.lang.Object[]{command, location});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Filled on first use by loadClassByName and kept for later calls.
	 */
	static Class actionListenerClass;
	static Class stringClass;
	
	static Class loadClassByName(String s) {
		try {
			return Class.forName(s); 
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
		final char[] input = s.toCharArray();
		for (int i = 0, length = input.length; i < length; ++i) {
			// Same five-position XOR scheme, with this class's own key.
			input[i] ^= i % 5 == 0 ? 2 : i % 5 == 1 ? 49 : i % 5 == 2 ? 47 : i % 5 == 3 ? 87 : 84;
		}
		return new String(input);
    }
	
}
