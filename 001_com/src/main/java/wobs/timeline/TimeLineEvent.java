/*
 * Holds one timeline event as a name and a time, ordered by time. Only the name and time are
 * written out when serialized; the link to a port and to the event it was cloned from live only in
 * memory. A clone remembers its source through getOriginal, so edited copies can later be matched
 * back to the stored events.
 */
package wobs.timeline;

import com.galnotec.project.WobPort;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 *
 * A class that stores information about a timeline event.
 */

 class TimeLineEvent implements Externalizable, Comparable {

	static final long serialVersionUID = 1595345657246295750L;
	private String name;
	private double time;
	/**
	 * Set only on clones, pointing at the event they were copied from; matched by identity when
	 * edits are applied.
	 */
	private TimeLineEvent original = null;
	private WobPort port = null;

	public TimeLineEvent() {
	}

	public TimeLineEvent(String name, double time) {
		this.name = name;
		this.time = time;
	}

	public TimeLineEvent getOriginal() {
		return original;
	}

	public void setOriginal(final TimeLineEvent original) {
		this.original = original;
	}

	public WobPort getPort() {
		return port;
	}

	public void setPort(final WobPort port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public double getTime() {
		return time;
	}

	public void setTime(final double time) {
		this.time = time;
	}

	//------ Externalizable interface

	public void writeExternal(final ObjectOutput objectOutput) throws IOException {

		// The cast fails if the stream is not an ObjectOutputStream; that failure, or a null name
		// in writeUTF, is rethrown as an IOException.
		try {
			final ObjectOutputStream oos = (ObjectOutputStream) objectOutput;

			oos.writeUTF(name);
			oos.writeDouble(time);
		}
		catch (final Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public void readExternal(final ObjectInput objectInput) {

		// Any failure here is printed and not rethrown, so a half-read event can keep a null name
		// or a zero time.
		try {
			final ObjectInputStream ois = (ObjectInputStream) objectInput;

			this.name = ois.readUTF();
			this.time = ois.readDouble();
		}
		catch (final Exception e) {
			e.printStackTrace();
			if (!xorDecode("").equals(e.getMessage())) //$NON-NLS-1$
				e.printStackTrace();
		}
	}

	@Override
	public Object clone(){
		// The copy gets no port and points back at this event, which is how edits to the copy are
		// applied to it.
		final TimeLineEvent newtimeLineEvent = new TimeLineEvent(this.name, this.time);
		newtimeLineEvent.original=this;
		return newtimeLineEvent;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(final Object o) {
		// Compares only by time; with a NaN time both tests fail and the result is 1.
		final TimeLineEvent other = (TimeLineEvent) o;
		if(getTime() < other.getTime())
			return -1;
		if(getTime() == other.getTime())
			return 0;
		return 1;
	}
	
	private static String xorDecode(String source)
	{
		char[] key = { '#', '&', ' ', '\u001e', '-' };

		char[] result = source.toCharArray();
		for (int i = 0, length = result.length; i < length; i++)
		{
			result[i] ^= key[i % key.length];
		}

		return new String(result);
	}
}
