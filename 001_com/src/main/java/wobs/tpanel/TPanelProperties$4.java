package wobs.tpanel;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TPanelProperties$4 implements PropertyChangeListener{
	final TPanelProperties properties;
	
	TPanelProperties$4(TPanelProperties properties){
		this.properties = properties;
	}
	public void propertyChange(PropertyChangeEvent evt){
		Color newVal = (Color)evt.getNewValue();
		properties.setColorProp(newVal);
	}
}
