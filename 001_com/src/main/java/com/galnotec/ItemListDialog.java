/*
 * Builds a modal dialog with an image label on top and, when at least one file name is given, a
 * read-only text pane listing each file's name and group, followed by an OK button that closes it.
 * The constructor does all the work. It loads the handler table, writes a heading chosen by the
 * number of files, and then appends one formatted entry per file. The text sits in a scroll pane
 * as wide as the image, which is passed to ResetViewportTask through SwingUtilities.invokeLater so
 * that task runs after the constructor returns.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

@SuppressWarnings("serial")
public class ItemListDialog extends JDialog implements ActionListener {

	/**
	 * Shared with WrappingTextPane and ResetViewportTask; the dialog itself only stores it.
	 */
	final WobHandler handler;

	/**
	 * Every element of fileNames must be a String because of the cast in the loop; an empty vector
	 * leaves out the text area and shows only the image and the button.
	 */
	public ItemListDialog(WobHandler handler, Vector fileNames) {

		super(WF.mainFrame, Messages.getString(decode("")), true); //$NON-NLS-1$
		this.handler = handler;
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		JLabel itemLabel = new JLabel(new ImageIcon(WF.getNonCachedImage(new File(WFConstants.TMPFILES_FOLDER, decode("") + File.separator + decode(""))))); //$NON-NLS-1$ //$NON-NLS-2$
		itemLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		container.add(decode(""), itemLabel);
		if (fileNames.size() > 0) {
			JTextPane countLabel = new WrappingTextPane(this, handler);

			Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(
					decode(""));
			Style regularStyle = countLabel.addStyle(decode(""), defaultStyle); //$NON-NLS-1$
			// regularStyle and boldStyle were derived before this change, but they resolve missing
			// attributes through their parent, so they still pick up this font family.
			StyleConstants.setFontFamily(defaultStyle, decode("")); //$NON-NLS-1$
			Style boldStyle = countLabel.addStyle(decode(""), regularStyle); //$NON-NLS-1$
			StyleConstants.setBold(boldStyle, true);
			Document doc = countLabel.getDocument();
			countLabel.setEditable(false);
			countLabel.setOpaque(false);
			BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), BorderFactory.createEtchedBorder());
			// Runs before any getName or getGroup lookup in the loop below.
			WobHandler.loadWobTable();
			// A single file uses one message on its own; any other count uses a different message
			// with a trailing space, for example three files give that message plus " ".
			String numberString = (fileNames.size() == 1 ?
					Messages.getString(decode("")) :  //$NON-NLS-1$
						Messages.getString(decode("")) + " ");  //$NON-NLS-1$ //$NON-NLS-2$
			final String startString = numberString;
			// An insertion failure is printed and skipped, so the dialog is still built with
			// whatever text did go in.
			try {
				doc.insertString(doc.getLength(), startString, countLabel.getStyle(decode("")));  //$NON-NLS-1$
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Enumeration fileIter = fileNames.elements();
			boolean first = true;
			while (fileIter.hasMoreElements()) {
				String fileName = (String) (fileIter.nextElement());
				// Each entry fills a message pattern with two arguments, the file's name and then
				// its group.
				String itemString = (WFUtils.format(Messages.getString(decode("")),   //$NON-NLS-1$ 
						new Object[]{WobHandler.getName(fileName),
						WobHandler.getGroup(fileName)}));
				// The separator goes before every entry except the first, so three files produce
				// entry, separator plus entry, separator plus entry.
				if (!first) {
					itemString = decode("") + itemString; //$NON-NLS-1$
				}
				try {
					doc.insertString(doc.getLength(), itemString, countLabel.getStyle(decode("")));  //$NON-NLS-1$
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				first = false;
			}
			JScrollPane countPane = new JScrollPane(countLabel);
			// Width follows the image label; the height stays fixed at 65 pixels, and the scroll
			// pane handles any longer lists.
			countPane.setPreferredSize(new Dimension(itemLabel.getPreferredSize().width, 65));
			SwingUtilities.invokeLater(new ResetViewportTask(this, handler, countPane));
			container.add(decode(""), countPane);
		}
		JPanel buttons = new JPanel();
		JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
		button.addActionListener(this);
		buttons.add(button);
		container.add(decode(""), buttons);
	}

	public void actionPerformed(ActionEvent event) {

		// The dialog is modal, so hiding it lets the call that showed it return; dispose then
		// releases its native resources.
		this.setVisible(false);
		this.dispose();
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s) {

		// Each character is XORed with a key picked by its index modulo 5, and the length stays
		// the same; for example, index 7 gives 7 % 5 = 2, so the key is 115.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 59;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
