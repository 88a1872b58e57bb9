/*
 * Copies the dialog's process error output to System.err, line by line, until the stream ends.
 */
package com.galnotec.profiler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Passes the profiler process's error output on to System.err.
 */
final class ErrorStreamPrinter implements Runnable {
	final ProfilerDialog dialog;

	ErrorStreamPrinter(ProfilerDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		Process process = dialog.process;
		// The process is read once at start; with none, nothing is read.
		if (process == null)
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line;
			while ((line = reader.readLine()) != null)
				System.err.println(line);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
