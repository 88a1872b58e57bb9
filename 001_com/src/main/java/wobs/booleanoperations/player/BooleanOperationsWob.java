/*
 * Collects boolean values on input ports 1 (A) and 2 (B). Once the mode read by readData is
 * satisfied, it sends NOT A, A OR B, A AND B and A XOR B on output ports 1 to 4.
 */
package wobs.booleanoperations.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.bool.player.BoolWob;

public class BooleanOperationsWob extends Wob {
	/**
	 * Mode 0 waits for both inputs, 1 for A, 2 for B and 3 for either. Any other value never
	 * sends.
	 */
	private int operation;
	private boolean aSelected;
	private boolean bSelected;
	private boolean aValue;
	private boolean bValue;

	/**
	 * If the read fails, operation keeps its default 0, the both-inputs mode.
	 */
	public void readData(DataInputStream dis) {
		try {
			operation = dis.readInt();
		} catch (Exception e) {
		}
	}

	/**
	 * For ports 1 and 2 the sender must be a BoolWob or the cast throws. Other ports only re-check
	 * the mode.
	 */
	public void processInportEvent(Wob fromWob, int port) {
		switch (port) {
			case 1 :
				aSelected = true;
				aValue = ((BoolWob) fromWob)._value;
				break;
			case 2 :
				bSelected = true;
				bValue = ((BoolWob) fromWob)._value;
				break;
		}

		boolean doSend = false;

		switch (operation) {
			case 0 : // both inputs received
				doSend = aSelected && bSelected;
				break;
			case 1 : // input A received
				doSend = aSelected;
				break;
			case 2 : // input B received
				doSend = bSelected;
				break;
			case 3 : // either input received
				doSend = aSelected || bSelected;
				break;
		}

		if (doSend) {
			// Only the flags reset and the values persist, so in mode 1 a fresh A pairs with the
			// last B. Example in mode 0: A=true then B=false sends false, true, false, true.
			aSelected = bSelected = false;

			sendBoolean(!aValue, 1);
			sendBoolean(aValue || bValue, 2);
			sendBoolean(aValue && bValue, 3);
			sendBoolean(aValue ^ bValue, 4);

		}
	}

}
