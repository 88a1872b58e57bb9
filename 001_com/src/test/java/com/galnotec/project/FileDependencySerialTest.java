package com.galnotec.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotec.RemappingObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** A file dependency as a project file stores it, read back through the project loader's class remapping. */
public class FileDependencySerialTest {

	@Test
	public void dependencyReadsBack() throws Exception {
		FileDependency saved = new FileDependency("wob.image", "wob.scene", "pic.png", "dep7");
		saved.setJarDependency(true);
		saved.setDestFolder("images");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(saved);
		out.close();
		FileDependency loaded = (FileDependency) new RemappingObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("pic.png", loaded.getFileName());
		assertEquals("wob.image", loaded.getWobID());
		assertEquals("dep7", loaded.getDepID());
		assertEquals(FileDependency.SEMIDYNAMIC_DEPENDENCY, loaded.getType());
		assertEquals("images", loaded.getDestFolder());
		assertTrue(loaded.isJarDependency());
	}
}
