// Stand-in for com.sun.gluegen.runtime.BufferFactory (GlueGen's runtime, the gluegen-rt jar that JOGL 1.1.1
// ships beside its own jar; not served with it). The program names only the class, to find the jar that
// holds it (publish/PublishDialog copies the JOGL jars into a published folder); here that is the stubs jar.
package com.sun.gluegen.runtime;

public class BufferFactory {
	private BufferFactory() {
	}
}
