package com.galnotec.utils;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Both kinds of workers the program has (the export renderers override compute(), the update download construct()) run on start(). */
public class BackgroundWorkerTest {

	@Test
	public void computeAndConstructWorkersRun() throws Exception {
		final CountDownLatch done = new CountDownLatch(2);
		new BackgroundWorker() {
			public Object compute() {
				done.countDown();
				return null;
			}
		}.start();
		new BackgroundWorker() {
			public Object construct() {
				done.countDown();
				return null;
			}
		}.start();
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
