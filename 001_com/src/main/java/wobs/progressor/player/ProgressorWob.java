/*
 * Animates a number from startValue to endValue over duration, driven by player-time ticks.
 * Inports start, loop, pause, stop, retune and reverse it. Each tick turns elapsed time into a
 * position, eases it and sends the result on port 1, optionally with the whole numbers crossed on
 * port 2. A single run ends with a pulse on port 3. A startTime of 0 means stopped and a pauseTime
 * of 0 means not paused.
 */
package wobs.progressor.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class ProgressorWob extends Wob{
	private double duration, startTime, startValue, endValue;
	private boolean looping;
	private double lastValue;
	private long pauseTime;
	private int easing;
	private boolean invertOutput, reverseInput;
	private int autoStartMode;
	private boolean sendIntermediate;

	public void init() {
		if (autoStartMode>=1) _enableSysEv(1);
	}

	public void _handleSysEv(Event ev) {
		// Event 1 starts the run, once for autoStartMode 1 and looping otherwise. Any other event
		// is the tick enabled by setPlaying, and while not paused it sends a position such as 1.5
		// for 1500 elapsed with duration 1000.
		if (ev.id==1) {
			if (autoStartMode==1) setPlaying(false);
			else setPlaying(true);
		}
		else if (pauseTime==0) setPosition((getCore().getPlayerTime()-startTime)/duration);
	}

	/**
	 * Easing codes with no case, such as 1, stay linear. The result is then scaled, so 0.5 with
	 * start 10 and end 20 gives 15.
	 */
	private double easeValue(double value) {
		if (reverseInput) value=1-value;
		switch(easing) {
			case 0: break;
				
			case 2: //quarter sine
				value=Math.sin(Math.PI*value/2);
				break;
				
			case 3: //half sine
				value=Math.sin(Math.PI*value);
				break;

			case 4: //ease in and out
				value=Math.sin(Math.PI*value-Math.PI/2)/2+0.5;
				break;
				
			case 5: //triangle
				value=value<0.5?value*2:2-value*2;
				break;
				
			case 6: //elastic
				value=Math.sin(Math.PI*value*6)*Math.exp(-2*value)*0.587+0.5;
				break;
		}
		if (invertOutput) value=1-value;
		return value*(endValue-startValue)+startValue;
	}

	public void readData(DataInputStream in) {
		// Fields must arrive in this order; an exception stops reading and leaves the remaining
		// fields unchanged.
		try {
			sendIntermediate=in.readBoolean();
			duration=in.readDouble();
			startValue=lastValue=in.readDouble();
			endValue=in.readDouble();
			easing=in.readInt();
			invertOutput=in.readBoolean();
			reverseInput=in.readBoolean();
			autoStartMode=in.readShort();
		}
		catch (Exception e) {}
	}

	private void sendValuesBetween(double from, double to) {
		if (Math.abs(from-to)>10000) return;
		// Upward, this sends each whole number from ceil(from) to just below to, so 1.5 to 4 sends
		// 2 and 3. Downward it includes to, so 4.5 to 2 sends 4, 3 and 2.
		if (from<=to)
			for (double i=Math.ceil(from);i<to;i++) sendNumber(i, 2);
		else
			for (double i=Math.floor(from);i>=to;i--) sendNumber(i, 2);
	}
	
	private void setPosition(double pos) {
		boolean finished=false;
		if (pos>1) {
			if (looping) {
				// When the wrap moves the value back past lastValue, the end value is sent first,
				// and whole-number crossings then restart from startValue.
				pos%=1;
				if (startValue<endValue && pos*(endValue-startValue)+startValue<lastValue) {
					setPosition(1);
					lastValue=startValue;
				}
				else if (startValue>endValue && pos*(endValue-startValue)+startValue>lastValue) {
					setPosition(1);
					lastValue=startValue;
				}
			}
			else {
				// Resetting startTime to 0 marks the run stopped, so inports 1 and 2 can start it
				// again.
				pos=1;
				startTime=0;
				pauseTime=0;
				finished=true;
				_disableSysEv(0);
			}
		}
		double value=easeValue(pos);
		sendNumber(value, 1);
		if (sendIntermediate) sendValuesBetween(lastValue, value);
		lastValue=value;
		if (finished) sendPulse(3);
	}

	private void setPlaying(boolean looping) {
		if (pauseTime>0) {
			// The start shifts by the paused span: started at 1000, paused at 3000 and resumed at
			// 5000 gives startTime 3000.
			startTime+=getCore().getPlayerTime()-pauseTime;
			pauseTime=0;
		}
		else {
			this.looping=looping;
			startTime=getCore().getPlayerTime();
			lastValue=startValue;
			setPosition(0);
			_enableSysEv(0);
		}
	}
	
	public void processInportEvent(Wob source, int index) {
		if (index==1) {
			// Play and loop act only when stopped or paused; when paused, either one only resumes
			// and keeps the current looping flag.
			if (startTime==0 || pauseTime!=0) setPlaying(false);
		}
		else if (index==2) {
			if (startTime==0 || pauseTime!=0) setPlaying(true);
		}
		else if (index==3) {
			_disableSysEv(0);
			pauseTime=0;
			startTime=0;
		}
		else if (index==4) startValue=lastValue=((NumberWob)source)._value;
		else if (index==5) endValue=((NumberWob)source)._value;
		else if (index==6) duration=((NumberWob)source)._value*1000;
		else if (index==7) {
			if (startTime!=0 && pauseTime==0) pauseTime=getCore().getPlayerTime();
		}
		else if (index==8) {
			reverseInput=!reverseInput;
			if (startTime!=0) {
				// Elapsed time is mirrored within the period, so the output holds and then runs
				// the other way: with duration 1000, 300 elapsed becomes 700.
				double p=startTime+duration-(getCore().getPlayerTime()-startTime)%duration;
				startTime-=p-getCore().getPlayerTime();
			}
		}
	}
}
