// Stand-in for com.ice.jni.registry.Registry (the JNI Windows registry library, with its native DLL as a
// class resource). Only the root key the program reads is here; see RegistryKey.
package com.ice.jni.registry;

public class Registry {
	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");

	private Registry() {
	}
}
