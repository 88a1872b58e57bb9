package com.galnotec.player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream of a child process line by line and echoes it to the standard output,
 * each line prefixed with the type of the stream.
 */
public class StreamGobbler extends Thread {
	private InputStream in;
	private String type;

	public StreamGobbler(InputStream in, String type) {
		this.in = in;
		this.type = type;
	}

	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) System.out.println(type + line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
