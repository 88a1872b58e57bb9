/*
 * Holds one port definition read from the attributes of an XML element and builds Port objects
 * from it for a given Wob. The constructor turns empty attributes into null or -1 defaults.
 * createPort then puts each new port into the Wob's in-port or out-port bundle, chosen by the
 * inport flag, restores its identity and optionally attaches external port info.
 */
package com.galnotec;

import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobModel;

import org.w3c.dom.Element;

public class PortConfig {
	private String name;

	private int id;
	
	private boolean inport;

	private String argNameID;
	
	private String nameID=null;
	
	private String info;

	private String docName=null;
	
	private boolean autoCreate=true;

	/**
	 * DOM getAttribute returns an empty string, not null, for an absent attribute, so the checks
	 * below treat an empty value as missing.
	 */
	public PortConfig(Element portNode, boolean inport) {

		this.name=portNode.getAttribute(decodeString(""));
		
		docName=portNode.getAttribute(decodeString(""));
		// The document name stays null when no attribute was given, which makes getDocName fall
		// back to the port name.
		if (docName!=null && docName.equals(""))
			docName=null;
			
		// A missing id becomes -1. Any other value must parse as an int, or Integer.parseInt
		// throws NumberFormatException out of the constructor.
		String id=portNode.getAttribute(decodeString(""));
		if ( id==null || id.equals(""))
			this.id=-1;
		else
			this.id=Integer.parseInt(id);
		
		this.argNameID=portNode.getAttribute(decodeString(""));
		if (this.argNameID.equals(""))
			this.argNameID=null;
		
		this.nameID=portNode.getAttribute(decodeString(""));
		if (this.nameID.equals(""))
			this.nameID=null;

		// Auto-creation stays enabled unless this attribute equals one specific value.
		String autoCreate=portNode.getAttribute(decodeString(""));
		if (autoCreate!=null && autoCreate.equals(decodeString("")))
			this.autoCreate=false;
		
		// The info text is kept as read, so a missing attribute leaves it as an empty string
		// rather than null.
		this.info=portNode.getAttribute(decodeString(""));

		this.inport=inport;
	}

	/**
	 * Creates a <code>Port</code> using the definition configuration.
	 * @return a <code>Port</code> using the definition configuration.
	 */
	public Port createPort(WobModel wob, String[] externalPortInfo){
		
		String argName=null;
		if (argNameID!=null)
			argName=argNameID;
		
		// Create the port
		PortBundle bundle=inport?wob.getInPorts():wob.getOutPorts();
		// argName is null when no argument name was configured, and Port receives that null
		// unchanged.
		Port newPort = new Port(name, id, argName, info, inport, bundle);
		
		// Restore the port's identity
		newPort.setId(nameID);
		
		// If necessary, set the external port info
		if (externalPortInfo!=null){
			newPort.setExternalPortInfo(externalPortInfo);
		}
		
		return newPort;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the separate documentation name when one was configured, and otherwise the port
	 * name.
	 */
	public String getDocName(){
		if (docName!=null)
			return docName;
		else
			return name;
	}

	public int getId() {
		return id;
	}
	
	public boolean isAutoCreate() {
		return autoCreate;
	}

	public boolean isInport() {
		return inport;
	}

	public String getArgNameID(){
		return argNameID;
	}

	public String getNameID() {
		return nameID;
	}

	public String getInfo() {
		return info;
	}
	
	
	
	/**
	 * Turns a scrambled string back into text by XOR-ing each character with one of five keys,
	 * picked by its index modulo 5. The length does not change, and a second pass restores the
	 * input.
	 */
	private static String decodeString( String toDecode ){
		

	    char[] unscrambledPath = toDecode.toCharArray();
	    
	    // XOr the string from a key (pad)
	    for ( int i=0, j=unscrambledPath.length; i < j; i++ )
	    {
	    	int key = 0;
	    	
	    	switch( i%5 ){
	    	
	    		case( 0 ): key = 96; break;
	    		case( 1 ): key = 32; break;
	    		case( 2 ): key = 103; break;
	    		case( 3 ): key = 76; break;
	    		default: key = 66; break;
	    		
	    	}
	    	
	    	unscrambledPath[ i ] ^= key;
	    }

	    return new String( unscrambledPath );
	}
}
