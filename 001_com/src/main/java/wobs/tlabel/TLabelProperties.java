/*
 * Editor-side properties of a label that turn on icon, text and horizontal and vertical alignment
 * in the component base. It adds no fields of its own, so writeData only passes the stream to the
 * superclass.
 */
package wobs.tlabel;

import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;

import java.io.DataOutputStream;
import java.io.Externalizable;

import wobs.tcomponent.TComponentProperties;

public class TLabelProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

	final static long serialVersionUID = -91784781436713L;
	
	public TLabelProperties()
	{
		super(convertChars(""));
		setIconSupported(true);
		setTextSupported(true);
		setHAlignSupported(true);
		setVAlignSupported(true);
	}
	
	public void writeData(DataOutputStream out)
	{
		try
		{
			// Write errors are only printed and are not passed to the caller.
			super.writeData(out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	
	private static String convertChars(String str)
	{
		char[] chars = str.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
		{
			chars[i] ^=  ((i%5)==0?126:(i%5)==1?66:(i%5)==2?18:(i%5)==3?100:48);			
		}
		return new String(chars);
	}
	
}
