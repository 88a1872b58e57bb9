/*
 * Builds the Swing editor for a label's text. init must run first, because it stores the cast
 * properties and creates the text field that apply reads. apply writes the trimmed text back.
 * destroy restores inport 3 on the Wob model from the handler's port configuration when it is
 * absent.
 */
package wobs.label;

import com.galnotec.WobHandler;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties panel for editing the text of the label.
 */
public class LabelPropertiesPanel extends WobPropertiesPanel {
	private JTextField textField;
	private LabelProperties labelProperties;
	
	/**
	 * Builds the panel with a text field holding the current label.
	 */
	public void init(WobProperties properties) {
		// Any other WobProperties subtype throws ClassCastException here.
		labelProperties=(LabelProperties) properties;		
		JPanel panel=new JPanel();
		// FlowLayout gives the inner grid panel its preferred size instead of stretching it.
		setLayout(new FlowLayout());
		add(panel);
		GridBagLayout gridbag=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		panel.setLayout(gridbag);
		c.weightx=1;
		c.weighty=1;
		c.insets=new Insets(3,5,3,5);				
		JLabel down = new JLabel(Messages.getString(decode("")));
		// The caption sits right-aligned in column 0; the text field reuses the same constraints,
		// changing only the column.
		c.gridx=0;c.gridy=0;c.anchor=GridBagConstraints.EAST;
		panel.add(down,c);
		textField = new JTextField(18);
		textField.setText(labelProperties.getLabel());
		c.gridx=1;
		panel.add(textField,c);
	}
	
	

	/**
	 * Adds the inport 3 again if it is missing.
	 */
	public void destroy() {
		PortBundle portBundle=getWobModel().getInPorts();
		// The check keeps repeated destroy calls from adding a second port 3.
		if(portBundle.getOriginalPort(3)==null) {
			portBundle.addOriginalPort(WobHandler.getFastAccessData(decode("")).getInportConfig(3).createPort(getWobModel(),null));
		}		
	}

	/**
	 * Stores the trimmed text as the label.
	 */
	public void apply() {
		// Leading and trailing spaces are dropped, so "  Hi " is stored as "Hi".
		labelProperties.setLabel(textField.getText().trim());
	}

	/**
	 * Uses the same XOR scheme as the other decode methods, but with its own five keys.
	 */
	private static String decode(String s) {
		char[] c=s.toCharArray();
		char key='0';
		for(int i=0,l=c.length;i<l;i++) {
			switch(i%5) {
				case 0:key=0x1F;break;
				case 1:key=0x35;break;
				case 2:key=0x6A;break;
				case 3:key=0x41;break;
				default:key=0x5B;
			}		
			c[i]=(char)(c[i]^key);
		}
		return new String(c); 
	}

}
