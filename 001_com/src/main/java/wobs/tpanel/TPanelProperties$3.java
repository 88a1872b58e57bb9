package wobs.tpanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TPanelProperties$3 implements PropertyChangeListener{
	final TPanelProperties properties;
	
	TPanelProperties$3(TPanelProperties properties){
		this.properties = properties;
	}
	public void propertyChange(PropertyChangeEvent evt){
		boolean newVal = ((Boolean)evt.getNewValue()).booleanValue();
		properties.setUseThemeColor(newVal);
	}
}
