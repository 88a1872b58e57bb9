package com.galnotec.utils;

/**
 * Runs a job on its own thread. Subclasses put the job into construct() or
 * into compute(); start() runs it.
 */
public abstract class BackgroundWorker {

	public BackgroundWorker() {
	}

	/**
	 * The job; by default it runs compute().
	 */
	public Object construct() {
		return compute();
	}

	/**
	 * The job, for subclasses that do not override construct().
	 */
	public Object compute() {
		return null;
	}

	/**
	 * Starts the job on a new thread.
	 */
	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		});
		thread.start();
	}
}
