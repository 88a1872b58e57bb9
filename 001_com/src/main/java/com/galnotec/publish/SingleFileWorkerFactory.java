/*
 * BackgroundWorker subclass whose compute step wraps the given PngSequenceRenderer in a new
 * RenderJobStarter and returns it.
 */
package com.galnotec.publish;

import com.galnotec.utils.BackgroundWorker;

final class SingleFileWorkerFactory extends BackgroundWorker {
	final PngSequenceRenderer source;
	SingleFileWorkerFactory(PngSequenceRenderer source) {this.source = source;}
	@Override
	public Object compute() {
		return new RenderJobStarter(source);
	}
}
