/*
 * Edits the values held in a TypeProperties object: font name, style and size, color, an
 * anti-alias flag, five toggle buttons in two groups, and an initial text. init must run first,
 * because it creates every control that the other methods read. It decodes the stored file name
 * into a Font through parseFont, preselects the matching choices and lays out three titled
 * sub-panels. actionPerformed swaps the font list through refreshFontNames when the common-fonts
 * checkbox changes. validateInput checks the size before apply writes everything back, including a
 * rebuilt file name and the bit mask from collectFlags.
 */
package wobs.textwindow;

import com.galnotec.WobHandler;
import com.galnotec.gui.misc.ColorButton;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * A panel for editing the properties of a type wob
 */
public class TypePropertiesPanel extends WobPropertiesPanel implements ActionListener {

	/**
	 * fontSizeBox is editable, so its selected item may be text the user typed; validateInput
	 * checks it before use.
	 */
	private JComboBox fontNameBox, fontSizeBox, fontStyleBox;
	private JCheckBox enableCheck;
	private JTextField valueField;
	private JLabel valueLabel;
	/**
	 * The top group holds three toggles and the bottom group two, and each group allows only one
	 * selected toggle at a time.
	 */
	private ButtonGroup topFlagGroup = null, bottomFlagGroup = null;
	private JTextArea textArea;
	private ColorButton colorButton;
	private JCheckBox flagCheck;
	private TypeProperties typeProperties;

	/**
	 * This is the full list of font names, and refreshFontNames swaps it with commonFontNames.
	 */
	final String[] fontNames = {
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText("")};
	private JCheckBox showCommonFonts;

	/**
	 * This five-entry list is shown instead of fontNames while showCommonFonts is checked.
	 */
	final String[] commonFontNames = {
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText(""),
			decodeText("") };

