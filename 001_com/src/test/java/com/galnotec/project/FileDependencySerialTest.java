/*
 * Serializes a FileDependency with ObjectOutputStream and reads it back through
 * RemappingObjectInputStream, checking that every field a project keeps survives. A second test
 * checks that equals and hashCode agree, so dependencies can be collected in hash sets without
 * duplicates.
 */
package com.galnotec.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotec.RemappingObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** A file dependency as a project file stores it, read back through the project loader's class remapping. */
public class FileDependencySerialTest {

	@Test
	public void dependencyReadsBack() throws Exception {
		// The assertions below read the first argument back as the wob id, the third as the file
		// name and the fourth as the dependency id. The second argument is not checked.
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
		// No setter sets the type, so SEMIDYNAMIC_DEPENDENCY comes from the constructor or the
		// later setters, and must survive serialization.
		assertEquals(FileDependency.SEMIDYNAMIC_DEPENDENCY, loaded.getType());
		assertEquals("images", loaded.getDestFolder());
		assertTrue(loaded.isJarDependency());
	}

	/** Equal dependencies hash alike, as the hash sets that collect them need. */
	@Test
	public void equalDependenciesHashAlike() {
		FileDependency pic = new FileDependency(new File("one", "Pic.png"), "images");
		FileDependency otherPic = new FileDependency(new File("two", "pic.png"), "images");
		FileDependency samePic = new FileDependency(new File("one", "Pic.png"), "images");
		// This only requires that if the two are equal, their hashes match. They differ in folder
		// and in letter case, and the test does not decide whether they count as equal.
		assertFalse(pic.equals(otherPic) && pic.hashCode() != otherPic.hashCode());
		// The same folder and file name must give equal objects with equal hashes.
		assertTrue(pic.equals(samePic));
		assertEquals(pic.hashCode(), samePic.hashCode());
	}
}
