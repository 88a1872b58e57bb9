/*
 * Checks that WobDescriptor throws a RuntimeException when it is given a new, empty temporary
 * folder for both of its URL arguments.
 */
package com.galnotec;

import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** WobDescriptor: a wob folder whose descriptor cannot be read. */
public class WobDescriptorTest {

	@Test
	public void unreadableDescriptorFails() throws Exception {
		// The folder is created empty, so it holds no descriptor to read.
		URL folder = Files.createTempDirectory("wd").toFile().toURI().toURL();
		try {
			new WobDescriptor(folder, folder);
			fail("a descriptor that cannot be read must not be made");
		} catch (RuntimeException expected) {
		}
	}
}
