/*
 * Routes number arrays from inport 1 that are addressed to this node by their first element. The
 * bare id fires pulse 1, and a second value of -1, -2 or -3 fires pulse 2, 4 or 5. Any other tail
 * is sent on port 3.
 */
package wobs.treenode.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.numberarray.player.NumberArrayWob;

public class TreeNodeWob extends Wob {
	public double id;

	public void processInportEvent(Wob node, int inport) {
		if(inport == 1) {
			NumberArrayWob nwob = (NumberArrayWob) node;

			// Arrays for other ids skip routing but still reach the base handler.
			if(nwob.array[0] == id) {
				if(nwob.array.length == 2) {
					if(nwob.array[1] == -1) sendPulse(2);
					else if(nwob.array[1] == -2) sendPulse(4);
					else if(nwob.array[1] == -3) sendPulse(5);
					else {
						NumberArrayWob narray = new NumberArrayWob();
						narray.array = new double[nwob.array.length-1];
						System.arraycopy(nwob.array, 1, narray.array, 0, narray.array.length);
						send(narray, 3);
					}
				}
				else if(nwob.array.length == 1) sendPulse(1);
				else {
					// With id 7, the input {7, 3, 5} forwards {3, 5}.
					NumberArrayWob narray = new NumberArrayWob();
					narray.array = new double[nwob.array.length-1];
					System.arraycopy(nwob.array, 1, narray.array, 0, narray.array.length);
					send(narray, 3);
				}
			}

		}
		super.processInportEvent(node, inport);
	}
	public void readData(DataInputStream out) {
		try {
			id = out.readInt();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
}
