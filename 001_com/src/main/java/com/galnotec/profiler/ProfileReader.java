package com.galnotec.profiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads the report file that the profiler process writes: one line per count,
 * the wob's order number and the count, separated by blanks. Lines that do not
 * hold two numbers are skipped; counts of the same wob add up.
 */
class ProfileReader {

	private final File file;

	ProfileReader(File file) {
		this.file = file;
	}

	/**
	 * @return the counts: Integer order number to Integer count; empty if the
	 *         file cannot be read
	 */
	public Hashtable getProfileCounts() {
		Hashtable counts = new Hashtable();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					StringTokenizer tokens = new StringTokenizer(line);
					if (tokens.countTokens() != 2)
						continue;
					Integer id;
					int count;
					try {
						id = Integer.valueOf(tokens.nextToken());
						count = Integer.parseInt(tokens.nextToken());
					} catch (NumberFormatException e) {
						continue;
					}
					Integer old = (Integer) counts.get(id);
					counts.put(id, Integer.valueOf(old == null ? count : old.intValue() + count));
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;
	}
}
