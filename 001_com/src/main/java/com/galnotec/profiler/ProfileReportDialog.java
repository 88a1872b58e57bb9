package com.galnotec.profiler;

import com.galnotec.gui.WF;
import com.galnotec.project.WobModel;
import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

/**
 * Class to display profiling results
 * 
 */
public class ProfileReportDialog extends JDialog {

	/**
	 * Icon shown in the last column of the table.
	 */
	static ImageIcon icon;

	/**
	 * Table of profiling results.
	 */
	JTable table;

	/**
	 * Result table model.
	 */
	ProfileTableModel tableModel;

	/**
	 * Creates a new dialog to show profiling results.
	 * 
	 * @param model
	 *            first model of hierarchy in design
	 * @param list
	 *            Vector containing the profile entries.
	 * 
	 */
	private ProfileReportDialog(WobModel model, Vector list) {
		super(WF.mainFrame, Messages.getString(decrypt("")), //$NON-NLS-1$
				false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		ProfilerActionListener actionListener = new ProfilerActionListener(this);

		JPanel tablePanel = new JPanel();
		tablePanel.setBorder(new BevelBorder(BevelBorder.RAISED));

		super.getContentPane().setLayout(new BorderLayout(0, 0));
		super.getContentPane().add(decrypt(""), tablePanel); //$NON-NLS-1$

		// Construct the button panel

		JPanel southPanel = new JPanel();

		super.getContentPane().add(decrypt(""), southPanel); //$NON-NLS-1$

		JButton saveButton = new JButton(decrypt("")); //$NON-NLS-1$
		southPanel.add(saveButton);
		saveButton.setActionCommand(decrypt("")); //$NON-NLS-1$ not translated
		saveButton.addActionListener(actionListener);

		JButton printButton = new JButton(decrypt("")); //$NON-NLS-1$
		southPanel.add(printButton);
		printButton.setActionCommand(decrypt("")); //$NON-NLS-1$ not translated
		printButton.addActionListener(actionListener);

		JButton closeButton = new JButton(WFStrings.CLOSE_BUTTON_STRING);
		southPanel.add(closeButton);
		closeButton.setActionCommand(decrypt("")); //$NON-NLS-1$ not translated
		closeButton.addActionListener(actionListener);
		SwingUtilities.getRootPane(this).setDefaultButton(closeButton);

		JButton helpButton = new JButton(WFStrings.HELP_BUTTON_STRING);
		southPanel.add(helpButton);
		helpButton.setActionCommand(decrypt("")); //$NON-NLS-1$ not translated
		helpButton.addActionListener(actionListener);

		if (icon == null)
			icon = WFUtils.getImageIcon(decrypt("")); //$NON-NLS-1$ not translated

		tableModel = new ProfileTableModel(this, list);
		table = new JTable(tableModel);

		ColumnHeaderRenderer headerRenderer = new ColumnHeaderRenderer(this);
		table.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
		table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
		table.getColumnModel().getColumn(2).setHeaderRenderer(headerRenderer);
		table.getColumnModel().getColumn(3).setHeaderRenderer(headerRenderer);
		table.getColumnModel().getColumn(4).setHeaderRenderer(headerRenderer);
		table.getColumnModel().getColumn(5).setHeaderRenderer(headerRenderer);

		table.setBorder(new EmptyBorder(0, 0, 0, 0));

		TableRowClickListener rowClickListener = new TableRowClickListener(this);
		table.addMouseListener(rowClickListener);

		addWindowListener(new DialogWindowCloseListener(this));

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(900, 300));
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		tablePanel.setLayout(new BorderLayout(0, 0));

		tablePanel.add(scrollPane, decrypt("")); //$NON-NLS-1$

		scrollPane.getViewport().setBackground(Color.WHITE);
		setColumnWidths();
	}

	final void printTable() {
		try {
			MessageFormat headerFormat = new MessageFormat(""); //$NON-NLS-1$ not translated
			MessageFormat footerFormat = new MessageFormat(""); //$NON-NLS-1$ not translated

			PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
			attrs.add(OrientationRequested.LANDSCAPE);
			table.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat,
					true, attrs, false);

		} catch (PrinterException e) {
			System.err.println(decrypt("") + e.getMessage());  //$NON-NLS-1$
		}
	}

	final void saveToFile() {
		File defaultFolder = WFUtils.getDefaultFolder(
				decrypt(""), FileSystemView
						.getFileSystemView().getHomeDirectory());
		JFileChooser fc = new JFileChooser(defaultFolder);

		fc.setSelectedFile(new File(defaultFolder, decrypt(""))); //$NON-NLS-1$
		fc.setFileFilter(new MyFileFilter(decrypt(""))); //$NON-NLS-1$
		fc.setFileView(WFUtils.getFileView());

		// Show file dialog
		int result = fc.showSaveDialog(WF.mainFrame);
		if (result == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fc.getSelectedFile();

			if (!selectedFile.exists()
					|| (selectedFile.exists() && (JOptionPane.showConfirmDialog(
							this, WFStrings.FILE_ALREADY_EXISTS_STRING, "", //$NON-NLS-1$
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION))) {

				// Remember this selected folder
				WFUtils.saveDefaultFolder(decrypt(""), fc
						.getSelectedFile());

				try {
					PrintWriter out = new PrintWriter(selectedFile);
					for (int i = 0; i < tableModel.getRowCount(); i++) {
						String col1 = (String) tableModel.getValueAt(i, 0);
						String col2 = (String) tableModel.getValueAt(i, 1);
						String col3 = (String) tableModel.getValueAt(i, 2);
						String col4 = tableModel.getValueAt(i, 3).toString();
						String col5 = tableModel.getValueAt(i, 4).toString();
						out.println(col1 + "" + col2 + "" + col3 + ""  //$NON-NLS-1$
								+ col4 + "" + col5);  //$NON-NLS-1$
					}
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // Not ok to overwrite so cancel
		} // Pressed cancel
	}

	/**
	 * Convenience function to show the report dialog.
	 * 
	 * @param model
	 *            model selected for profiling
	 * @param list
	 *            table entries
	 */
	public static void showReport(WobModel model, Vector list) {
		ProfileReportDialog dialog = new ProfileReportDialog(model, list);
		WFUtils.showCenteredWindow(dialog);
	}

	
	/**
	 * Sets the width of the columns in the table.
	 */
	public void setColumnWidths() {
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(550);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(3).setPreferredWidth(60);
		table.getColumnModel().getColumn(4).setPreferredWidth(90);
		table.getColumnModel().getColumn(5).setMaxWidth(20);
	}
	
	/**
	 * Decrypts a string
	 * @param encrypted string to decrypt
	 * @return decrypted string
	 */
	private static String decrypt( String encrypted )
	{
		char[] decrypted = encrypted.toCharArray();
		int sz = encrypted.length();
		for ( int i = 0; i < sz; i++ )
		{
			switch ( i % 5 )
			{
			case 0:
				decrypted[i] = (char)( encrypted.charAt(i) ^ ')' );
				break;
			case 1:
				decrypted[i] = (char)( encrypted.charAt(i) ^ '\u0001' );
				break;
			case 2:
				decrypted[i] = (char)( encrypted.charAt(i) ^ '\u0001' );
				break;
			case 3:
				decrypted[i] = (char)( encrypted.charAt(i) ^ '0' );
				break;
			case 4:
				decrypted[i] = (char)( encrypted.charAt(i) ^ '\u0012' );
				break;
			}
		}
		return new String(decrypted);		
	}	
}
