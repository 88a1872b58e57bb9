/*
 * BackgroundWorker subclass whose compute step builds a MultiFileWorker, which renders the frames
 * while it is being constructed.
 */
package com.galnotec.publish;

import com.galnotec.utils.BackgroundWorker;

final class MultiFileWorkerFactory extends BackgroundWorker {
	final AlphaFrameRenderer source;
	MultiFileWorkerFactory(AlphaFrameRenderer source) {this.source = source;}
	@Override
	public Object compute() {
		return new MultiFileWorker(source);
	}
}
