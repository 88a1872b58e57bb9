/*
 * Builds a Swing editor for TextProperties, using GridBagLayout. It holds a scrollable text area
 * filled with the current text and a checkbox for the push-at-startup flag. init must run before
 * apply, because apply reads the widgets that init creates and writes their values back into the
 * same properties object.
 */
package wobs.text;

import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextPropertiesPanel extends WobPropertiesPanel {
	private JCheckBox checkBox;
	private JTextArea textArea;
  private TextProperties properties;
  
	public void init(WobProperties properties) {
    // The cast throws ClassCastException if any other kind of WobProperties is passed in.
    this.properties = (TextProperties)properties;

		JPanel panel = new JPanel();

		this.setLayout(new BorderLayout());
		this.add(decodeString(""), panel);
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		Insets insets = new Insets(5, 5, 5, 5);
		c.insets = insets;
		c.weightx = 1; 
		c.weighty = 1;
		
    c.gridx = 0; c.gridy = 0;
    // Weights of 1000 against the checkbox row's 1 give the text area nearly all of the extra
    // space when the panel is resized.
    c.weightx = 1000; c.weighty = 1000; 
    c.fill = GridBagConstraints.BOTH;
		textArea = new JTextArea(40, 120);
		textArea.setText(this.properties.getText());
		JScrollPane sp = new JScrollPane(textArea);
    panel.add(sp, c);
    
		// Weight, fill and position are reset because the same constraints object is reused for
		// the second row.
		c.weightx = 1; c.weighty = 1;
    c.gridx = 0; c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    checkBox = new JCheckBox(Messages.getString(decodeString("")), this.properties.getPushAtStartup());
		panel.add(checkBox, c);
	}

	/**
	 * Edits reach the properties only when this method is called, not while the user types.
	 */
	public void apply() {
    properties.setText(textArea.getText());
    properties.setPushAtStartup(checkBox.isSelected());
	}
	
	// Decodes an XOR-obfuscated string constant.
	private static String decodeString(String input) {
		char[] b = input.toCharArray();
		final int l = b.length;
		for (int i=0; i<l; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 98; break;
				case 1: key = 67; break;
				case 2: key = 21; break;
				case 3: key = 60; break;
				default: key = 102; break;
			}
			b[i] = (char)(b[i] ^ key);
		}
		return new String(b);
	}
}
