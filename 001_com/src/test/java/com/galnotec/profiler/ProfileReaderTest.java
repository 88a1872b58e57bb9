/*
 * Writes a counts file, checks that ProfileReader adds up the counts per wob id and skips
 * unreadable lines, and checks that a missing file gives an empty table. It also checks that
 * ModelCountEntry sorts the highest count first.
 */
package com.galnotec.profiler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The profiler's report: the counts file read back per wob, and the rows ordered by count. */
public class ProfileReaderTest {

	@Test
	public void countsAreReadPerWobAndSortedHighestFirst() throws Exception {
		File file = File.createTempFile("profile", ".txt");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		// Wob 3 appears twice, so 10 + 4 = 14. The "not a count" line adds no entry, as the size
		// of 2 shows.
		writer.write("3 10\n5 2\nnot a count\n3 4\n");
		writer.close();

		Hashtable counts = new ProfileReader(file).getProfileCounts();
		assertEquals(2, counts.size());
		assertEquals(Integer.valueOf(14), counts.get(Integer.valueOf(3)));
		assertEquals(Integer.valueOf(2), counts.get(Integer.valueOf(5)));

		Vector entries = new Vector();
		// The model is null because only the counts take part in the ordering.
		entries.add(new ModelCountEntry(null, 2));
		entries.add(new ModelCountEntry(null, 14));
		Collections.sort(entries);
		assertEquals(14, ((ModelCountEntry) entries.get(0)).getCount());
	}

	@Test
	public void missingReportGivesNoCounts() {
		// A file that does not exist gives an empty table rather than an exception.
		assertEquals(0, new ProfileReader(new File("no-such-profile-report")).getProfileCounts().size());
	}
}
