/*
 * Zips a temporary folder through XorOutputStream using ZipUtils, then undoes the XOR byte by byte
 * and checks that the zip reader finds the file with its contents.
 */
package com.galnotec.sdk;

import static org.junit.Assert.assertEquals;

import com.galnotec.XorOutputStream;
import com.galnotec.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** ZipPacker's packing: a folder zipped through the XorOutputStream and read back by undoing the XOR. */
public class ZipPackerTest {

	@Test
	public void packedFolderReadsBack() throws Exception {
		File dir = Files.createTempDirectory("zp").toFile();
		try (FileOutputStream f = new FileOutputStream(new File(dir, "a.txt"))) {
			f.write("hello wob".getBytes("UTF-8"));
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// Every byte the zip writer produces passes through the XOR stream before it reaches
		// packed.
		ZipOutputStream out = new ZipOutputStream(new XorOutputStream(packed));
		// The folder is given as both source and base, so the entry name is relative: "a.txt" with
		// no folder prefix.
		ZipUtils.addDirectoryToZip(dir, dir, out);
		out.close();

		byte[] bytes = packed.toByteArray();
		// XOR-ing each byte again with one nextInt(256) from a Random with the same seed restores
		// the zip. This works only if XorOutputStream draws its key bytes the same way.
		Random random = new Random(789310461904720265L);
		for (int i = 0; i < bytes.length; i++)
			bytes[i] ^= random.nextInt(256);
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes));
		ZipEntry entry = in.getNextEntry();
		assertEquals("a.txt", entry.getName());
		// readAllBytes reads to the end of the current entry, which needs Java 9 or later.
		assertEquals("hello wob", new String(in.readAllBytes(), "UTF-8"));
	}
}
