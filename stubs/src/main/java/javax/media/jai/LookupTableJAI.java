// Stand-in for javax.media.jai.LookupTableJAI (Java Advanced Imaging): a byte lookup table that is used
// for every band.
package javax.media.jai;

import java.awt.image.ByteLookupTable;
import java.awt.image.LookupTable;

public class LookupTableJAI {
	private final byte[] data;

	public LookupTableJAI(byte[] data) {
		this.data = (byte[]) data.clone();
	}

	/** The same table for java.awt.image.LookupOp. */
	LookupTable toLookupTable() {
		return new ByteLookupTable(0, data);
	}
}
