package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Licence management.
 * 
 */
public class LicenseManager {
	
	public final static int EDITION_FREE			= 23;
	
	public final static int EDITION_STANDARD		= 23;
	
	public final static int EDITION_PROFESSIONAL	= 24;
	
	public final static int EDITION_ENTERPRISE		= 25;
	
	public final static int EDITION_EDUCATIONAL		= 26;
	
	private WF wfWindow;
	
	static License licenseInfo;

	static int editionLock = -1;
	
	private static boolean notForResaleTryout = false;
	
	static boolean useLicenseServer = false;
	
	public static String commandLineSerial = null;
	
	private final static int
		MODE_NONE		= 0,
		MODE_TRIAL		= 1,
		MODE_LICENSED	= 2,
		MODE_EXPIRED	= 3,
		MODE_SERVER		= 4,
		MODE_LOCKED		= 5,
		MODE_DEMO		= 6;
	
/*
 * Property and properties file access
 * */
	static Properties properties = new Properties();
	static boolean loadPropertiesFile = false;
	static boolean systemPropertySet = false;
	static {
		
		systemPropertySet = System.getProperty(decodeString(""))!=null;
		
		if( loadPropertiesFile )
		{
			try
			{
				properties.load( new FileInputStream( new File(decodeString("")) ) );
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a <code>LicenseManager</code> instance.
	 * @param wfWindow the wfWindow
	 */
	public LicenseManager(WF wfWindow){
		this.wfWindow=wfWindow;
	}
	
	/**
	 * Set this property if the software is an evaluation copy.
	 */
	public static void setToNotForResaleTryout(){
		notForResaleTryout=true;
	}

	/**
	 * Returns <code>true</code> if the software is an evaluation version.
	 * @return <code>true</code> if the software is an evaluation version, and <code>false</code> otherwise.
	 */
	public static boolean isNotForResaleTryout(){
		return notForResaleTryout;
	}
	
	public static void setEditionLock( int lock ){
		
		editionLock = lock;
	}
	
	public static void setUseLicenseServer(){
		
		useLicenseServer = true;
	}
	
	public static boolean isUsingLicenseServer(){
		
		return useLicenseServer;
	}

	/**
	 * Returns true if the Wob <code>filename</code> is disabled for the
	 * free edition, defaults to false.
	 * 
	 * @param filename
	 * @return <code>true</code> if should be disabled, <code>false</code> otherwise.
	 */
	public static boolean disabledWob( String filename ){
		boolean disabled = false;
		if( 
			(getLicenseType() == EDITION_FREE ) 
			&& 
			(
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
				||
				filename.equals(decodeString(""))
			)
		){
			disabled = true;
		}
		return disabled;
	}
	
	/**
	 * Checks the license and starts the application.
	 */
	public void checkLicenseAndStartWF( boolean startWF ){
		
		licenseInfo = new License();
		
		if( useLicenseServer ){
			if( licenseInfo.isLicensed() && 
					( !licenseInfo.isInvalid() || licenseInfo.isUnlimited() ) ) {
				
				wfWindow.init();
				
				JOptionPane.showMessageDialog(WF.mainFrame, 
						Messages.getString(decodeString("")), 
						WFStrings.INFORMATION_STRING, 
						JOptionPane.INFORMATION_MESSAGE );
				
			} else{
				
				JOptionPane.showMessageDialog( WF.mainFrame,
						Messages.getString(decodeString("")), 
						WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE );
			
				System.exit(0);
			}
			
		} else{
  		
			if( licenseInfo.isTrialExpired() ){
		
				JOptionPane.showMessageDialog( WF.mainFrame, 
						decodeString(""), 
						WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE );
			
				System.exit(0);
			}
	
			if( ( licenseInfo.isLicensed() && !licenseInfo.isInvalid() ) || startWF ){

				wfWindow.init();
			}
			
			else{
				// If not licensed or invalid, display license dialog.
				WFUtils.showCenteredWindow( new LicenseFrame(this) );
			}
		}
	}
	
	/**
	 * Returns the license's serial number.
	 * @return Returns the license's serial number.
	 */
	public static String getSerialNumber(){
	
		return licenseInfo.getSerialNumber();
	}
	
	/**
	 * Returns the licensee's name.
	 * @return the licensee's name.
	 */
	public static String getRegName(){
	
		return licenseInfo.getUserName();
	}
	
	/**
	 * Returns the license's type.
	 * @return the license's type.
	 */
	public static int getLicenseType(){
	
		return licenseInfo.getLicenseType();
	}

	public static boolean isTryout(){
	
		return licenseInfo.isInvalid();
	}
	
	/**
	 * Returns the first 14 characters of the serial number, or an empty string for a tryout.
	 * @return the first 14 characters of the serial number, or an empty string.
	 */
	public static String getSerialIDWithAllZeroes(){

		if( licenseInfo.isInvalid() ) {
			return "";
		}
		else{
			return getSerialNumber().substring(0, 14);
		}
	}
	
	private static String buildModifiedSerialID(){

		if( licenseInfo.isInvalid() ) {
			return "";
		}
		
		String serialNumber = getSerialNumber();
		return "" + Integer.parseInt( serialNumber.substring( 0, 8 ) ) + "" + Integer.parseInt( serialNumber.substring( 9, 14 ) );
	}
	
	/**
	 * Returns a modified version of the licensee's SerialNumber.
	 * @return a modified version of the licensee's SerialNumber.
	 */
	public static String getModifiedSerialID( WobModel model ){
		
		if( licenseInfo.isInvalid() || model.isTryout(true) )
			return "";
	    
	    return buildModifiedSerialID();
	}

	
	private static String decodeString( String toDecode ){
	    
	    char[] unscrambledPath = toDecode.toCharArray();
	    
	    for ( int i=0, j=unscrambledPath.length; i < j; i++ )
	    {
	    	int key = 0;
	    	
	    	switch( i%5 ){
	    		case( 0 ): key = 18; break;
	    		case( 1 ): key = 121; break;
	    		case( 2 ): key = 23; break;
	    		case( 3 ): key = 60; break;
	    		default: key = 60; break;
	    	}
	    	
	    	unscrambledPath[ i ] ^= key;
	    }

	    return new String( unscrambledPath );
	}
}