	/**
	 * The properties passed in are cast to TypeProperties, so any other WobProperties subclass
	 * fails here with ClassCastException.
	 */
	@Override
	public void init(WobProperties p){
		typeProperties = (TypeProperties) p;
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		setLayout(new FlowLayout());
		add(topPanel);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(3,3,3,3);

		JPanel panel = new JPanel();
		panel.setLayout(gridBagLayout);
		topFlagGroup = new ButtonGroup();
		bottomFlagGroup = new ButtonGroup();
		
		// The stored file name is the only source for the initial font name, style and size.
		Font font = parseFont(typeProperties.getFileName());
		
		fontNameBox = new JComboBox(fontNames);

	    fontNameBox.setRenderer(new MyCellRenderer(this));
	    fontNameBox.setPreferredSize(new Dimension(250, fontNameBox.getPreferredSize().height));
		
		// With no match, the box stays on its first entry, which the array-backed model selects by
		// default.
		for (int i=0;i< fontNames.length;i++){
			if (fontNames[i].equals(font.getName())){
				fontNameBox.setSelectedIndex(i);
			}
		}
		
		String[] fontSizes = {
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText(""),
				 decodeText("") };
		
		boolean match = false;
		for (int i=0;i< fontSizes.length;i++){
			if (String.valueOf(font.getSize()).equals(fontSizes[i])){
				match = true;
				break;
			}
		}

		// For example, a stored size of 13 that is not among the 16 presets gives a 17-entry array
		// with "13" at index 0 and the presets at 1 to 16. The loop below can then select it.
		if (!match){
			 String[] test = new String[fontSizes.length +1];
			 System.arraycopy(fontSizes, 0, test, 1, fontSizes.length);
			 test[0] = String.valueOf(font.getSize());
			 fontSizes = test;
		}
		
		fontSizeBox = new JComboBox(fontSizes);

		fontSizeBox   .setEditable(true);
		
		for (int i=0;i< fontSizes.length;i++){
			if (fontSizes[i].equals(String.valueOf(font.getSize()))){
				fontSizeBox.setSelectedIndex(i);
			}
		}
		
		String styleName1 = Messages.getString( decodeText(""));
		String styleName2 = Messages.getString(decodeText(""));
		String styleName3 = Messages.getString( decodeText(""));
		String styleName4 = Messages.getString( decodeText(""));
		
		fontStyleBox = new JComboBox(new String[] {styleName1, styleName2, styleName3, styleName4});
		
		// Font.BOLD and Font.ITALIC are 1 and 2, so the else branch covers style 3, bold plus
		// italic. The index order here must match the mapping in apply.
		if (font.getStyle() == Font.PLAIN) {
			fontStyleBox.setSelectedIndex(0);
		} else if (font.getStyle() == Font.BOLD) {
			fontStyleBox.setSelectedIndex(1);
		} else if (font.getStyle() == Font.ITALIC) {
			fontStyleBox.setSelectedIndex(2);
		} else {
			fontStyleBox.setSelectedIndex(3);
		}

		// Text settings
		GridBagLayout textGridBagLayout = new GridBagLayout();
		GridBagConstraints textConstraints = new GridBagConstraints();
		textConstraints.insets = new Insets(3,3,3,3);

		JPanel textPanel = new JPanel(textGridBagLayout);
		textPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				Messages.getString(decodeText(""))));

		// The labels sit in column 0 on rows 0, 2, 3 and 4, leaving row 1 free for the
		// common-fonts checkbox in column 2.
		JLabel label = new JLabel(Messages.getString(decodeText("")));
		textConstraints.gridx = 0;
		textConstraints.gridy = 0;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 2;
		textConstraints.anchor = GridBagConstraints.EAST;
		textGridBagLayout.setConstraints(label, textConstraints);
		textPanel.add(label);
		
		label = new JLabel(Messages.getString(decodeText("")));
		textConstraints.gridx = 0;
		textConstraints.gridy = 2;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 2;
		textGridBagLayout.setConstraints(label, textConstraints);
		textPanel.add(label);
		
		label = new JLabel(Messages.getString(decodeText("")));
		textConstraints.gridx = 0;
		textConstraints.gridy = 3;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 2;
		textGridBagLayout.setConstraints(label, textConstraints);
		textPanel.add(label);
		
		label = new JLabel(Messages.getString(decodeText("")));
		textConstraints.gridx = 0;
		textConstraints.gridy = 4;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 2;
		textGridBagLayout.setConstraints(label, textConstraints);
		textPanel.add(label);
		
		// The controls take columns 2 to 4 on rows 0 to 5, beside their labels.
		textConstraints.gridx = 2;
		textConstraints.gridy = 0;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 3;
		textConstraints.fill = GridBagConstraints.BOTH;
		textGridBagLayout.setConstraints(fontNameBox, textConstraints);
		textPanel.add(fontNameBox);

		showCommonFonts = new JCheckBox(Messages.getString(decodeText("")), false);
		textConstraints.gridx = 2;
		textConstraints.gridy = 1;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 3;
		textConstraints.anchor = GridBagConstraints.WEST;
		textConstraints.fill = GridBagConstraints.NONE;
		textGridBagLayout.setConstraints(showCommonFonts, textConstraints);
		textPanel.add(showCommonFonts);
		
		// This restores anchor and fill after the checkbox's WEST and NONE values, so the style
		// and size boxes stretch across their cells.
		textConstraints.anchor = GridBagConstraints.EAST;
		textConstraints.fill = GridBagConstraints.BOTH;
		
		// actionPerformed matches this action command to refill the font list.
		showCommonFonts.setActionCommand(decodeText(""));
		showCommonFonts.addActionListener(this);
		
		textConstraints.gridx = 2;
		textConstraints.gridy = 2;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 3;
		textGridBagLayout.setConstraints(fontStyleBox, textConstraints);
		textPanel.add(fontStyleBox);
		
		textConstraints.gridx = 2;
		textConstraints.gridy = 3;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 3;
		textGridBagLayout.setConstraints(fontSizeBox, textConstraints);
		textPanel.add(fontSizeBox);
		
		colorButton = new ColorButton(typeProperties.getColor());
		textConstraints.gridx = 2;
		textConstraints.gridy = 4;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 3;
		textConstraints.fill = GridBagConstraints.NONE;
		textConstraints.anchor = GridBagConstraints.WEST;
		textGridBagLayout.setConstraints(colorButton, textConstraints);
		textPanel.add(colorButton);
		
		flagCheck = new JCheckBox(Messages.getString(decodeText("")), typeProperties.getAntiAlias());
		textConstraints.gridx = 2;
		textConstraints.gridy = 5;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 3;
		textConstraints.fill = GridBagConstraints.NONE;
		textConstraints.anchor = GridBagConstraints.WEST;
		textPanel.add(flagCheck, textConstraints);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add( textPanel, constraints );

		// Flags page
		JPanel flagPanel = new JPanel(textGridBagLayout);
		flagPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				Messages.getString(decodeText(""))));

		// Each toggle starts selected when its bit in the stored adjustment mask is set: 1, 4 and
		// 2 for the top row, and 8 and 16 for the bottom row.
		JToggleButton topLeft = new JToggleButton(new ImageIcon(WobHandler.getWobResource(super.getWobModel().getId(), 
				decodeText(""))), 	(typeProperties.getAdjustment() & 1)  != 0);
		topLeft.setActionCommand("");
		textConstraints.gridx = 7;
		textConstraints.gridy = 0;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 1;
		// Zero horizontal insets put the toggles edge to edge, and this inset stays in effect for
		// every toggle added after this one.
		textConstraints.insets = new Insets(3,0,3,0);
		textGridBagLayout.setConstraints(topLeft, textConstraints);
		topFlagGroup.add(topLeft);
		flagPanel.add(topLeft);
		
		JToggleButton topRight = new JToggleButton(new ImageIcon(WobHandler.getWobResource(super.getWobModel().getId(), 
				decodeText(""))), (typeProperties.getAdjustment() & 4) != 0);
		topRight.setActionCommand("");
		textConstraints.gridx = 8;
		textConstraints.gridy = 0;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 1;
		textGridBagLayout.setConstraints(topRight, textConstraints);
		topFlagGroup.add(topRight);
		flagPanel.add(topRight);
		
		JToggleButton topCenter = new JToggleButton(new ImageIcon(WobHandler.getWobResource(super.getWobModel().getId(), 
				decodeText(""))), (typeProperties.getAdjustment() & 2) != 0);
		topCenter.setActionCommand("");
		textConstraints.gridx = 9;
		textConstraints.gridy = 0;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 1;
		textGridBagLayout.setConstraints(topCenter, textConstraints);
		topFlagGroup.add(topCenter);
		flagPanel.add(topCenter);
		
		JToggleButton bottomLeft = new JToggleButton(new ImageIcon(WobHandler.getWobResource(super.getWobModel().getId(), 
				decodeText(""))), (typeProperties.getAdjustment() & 8) != 0);
		bottomLeft.setActionCommand("");
		textConstraints.gridx = 7;
		textConstraints.gridy = 1;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 1;
		textGridBagLayout.setConstraints(bottomLeft, textConstraints);
		bottomFlagGroup.add(bottomLeft);
		flagPanel.add(bottomLeft);
		
		JToggleButton bottomRight = new JToggleButton(new ImageIcon(WobHandler.getWobResource(super.getWobModel().getId(), 
				decodeText(""))), (typeProperties.getAdjustment() & 0x10) != 0);
		bottomRight.setActionCommand("");
		textConstraints.gridx = 8;
		textConstraints.gridy = 1;
		textConstraints.gridheight = 1;
		textConstraints.gridwidth = 1;
		textGridBagLayout.setConstraints(bottomRight, textConstraints);
		bottomFlagGroup.add(bottomRight);
		flagPanel.add(bottomRight);
		
		// The flag panel sits to the right of the text settings in the outer grid.
		constraints.gridx = 1;
		constraints.gridy = 0;
		panel.add(flagPanel, constraints);
		
		// The area gets 8 rows and 1 column, and the scroll pane scrolls the text when it grows
		// past that.
		textArea = new JTextArea(typeProperties.getInitialText(),8,1);
		JScrollPane jsp = new JScrollPane(textArea);

		JPanel iptvp = new JPanel();
		iptvp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				Messages.getString(decodeText(""))));
		iptvp.setLayout(new BorderLayout());
		iptvp.add(decodeText(""),jsp);
		constraints.gridx = 0;
		constraints.gridy  = 2;
		// The initial-text panel spans both outer columns below the two upper panels.
		constraints.gridwidth = 2;
		panel.add(iptvp, constraints);
		
		topPanel.add(decodeText(""),panel);
	}

	/**
	 * It drops the last four characters, then reads three tokens in order: name, style and size. A
	 * style token that matches none of the three cases leaves style 0, which is Font.PLAIN. A
	 * non-numeric size throws NumberFormatException, and fewer than three tokens throws
	 * NoSuchElementException.
	 */
	private Font parseFont(String filename){
		filename = filename.substring(0,filename.length()-4);
		StringTokenizer st = new StringTokenizer(filename,"");
		String fontName = st.nextToken();
		String styleName = st.nextToken();
		String size = st.nextToken();
		
		int style = 0;
		
		if (styleName.equals(decodeText(""))) {
			style = Font.BOLD;
		} else if (styleName.equals(decodeText(""))) {
			style = Font.ITALIC;
		} else if (styleName.equals(decodeText(""))) {
			// Font.BOLD plus Font.ITALIC is 3, the combined style.
			style = Font.BOLD + Font.ITALIC;
		}

		return new Font(fontName,style,Integer.parseInt(size));
	}
	
	/**
	 * It remembers the selected name, refills the box from the chosen list and reselects that name
	 * if the new list has it. Otherwise the box stays on the first added name, which the emptied
	 * model selects as it gains its first item.
	 */
	private void refreshFontNames(boolean onlyCommon){
		String current = "";
		
		// An empty box has no selection to carry over, so current stays empty.
		if (fontNameBox.getItemCount() > 0){
			current = (String)fontNameBox.getSelectedItem();
		}
		
		String[] names = onlyCommon?commonFontNames:fontNames;
		
		fontNameBox.removeAllItems();
		for (int i=0;i<names.length;i++){
			fontNameBox.addItem(names[i]);
		}
		
		for (int i = 0; i<fontNameBox.getItemCount();i++){
			if (((String)fontNameBox.getItemAt(i)).equals(current)) {
				fontNameBox.setSelectedIndex(i);
			}
		}
	}

	/**
	 * It dispatches on the action command; for the common-fonts checkbox it refills the list to
	 * match the box's new state. It then calls validate, so the panel lays out the refilled box
	 * again.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decodeText("")) ||
				e.getActionCommand().equals(decodeText(""))){	
		} else if (e.getActionCommand().equals(decodeText(""))) {
			valueField.setEnabled(enableCheck.isSelected());
			valueLabel.setEnabled(enableCheck.isSelected());
		} else if (e.getActionCommand().equals(decodeText(""))){
			refreshFontNames(showCommonFonts.isSelected());
			validate();
		}
	}
	
	
	/**
	 * It sums one value from each group, chosen by the selected toggle's action command, and gives
	 * a mask in the same bit layout that init reads. For example, a top value of 2 and a bottom
	 * value of 8 gives 10. ButtonGroup.getSelection returns null when no toggle in a group is
	 * selected, so each group needs a selection here.
	 */
	private int collectFlags(){
		int flag = 0;
		
		String type = topFlagGroup.getSelection().getActionCommand();
		if (type.equals("")){
			flag +=1;
		} else if (type.equals("")) {
			flag +=4;
		} else if (type.equals("")) {
			flag +=2;
		}
		
		type = bottomFlagGroup.getSelection().getActionCommand();
		if (type.equals("")){
			flag +=8;
		} else if (type.equals("")) {
			flag +=16;
		}
		
		return flag;
	}

	/**
	 * Only the font size is checked, and it must parse as an int. Any exception, including one
	 * from a null selected item, shows an error dialog and returns false.
	 */
	@Override
	public boolean validateInput(){
		try{
			Integer.parseInt(fontSizeBox.getSelectedItem().toString());
			return true;
		}	catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, Messages.getString(decodeText("")), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * It writes every edited value back into typeProperties. The file name is rebuilt in the order
	 * parseFont reads it: name, style token, size, then a suffix.
	 */
	@Override
	public void apply(){
		typeProperties.setInitialText(typeProperties.trimTrailing(textArea.getText()));
		typeProperties.setColor(colorButton.getColor());
		
		// Index 0 keeps the default style token, and indexes 1, 2 and 3 pick the other three
		// tokens, in the same order init used when preselecting.
		int selIndex = fontStyleBox.getSelectedIndex();
		
		String style = decodeText("");
		
		if (selIndex == 1) {
			style = decodeText("");
		} else if (selIndex == 2) {
			style = decodeText("");
		} else if (selIndex == 3) {
			style = decodeText("");
		}
		
		typeProperties.setAntiAlias(flagCheck.isSelected());
		
		typeProperties.setFileName(	fontNameBox.getSelectedItem().toString() + ""
				+ style + ""+ fontSizeBox.getSelectedItem().toString() + decodeText(""));
		
		// collectFlags reads the toggle groups built in init, so apply must come after init.
		typeProperties.setAdjustment(collectFlags());
	}
	/**
	 * It walks the characters from last to first and XORs each one with a key picked by its index
	 * modulo 5: 99, 11, 57, 82 and 11 for remainders 0 to 4. For example, the character at index 7
	 * has remainder 2 and is XORed with 57. XOR undoes itself, so running the method twice returns
	 * the input.
	 */
	private static String decodeText(String objectString) {
		char[] result = objectString.toCharArray();
		int n = result.length;
	
		for (int i = (n - 1); i >= 0; i--) {
			switch(i % 5){
				case 0:
					result[i] = (char)(result[i] ^ 99);
					break;
				case 1:
					result[i] = (char)(result[i] ^ 11);
					break;
				case 2:
					result[i] = (char)(result[i] ^ 57);
					break;
				case 3:
					result[i] = (char)(result[i] ^ 82);
					break;
				default:
					result[i] = (char)(result[i] ^ 11);
					break;
			}
		}
		
		return new String(result);
	}
}
