/*
 * Builds a modal form with a type combo box and a name field above OK and Cancel buttons, all
 * handled by one shared listener. On OK the listener calls insertCode, which turns the name and
 * type into a text fragment and replaces the text pane's selection with it. It then asks the
 * properties panel to place a selection inside that fragment. Visible labels come from Messages
 * lookups on keys passed through decodeString.
 */
package wobs.java;

import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class InportInsertDialog extends JDialog {
    /**
     * Package-private so the listener can read its selected index. Its six items must keep the
     * order the listener maps to types 0 and 10 to 14.
     */
    JComboBox typeCombo;
    private JTextPane textPane;
    private CustomCodePropertiesPanel propertiesPanel;

    public InportInsertDialog( JDialog owner, JTextPane textPane, CustomCodePropertiesPanel propertiesPanel ) {
        // Passing true makes the dialog modal, so its owner takes no input while it is shown.
        super( owner, Messages.getString(decodeString("")), true );
		this.propertiesPanel = propertiesPanel;
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        this.textPane = textPane;

        Container pane = getContentPane();
        JPanel mainPanel = new JPanel();

        mainPanel.setBorder (new CompoundBorder (new BevelBorder (BevelBorder.RAISED), new EmptyBorder (10, 5, 10, 5)));

        GridBagLayout      gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = new Insets( 5, 5, 5, 5 );
        mainPanel.setLayout( gbl );
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        gbc.anchor  = GridBagConstraints.EAST;

        // new item type label and combobox
				typeCombo=new JComboBox();
        typeCombo.setEditable( false );
				typeCombo.addItem(Messages.getString(decodeString("")));
				typeCombo.addItem(Messages.getString(decodeString("")));
				typeCombo.addItem(Messages.getString(decodeString("")));
				typeCombo.addItem(Messages.getString(decodeString("")));
				typeCombo.addItem(Messages.getString(decodeString("")));
				typeCombo.addItem(Messages.getString(decodeString("")));


        gbc.gridx    = 0;
        gbc.gridy    = 0;
        gbc.fill     = GridBagConstraints.NONE;
        mainPanel.add( new JLabel(Messages.getString(decodeString(""))), gbc );
        gbc.gridx    = 1;
        gbc.fill     = GridBagConstraints.HORIZONTAL;
        mainPanel.add( typeCombo, gbc );

        // new item name text field
        JTextField nameField = new JTextField( 15 );

        gbc.gridx    = 0;
        gbc.gridy    = 1;
        gbc.fill     = GridBagConstraints.NONE;
        mainPanel.add( new JLabel(Messages.getString(decodeString(""))), gbc );
        gbc.gridx    = 1;
        gbc.fill     = GridBagConstraints.HORIZONTAL;
        mainPanel.add( nameField, gbc );

    // buttons panel
        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout( new FlowLayout() );

        // The action commands set on the two buttons below must each equal one of the strings the
        // listener compares against, or clicks do nothing.
        InportInsertDialog$1 actionListener = new InportInsertDialog$1( this, nameField );

        JButton jButton = new JButton( WFStrings.OK_BUTTON_STRING);

        jButton.addActionListener( actionListener );
        // Makes Enter press OK, which runs the same name check as a click.
        SwingUtilities.getRootPane(this).setDefaultButton( jButton );
        jButton.setActionCommand(decodeString(""));
        buttonPanel.add( jButton );

        SwingUtilities.getRootPane(this).setDefaultButton( jButton );

        jButton = new JButton( WFStrings.CANCEL_BUTTON_STRING);
        jButton.addActionListener( actionListener );
        jButton.setActionCommand(decodeString(""));
        buttonPanel.add( jButton );

    // set up dialog
        pane.setLayout( new BorderLayout() );
        // The decoded strings act as BorderLayout region names; both panels need different
        // regions, or the second add would replace the first.
        pane.add(decodeString(""),
                 mainPanel );
        pane.add(decodeString(""),
                 buttonPanel );

    }

    final void insertCode(int portType, String itemName)
    {

      // Spaces become underscores, so "in port" becomes "in_port".
      String newString = itemName.replace(' ', '_');

			String textString = decodeString("")+newString;
	
			// Type 0 and any value outside 10 to 14 keep this default string.
			String portTypeString = decodeString("");
			if (portType == 10)
			{
				portTypeString = decodeString("");
			}
			if (portType == 11)
			{
				portTypeString = decodeString("");
			}
			if (portType == 12)
			{
				portTypeString = decodeString("");
			}
			if (portType == 13)
			{
				portTypeString = decodeString("");
			}
			if (portType == 14)
			{
				portTypeString = decodeString("");
			}


			textString = textString + portTypeString + decodeString("");
			// Offset of the last char before the trailing piece appended next. If the text so far
			// is 20 chars long, newPos is 19.
			int newPos = textString.length()-1;
			
			textString = textString + decodeString("");

			int curStartPos = this.textPane.getCaretPosition();
			
			// Replaces any selection. With no selection the fragment goes in at the caret read
			// above, so with the caret at 100 and newPos 19 the panel gets the empty range 119 to
			// 119.
			this.textPane.replaceSelection(textString);

			this.propertiesPanel.setSelection(curStartPos + newPos,
								                        curStartPos + newPos,false);

    }




	/**
	 * XORs each char with one of five keys picked by index modulo 5. The keys differ from the
	 * listener's, so a non-empty input decodes differently in the two classes.
	 */
	private static String decodeString(String strToDecode)
	{
		 char[] enc = strToDecode.toCharArray();
		 for (int i = 0, len = enc.length; i < len; i++)
					{
							int key;
							switch (i % 5)
							{
								case 0:
									key = 74;
									break;
								case 1:
									key = 82;
									break;
								case 2:
									key = 31;
									break;
								case 3:
									key = 39;
									break;
								default:
									key = 23;
									break;
							}
							enc[i] ^= key;
					}
			
			return new String(enc);
	}
}
