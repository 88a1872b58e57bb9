package com.galnotec.profiler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Passes the profiler process's output on to System.out (a process whose
 * output is not read can block).
 */
final class StdoutReader implements Runnable {
	final ProfilerDialog dialog;

	StdoutReader(ProfilerDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		Process process = dialog.process;
		if (process == null)
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
				System.out.println(line);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
