/*
 * Sends clock-hand angles on every frame event, computed from the current local time at 6 degrees
 * per second or minute and 30 per hour.
 */
package wobs.java.player.extension;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.util.Date;

import wobs.java.player.JavaWob;

public class JavaWob573685641 extends JavaWob
{
	public void processInportEvent(Wob source,int inp)
	{
		super.processInportEvent(source,inp);
	}

	public void init()
	{
		_enableSysEv(JavaWob.FRAME);
	}

	public void _handleSysEv(Event event)
	{
		Date date=new Date();
		// The fraction of the current second, from 0 to 0.999.
		double milli=(double)(date.getTime()%1000)/1000;

		// At 3:15:30.5 this sends 180, 183, 93 and 97.5; hours run from 0 to 23, so afternoon hour
		// angles go past 360.
		sendNumber("Discrete Second Angle",date.getSeconds()*6);
		sendNumber("Continuous Second Angle",(date.getSeconds()+milli)*6);
		sendNumber("Continuous Minute Angle",date.getMinutes()*6+date.getSeconds()*0.1);
		sendNumber("Continuous Hour Angle",date.getHours()*30+date.getMinutes()*0.5);
	}
}
