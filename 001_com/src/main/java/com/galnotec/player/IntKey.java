package com.galnotec.player;

/** An int wrapped as a hash table key. */
public class IntKey {
	public int key;

	public IntKey(int key) { this.key = key; }

	public boolean equals(Object o) { return o instanceof IntKey && ((IntKey) o).key == key; }

	public int hashCode() { return key; }
}
