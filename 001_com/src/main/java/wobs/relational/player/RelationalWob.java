/*
 * Compares two numbers arriving on inports 1 and 2 and, once the configured mode says enough
 * inputs have arrived, sends six boolean comparison results on outports 1 to 6, then waits for
 * fresh inputs.
 */
package wobs.relational.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class RelationalWob extends Wob {

	private int mode;
	private boolean aReady = false, bReady = false;
	private double inputA, inputB;

	public void readData(DataInputStream dis) {
		try {
			mode = dis.readInt();

			// Stored data supplies a starting B, so a mode that fires on A alone compares against
			// it until inport 2 delivers a value.
			inputB = dis.readDouble();

		} catch (Exception e) {
		}
	}

	public void processInportEvent(Wob wob, int inport) {
		switch (inport) {

			case 1:
				aReady = true;
				inputA = ((NumberWob) wob)._value;
				break;
			case 2:
				bReady = true;
				inputB = ((NumberWob) wob)._value;
				break;
		}

		boolean fire = false;
		// Mode 0 waits for both inputs, 1 for A, 2 for B, 3 for either; any other mode never
		// fires.
		switch (mode) {
			case 0:
				fire = aReady && bReady;
				break;
			case 1:
				fire = aReady;
				break;
			case 2:
				fire = bReady;
				break;
			case 3:
				fire = aReady || bReady;
				break;
		}

		if (fire) {
			bReady = false;
			aReady = false;

			sendBoolean(inputA < inputB,1);
			sendBoolean(inputA > inputB,2);
			sendBoolean(inputA <= inputB,3);
			sendBoolean(inputA >= inputB,4);
			sendBoolean(inputA == inputB,5);
			sendBoolean(inputA != inputB,6);
		}

	}

}
