package wobs.dummy.player;

import com.galnotec.player.Wob;

import wobs.bool.player.BoolWob;
import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.number2d.player.Number2DWob;
import wobs.text.player.TextWob;

/**
 * A wob that can be used as a placeholder, then enabled and disabled.
 * Inport 20 enables the dummy.
 * Inport 21 disables the dummy.
 * Outport 1 is fired when a pulse is received in value input 1 from an
 * enabled dummy.
 * Outport 2 is fired when a number is received in value input 2 from an
 * enabled dummy.
 * Outport 3 is fired when a boolean is received in value input 3 from an
 * enabled dummy.
 * Outport 4 is fired when a text is received in value input 4 from an
 * enabled dummy.
 * Outport 5 is fired when a point is received in value input 5 from an
 * enabled dummy.
 * Outport 6 is fired when a color is received in value input 6 from an
 * enabled dummy.
 */
public class DummyWob extends Wob
{
	private boolean enabled;

	/**
	 * Constructor.
	 */
	public DummyWob()
	{
		this.enabled=true;
	}

	public void processInportEvent(Wob src, int inportNumber)
	{
		if(inportNumber==20)
		{
			this.enabled=true;
		}
		else if(inportNumber==21)
		{
			this.enabled=false;
		}
		else if(this.enabled)
		{
			if(inportNumber==1)
			{
				this.sendPulse(1);
			}
			else if(inportNumber==2)
			{
				this.sendNumber(((NumberWob)src).value,2);
			}
			else if(inportNumber==3)
			{
				this.sendBoolean(((BoolWob)src).value,3);
			}
			else if(inportNumber==4)
			{
				this.sendText(((TextWob)src).value,4);
			}
			else if(inportNumber==5)
			{
				this.sendNumber2D(((Number2DWob)src).x,((Number2DWob)src).y,5);
			}
			else if(inportNumber==6)
			{
				this.sendColor(((ColorWob)src).color,6);
			}
		}
	}
}
