package wobs.time.player;

import com.galnotec.player.Wob;

import java.util.Date;

public class TimeWob extends Wob {

	public static Date date;

	/**
	 * Returns the shared Date set to the current system time, reusing the
	 * same instance instead of creating a new one.
	 */
	private Date getCurrentDate() {
		long time = getCore().getSystemTime();
		if(date == null) {
			date = new Date(time);
		}
		if(date.getTime() != time) {
			date.setTime(time);
		}
		return date;
	}

	/**
	 * Process the incoming event. Send the requested time/date information using the
	 * Wobs' sendNumber() or sendText() methods.
	 * 
	 * @param wob The Wob that sent the event.
	 * @param value The inport on the Wob where the event was sent.
	 */
	public void processInportEvent(Wob wob, int value) {
		double y = 0.0; // Output for numeric values
		String d = "";  // Ouput for dates and times
		switch (value) {
		/*
		 * These inports return only numeric values.
		 */
		case 1: // getYear
			y = getCurrentDate().getYear();
			break;
		case 2: // getMonth: January = 0
			y = getCurrentDate().getMonth();
			break;
		case 3: // getDate. Ex: 2nd day of month = 2
			y = getCurrentDate().getDate();
			break;
		case 4: // getDay. Ex: Sunday = 0
			y = getCurrentDate().getDay();
			break;
		case 5: // getHours. 24 HOUR CLOCK
			y = getCurrentDate().getHours();
			break;
		case 6:	// getMinutes
			y = getCurrentDate().getMinutes();
			break;
		case 7:	// getSeconds
			y = getCurrentDate().getSeconds();
			break;
		case 20: // getTimeZoneOffset
			y = getCurrentDate().getTimezoneOffset();
			break;
			
		/*
		 * These inports return only string values.
		 */
		case 9: // toString
			d = getCurrentDate().toString();
			break;
		case 10: // toLocaleString
			d = getCurrentDate().toLocaleString();
			break;
		
			/*
			 * These inports return only a long value.
			 */
		case 8: // getTime
			y = getCurrentDate().getTime();
			break;
		}
		if ((value > 8) && (value != 20))
			sendText(d,value); // The toString and toLocaleString functions
		else
			sendNumber(y,value); // All other functions
		return;
	}
}
