/*
 * Background loop started by ServerLocator.lookup. Each second it queries the known server; while
 * the returned name is empty, it listens for a broadcast and queries again, pausing a second
 * between tries. It repeats until stop sets the stopped flag.
 */
package com.galnotec;

final class ServerPollTask implements Runnable {
	final ServerLocator discovery;

	ServerPollTask(ServerLocator discovery) {
		this.discovery = discovery;
	}

	public void run() {
		// stopped is checked only by this outer loop, so a stop issued during the inner retry loop
		// takes effect only after a name is found.
		while (!discovery.stopped) {
			try {
				Thread.sleep(1000);
				String name = discovery.queryServer(3000)[0];
				while (name.equals(ServerLocator.EMPTY_STRING)) {
					int result = discovery.receiveBroadcast(3000);
					// Only a positive first byte triggers a new query. A timeout gives 0, and
					// bytes 0x80 to 0xFF read as negative, so both keep the loop waiting.
					if (result > 0) name = discovery.queryServer(3000)[0];
					Thread.sleep(1000);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		discovery.log(xorDecode(""));
	}

	private static String xorDecode(String val) {
		char arr[] = val.toCharArray();
		final int N = arr.length;
		for (int i = 0; i < N; i++) {
			final char c = arr[i];
			final int n = i % 5;
			final int k;
			switch (n) {
				case 0:
					k = 83;
					break;
				case 1:
					k = 34;
					break;
				case 2:
					k = 79;
					break;
				case 3:
					k = 59;
					break;
				default:
					k = 56;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
