/*
 * Applies one configured arithmetic, trigonometric or random operation to one or two numbers and
 * sends the result on output port 1. Numbers arriving on inports 1 and 2 replace the operands and
 * set arrival flags. The trigger mode reads those flags to decide whether to compute, and compute
 * clears them, so each result uses up the arrivals since the previous one. A system event computes
 * with whatever operands are held.
 */
package wobs.math.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class MathWob extends Wob {

	private int operation;
	private int triggerMode;
	
	/**
	 * Set by an arrival on inport 1 or 2 and cleared at the start of every compute, so they
	 * reflect only arrivals since the last result.
	 */
	private boolean hasFirstInput;
	private boolean hasSecondInput;

	//data
	private double firstValue;
	private double secondValue;

	private boolean enableOnInit;
	
	public MathWob() {
	}

	public void readData(DataInputStream in) {
		try {
			operation = in.readInt();
			triggerMode = in.readInt();
			firstValue = in.readDouble();
			secondValue = in.readDouble();
			enableOnInit = in.readBoolean();
		} catch (Exception e) { }		
	}
	
	public void init() {
		if(enableOnInit)	this._enableSysEv(1);
	}

	public void _handleSysEv(Event e) {
		compute();
	}
	
	private void compute() {
		// Because the flags are cleared first, an operation code outside 0 to 23 still resets them
		// while sending nothing.
		hasFirstInput = hasSecondInput = false;
		//do computation
		switch(operation) {
			case 0: // negate
				sendNumber(-firstValue,1); break;
			case 1: // inverse
				sendNumber(1.0/firstValue,1); break;
			case 2: // square root
				sendNumber(Math.sqrt(firstValue),1); break;
			case 3: // absolute value
				sendNumber((firstValue>=0.0)?firstValue:-firstValue,1); break;
			case 4: // ceiling
				sendNumber(Math.ceil(firstValue),1); break;
			case 5: // floor
				sendNumber(Math.floor(firstValue),1); break;
			case 6: // round
				sendNumber(Math.round(firstValue),1); break;
			case 7: // sine, degrees
				sendNumber(Math.sin(firstValue*(Math.PI/180.0)),1); break;
			case 8: // cosine, degrees
				sendNumber(Math.cos(firstValue*(Math.PI/180.0)),1); break;
			case 9: // tangent, degrees
				sendNumber(Math.tan(firstValue*(Math.PI/180.0)),1); break;
			case 10: // arc sine, degrees
				sendNumber(180.0/Math.PI*Math.asin(firstValue),1); break;
			case 11: // arc cosine, degrees
				sendNumber(180.0/Math.PI*Math.acos(firstValue),1); break;
			case 12: // arc tangent, degrees
				sendNumber(180.0/Math.PI*Math.atan(firstValue),1); break;
			case 13: // exponential
				sendNumber(Math.exp(firstValue),1); break;
			case 14: // natural logarithm
				sendNumber(Math.log(firstValue),1); break;
			case 15: // add
				sendNumber(firstValue+secondValue,1); break;
			case 16: // subtract
				sendNumber(firstValue-secondValue,1); break;
			case 17: // multiply
				sendNumber(firstValue*secondValue,1); break;
			case 18: // divide
				sendNumber(firstValue/secondValue,1); break;
			case 19: // maximum
				sendNumber((firstValue<=secondValue)?secondValue:firstValue,1); break;
			case 20: // minimum
				sendNumber((firstValue>=secondValue)?secondValue:firstValue,1); break;
			case 21: // power
				sendNumber(Math.pow(firstValue,secondValue),1); break;
			case 22: // modulo
				// Java's floating remainder keeps the sign of the first value, e.g. -7 % 3 gives
				// -1.
				sendNumber(firstValue%secondValue,1); break;
			case 23: // random value between first and second
				// Math.random is in [0,1), so the result starts at firstValue and moves toward
				// secondValue without reaching it.
				sendNumber(firstValue+(secondValue-firstValue)*Math.random(),1); break;
		}
	}
	
	public void processInportEvent(Wob sender, int port) {
		switch(port) {
			case 1: hasFirstInput = true;
					this.firstValue = ((NumberWob)sender)._value; break;
			case 2: hasSecondInput = true;
					this.secondValue = ((NumberWob)sender)._value; break;
		}
		boolean runOp = false;
		
		switch(triggerMode) {
			// Repeated values on one port just overwrite it: 2 then 5 on port 1, then 3 on port 2,
			// computes with 5 and 3.
			case 0: 	runOp = hasFirstInput && this.hasSecondInput; break; // both inputs
			case 1:		runOp = this.hasFirstInput; break; // first input
			case 2:		runOp = this.hasSecondInput; break; // second input
			case 3:		runOp = this.hasFirstInput || this.hasSecondInput; break; // either input
		} 
		
		if(runOp) compute();
	}
}
