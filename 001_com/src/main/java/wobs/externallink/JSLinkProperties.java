/*
 * Keeps the settings of a link node that works in one of five modes, each backed by its own
 * ExternalTypeProperties object in a fixed array indexed by mode. Serialization writes the base
 * properties, the mode and then only the active mode's state, so inactive modes come back with
 * defaults after a reload. readExternal also understands an older flat layout and routes its
 * fields into the matching mode object. _createHtmlCode builds markup only for mode 0, and the
 * read-parameter getters always consult the entry at index 3.
 */
package wobs.externallink;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;
import com.galnotec.utils.WFUtils;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class JSLinkProperties extends WobProperties implements Externalizable {
	
	static final long serialVersionUID = 8437894326532034562L;
	
	/**
	 * Index into typeProperties; it must stay within 0 to 4, or the lookups in writeExternal and
	 * writeData throw ArrayIndexOutOfBoundsException.
	 */
	private int mode = 0;
	
	/**
	 * These values equal the positions in typeProperties and in the panel's mode combo box, so
	 * reordering any one of them breaks the others.
	 */
	public static final int CALL_PRESENTATION = 0;
	public static final int EVAL_EXPRESSION = 1;
	public static final int CALL_JAVASCRIPT_METHOD = 2;
	public static final int READ_PARAMETER = 3;
	public static final int CREATE_EVENT = 4;
	
	private ExternalTypeProperties [] typeProperties;
	
	/**
	 * Externalizable reads call this public no-argument constructor before readExternal, so the
	 * array is filled before loadState is dispatched into it.
	 */
	public JSLinkProperties() {
		typeProperties = new ExternalTypeProperties [] {
			// Call presentation method
			new CallPresentationProperties(),
			// Evaluate expression
			new EvalJavaScriptProperties(),
			
			new CallJavaScriptProperties(),
			
			new ReadParameterProperties(),
			
			new CreateEventProperties()
		};
	}
	
	private boolean convertOldPorts = false;

	public void init() {}
	public void writeExternal(ObjectOutput out) throws IOException {
		try{
            // The cast assumes Java serialization supplies an ObjectOutputStream; any exception, a
            // failed cast included, is printed and rethrown as IOException.
            ObjectOutputStream objectOutputStream = (ObjectOutputStream) out;
            super.writeExternal(objectOutputStream);
            
            objectOutputStream.writeInt(mode);
            
            // Only the active mode's object is saved; the other four are not written.
            typeProperties[mode].saveState(objectOutputStream);
            
            
		}catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	public void readExternal(ObjectInput in) {
		try{
			ObjectInputStream objectInputStream = (ObjectInputStream) in;
            super.readExternal(objectInputStream);
            // Data from versions below 2.0 used one flat record: script, method index, URL, call
            // text, mode, link type and hyperlink text, read here in exactly that order.
            if (Project.getLoadingWobVersion(decodeString(""))<2.0) {
            	// <2.0
            	// read old constant data
            	String script = objectInputStream.readUTF ();
            	int selectedJavaScriptMethod = objectInputStream.readInt ();
            	String url = objectInputStream.readUTF ();
            	String jscall = objectInputStream.readUTF ();
            	
            	mode = objectInputStream.readInt();
            	
            	
            	int linktype = objectInputStream.readInt ();
            	String hyperlinkText = objectInputStream.readUTF ();
            	
            	
            	
            	// Each legacy field goes to the mode that owns it: mode 0 gets URL, link type and
            	// hyperlink text, mode 1 the call text, mode 2 the script and method index; modes
            	// 3 and 4 keep their defaults.
            	if (mode == 0) {
            		((CallPresentationProperties) typeProperties[0]).oldVersionInit (url, linktype, hyperlinkText);
            	} else if (mode == 1) {
            		((EvalJavaScriptProperties) typeProperties[1]).oldVersionInit (jscall);
            	} else if (mode == 2) {
            		((CallJavaScriptProperties) typeProperties[2]).oldVersionInit (script, selectedJavaScriptMethod);
            	}
            	
            } else {
            	// Newer data stores the mode followed by that mode's own saveState output.
            	mode = objectInputStream.readInt();
            	typeProperties[mode].loadState(objectInputStream);
            }           
        
            // A version of 30, for example, takes the newer-format branch above and also sets
            // convertOldPorts here.
            if (Project.getLoadingWobVersion(decodeString(""))<51) {
			     this.convertOldPorts = true;
			}
	        
            
		}catch (Exception e) {
	// Unlike writeExternal, failures here are printed and not rethrown, so the object keeps
	// whatever fields were read before the error.
	e.printStackTrace();
	if(!decodeString("").equals(e.getMessage())) e.printStackTrace();
		}
	}
	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	
	public ExternalTypeProperties [] getTypeProperties() {
		return typeProperties;
	}
	
	/**
	 * Returns markup only in mode 0 with widget type 1 or 0; every other mode or widget type
	 * yields null. Both variants splice the link name and the node's user code between fixed
	 * fragments and insert a localized message formatted with WFUtils: type 1 fills it with the
	 * button text and link name, type 0 with the link name alone.
	 */
	public String _createHtmlCode(String userCodeOfNode) {
		if (mode == 0) {
			CallPresentationProperties properties = (CallPresentationProperties) typeProperties[0];
			
			if (properties.getWidgetType() == 1) {
			
			    String code = decodeString("")+properties.getLinkName()+decodeString("");
				String formattedMessage = WFUtils.format(Messages.getString(decodeString("")), new Object[]{properties.getTextToSendWithButton(), properties.getLinkName()});
				code += decodeString("")+formattedMessage+decodeString("");
				code += decodeString("")+userCodeOfNode+
					    decodeString("")+properties.getLinkName()+
					    decodeString("")+properties.getTextToSendWithButton()+
					    decodeString("");
					  
			    code += decodeString("");
			    return code;
			} else if (properties.getWidgetType() == 0) {
				String code = decodeString("")+properties.getLinkName()+decodeString("");
				code += decodeString("")+properties.getLinkName()+decodeString("");
				String formattedMessage = WFUtils.format(Messages.getString(decodeString("")), new Object[]{properties.getLinkName()});
				code += decodeString("")+formattedMessage+decodeString("");
				code += decodeString("")+userCodeOfNode+
						decodeString("")+properties.getLinkName()+
						decodeString("")+properties.getLinkName()+
						decodeString("")+properties.getLinkName()+
						decodeString("");
	
					return code+decodeString("");
			}
			else {
				return null;
			}
		} else {
			return null;
		}
	}
	@Override
	public void writeData(DataOutputStream stream) {
		try {
			
			// The mode goes first so a reader knows which per-mode layout follows it.
			stream.writeInt(mode);
			
			typeProperties[mode].writeData(stream);
			
			
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isReadParameterMode() {
		return this.mode == READ_PARAMETER;
	}
	
	/**
	 * These getters read entry 3 whatever the current mode; check isReadParameterMode first when
	 * the mode matters.
	 */
	public String getParameterName() {
		return ((ReadParameterProperties)this.getTypeProperties()[READ_PARAMETER]).getParameterName();
	}
	
	public String getValue() {
		return ((ReadParameterProperties)this.getTypeProperties()[READ_PARAMETER]).getValue();
	}
	
	public String getParameterDescription() {
		return ((ReadParameterProperties)this.getTypeProperties()[READ_PARAMETER]).getParameterDescription();
	}
	
	// Reverses the XOR obfuscation of string literals
	private static String decodeString(String str) {
		char arr[] = str.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
			case 0:
				arr[i] ^= 121;
				break;
			case 1:
				arr[i] ^= 65;
				break;
			case 2:
				arr[i] ^= 93;
				break;
			case 3:
				arr[i] ^= 97;
				break;
			default:
				arr[i] ^= 127;
			}
		}
		return new String(arr);
	}
}
