/*
 * Sends pulses on output ports at set offsets from a start time measured on the player clock.
 * readData loads a mode and the offsets, and the last offset is also the duration. play fixes
 * startTime at the current player time and turns on sys event 0, whose ticks call firePulses.
 * Inports choose play, loop, reset or pause, and sys event 1 starts playback by itself when mode
 * is 1 or 2. A startTime of 0 means stopped; pauseTime lets a resume shift the whole timeline by
 * the time spent paused.
 */
package wobs.timeline.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

public class TimelineWob extends Wob {

	private long startTime;
	private long pauseTime;
	private long lastTime;
	private boolean loop;
	private int mode;
	private long[] pulses;
	private boolean paused;
	private long duration;

	public void init()
	{
		_enableSysEv(1);
	}

	public void _handleSysEv(Event event)
	{
		if(event.id == 0)
		{
			if(startTime != 0)
			{
				firePulses();
			}
		}
		else if(event.id == 1 && mode >= 1)
		{
			// mode 1 plays once, mode 2 loops
			play(mode == 2);
		}
	}

	private long getEndTime()
	{
		return startTime+duration;
	}

	private long getPulseTime(int port)
	{
		return startTime+pulses[port];
	}

	private void firePulses()
	{
		// Ticks that come while paused send nothing, so lastTime keeps its value for the resume
		// shift.
		if(pulses.length == 0 || paused)
			return;
		if(lastTime > getEndTime())
		{
			if(!loop)
			{
				reset();
				return;
			}
			// Moving the start forward by one duration restarts the pass; a lastTime just below
			// the new start lets an offset of 0 fire again.
			startTime += duration;
			lastTime = startTime-1;
		}
		for(int i = 0; i < pulses.length;  i++)
		{
			// Only pulses in the window (lastTime, now] fire, so each fires once per pass: with
			// start 1000, offsets {0,200} and ticks at 1000 and 1250, pulse 0 fires on the first
			// tick and pulse 1 on the second.
			if(getPulseTime(i) > lastTime && getPulseTime(i) <= getCore().getPlayerTime())
			{
				sendPulse(i);
			}
		}
		lastTime = getCore().getPlayerTime();
	}

	private void reset()
	{
		if(pulses.length == 0)
			return;
		paused = false;
		_disableSysEv(0);
		pauseTime = 0;
		lastTime = 0;
		startTime = 0;
		loop = false;
	}
	
	private void play(boolean loop)
	{
		if(pulses.length == 0)
			return;
		this.loop = loop;
		// A call while already running only changes the loop flag.
		if(paused || startTime == 0)
		{
			if(!paused)
			{
				startTime = getCore().getPlayerTime();
				lastTime = startTime-1;
				_enableSysEv(0);
			}
			else
			{
				// resume: shift the timeline by the time spent paused
				startTime += getCore().getPlayerTime()-pauseTime;
				lastTime +=  getCore().getPlayerTime()-pauseTime;
				pauseTime = 0;
				paused = false;
			}
		}
	}

	public void processInportEvent(Wob wob, int port)
	{
		if(port <= 2)
		{
			play(port == 2);
		}
		else if(port == 3)
		{
			reset();
		}
		else if(port == 4 && !paused)
		{
			pauseTime = getCore().getPlayerTime();
			paused = true;
		}
	}
		
	public void readData(DataInputStream in)
	{
		try
		{
			mode = in.readShort();
			short len = in.readShort();
			pulses = new long[len];
			for(int i = 0; i < len; i++)
			{
				pulses[i] = in.readInt();
			}
			// If no entries are read, this index throws, the exception is caught, and duration
			// stays 0.
			duration = pulses[pulses.length-1];
		}
		catch(Exception e)
		{
		}
	}


}
