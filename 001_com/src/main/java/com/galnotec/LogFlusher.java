package com.galnotec;

/**
 * A thread that flushes the log output streams to their files.
 */
final class LogFlusher implements Runnable {

	/**
	 * Run method. Flushes streams every two seconds.
	 */
	public void run() {
		while (true) {
			try {
				if (LogOutput.logfile != null) {
					LogOutput.logfile.flush();
				}
				if (LogOutput.consoleStream != null) {
					LogOutput.consoleStream.flush();
				}
				if (LogOutput.appletConsoleStream != null) {
					LogOutput.appletConsoleStream.flush();
				}
				Thread.sleep(2000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
