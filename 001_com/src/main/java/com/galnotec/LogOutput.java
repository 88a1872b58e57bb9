package com.galnotec;

import com.galnotec.utils.WFConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A <code>PrintStream</code> which stores its output to a logfile.
 * 
 */
public class LogOutput extends PrintStream{
	
	/**
	 * The printstream to the logfile
	 */
	public static PrintStream logfile;
	
	/**
	 * The first additional console output stream
	 */
	static OutputStream consoleStream;
	
	/**
	 * The second additional console output stream
	 */
	static OutputStream appletConsoleStream;
	
	static {

		// Start the background flusher for the logfile
		LogFlusher flusher=new LogFlusher();
		new Thread(flusher).start();
	}

	LogOutput(PrintStream out) {
		super(out);
	}
	
	public static OutputStream getConsoleOutputStream(){
		return consoleStream;
	}
	
	public static OutputStream getAppletConsoleOutputStream(){
		return appletConsoleStream;
	}

	public static void setConsoleOutputStream(OutputStream consoleStream){
		LogOutput.consoleStream=consoleStream;
	}
	
	public static void setAppletConsoleOutputStream(OutputStream consoleStream){
		LogOutput.appletConsoleStream=consoleStream;
	}
	
	/**
	 * Starts the logging to logfile
	 * 
	 */
	public static void start() throws IOException{
		// Remove files older than one week
		File[] files = WFConstants.LOGFILES_FOLDER.listFiles();
		for (int i = 0; i < files.length; i++) {
			// If file is older than one week
			if (files[i].lastModified()<System.currentTimeMillis()-7*24*60*60*1000) {
				try {
					// delete it
					files[i].delete();
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}

		// Calculate a unique filename for the logfile
		Calendar cal = Calendar.getInstance();
		
		int month = cal.get(Calendar.MONTH)+1;
		String monthString = String.valueOf(month);
		if( month < 10 )
			monthString = "" + monthString;
		
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String dayString = String.valueOf(day);
		if( day < 10 )
			dayString = "" + dayString;
		
		String logName = cal.get(Calendar.YEAR) + monthString + 
						 dayString + cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + 
						 		 cal.get(Calendar.SECOND) + decodeString("");

		File logFile = new File(WFConstants.LOGFILES_FOLDER, logName);

		if (logFile.exists()) {
			logFile.delete();
		}
		
		logfile = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile)));
		logfile.println(decodeString("")+DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG, Locale.ENGLISH).format(new Date()));
		logfile.println( "" );

		System.setOut(new LogOutput(System.out));
		System.setErr(new LogOutput(System.err));
	}
	
	/**
	 * Stops the logging to logfile
	 * 
	 */
	public static void stop() {
		try {
			logfile.println(decodeString("")+DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG, Locale.ENGLISH).format(new Date()));
			logfile.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static int bytesWritten = 0;
	private final static int MAX_LOG_BYTES = 1048576;

	@Override
	public void write(int b) {
		try {
			// Optionally write to logfile
			if (logfile!=null && bytesWritten <= MAX_LOG_BYTES ) {
				logfile.write(b);
				bytesWritten++;
			}
			// Optionally write to the additional console streams
			if (consoleStream!=null)
				consoleStream.write(b);
			if (appletConsoleStream!=null)
				appletConsoleStream.write(b);

		} catch (Exception ex) {
			ex.printStackTrace();
			this.setError();
		}
		super.write(b);
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		try {
			// Optionally write to logfile
			if (logfile!=null && bytesWritten <= MAX_LOG_BYTES ) {
				logfile.write(buf, off, len);
				bytesWritten += len;
			}
			// Optionally write to the additional console streams
			if (consoleStream!=null)
				consoleStream.write(buf, off, len);
			if (appletConsoleStream!=null)
				appletConsoleStream.write(buf, off, len);

		} catch (Exception ex) {
			ex.printStackTrace();
			this.setError();
		}
		super.write(buf, off, len);
	}
	
	
	private static String decodeString( String toDecode ){
		

	    char[] unscrambledPath = toDecode.toCharArray();
	    
	    // XOr the string from a key (pad)
	    for ( int i=0, j=unscrambledPath.length; i < j; i++ )
	    {
	    	int key = 0;
	    	
	    	switch( i%5 ){
	    	
	    		case( 0 ): key = 103; break;
	    		case( 1 ): key = 109; break;
	    		case( 2 ): key = 91; break;
	    		case( 3 ): key = 12; break;
	    		default: key = 66; break;
	    		
	    	}
	    	
	    	unscrambledPath[ i ] ^= key;
	    }

	    return new String( unscrambledPath );
	}
	
}
