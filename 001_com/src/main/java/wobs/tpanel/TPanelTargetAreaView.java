package wobs.tpanel;

import java.awt.Color;

import wflet.ComponentInterface;

import wobs.tcomponent.TComponentTargetAreaView;

/**
 * The view for the TPanelWob wob's viewable elements within the 
 * targetarea.
 * 
 * @see ComponentInterface
 */
public class TPanelTargetAreaView extends TComponentTargetAreaView implements ComponentInterface{

	/**
	 * Resets both paddings, then builds the components of the parent class.
	 */
	@Override
	public void buildComponents() {
		horizontalPadding = -1;
		verticalPadding = -1;
		super.buildComponents();
	}

	/**
	 * Visualizes the properties of <code>wobProperties</code> on the components.
	 */
	@Override
	public void update() {
		TPanelProperties wobProperties = (TPanelProperties) getWobProperties();
		if(!wobProperties.isUseThemeColor())
			thinlet.setColor(component, decodeString20(""), wobProperties.getColorProp());
		else
			thinlet.setColor(component, decodeString20(""), new Color(0xE6E6E6));
	}
	
    /**
     * Decode a String encoded with a cipher.
     * @param str
     * @return decoded String
     */
    private static String decodeString20(String str){
    	char str_chars[] = str.toCharArray();
    	int mod = str_chars.length;
    	for (int i = 0; i < mod; i++)
    	{
    	int ch = i, cy;
    	switch (i%5)
    	{
    	case 0:
    	cy = 77;
    	break;
    	case 1:
    	cy = 78;
    	break;
    	case 2:
    	cy = 64;
    	break;
    	case 3:
    	cy = 62;
    	break;
    	default:
    	cy = 20;
    	break;
    	}
    	str_chars[ch] = (char) ((str_chars[ch] ^ cy));
    	}
    	return new String(str_chars);
    }
}
