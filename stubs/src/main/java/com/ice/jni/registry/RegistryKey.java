// Stand-in for com.ice.jni.registry.RegistryKey (the JNI Windows registry library). There is no Windows
// registry here: a key holds no sub keys and no values, so opening a sub key throws NoSuchKeyException.
package com.ice.jni.registry;

public class RegistryKey {
	public static final int ACCESS_READ = 0x20019;

	private final String name;

	RegistryKey(String name) {
		this.name = name;
	}

	public RegistryKey openSubKey(String subKey, int access) throws NoSuchKeyException, RegistryException {
		throw new NoSuchKeyException(name + "\\" + subKey);
	}

	public String getStringValue(String valueName) throws RegistryException {
		throw new RegistryException(name + " has no value " + valueName);
	}
}
