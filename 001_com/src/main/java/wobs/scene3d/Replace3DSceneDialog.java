package wobs.scene3d;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

class Replace3DSceneDialog extends JDialog implements ActionListener {

	private JPanel contentPanel;
	private JCheckBox optionOne;
	private JCheckBox optionTwo;
	private JCheckBox optionThree;
	private JCheckBox optionFour;
	private JCheckBox optionFive;
	private JCheckBox optionSix;

	private boolean cancelled = false;

	private JButton okButton;
	private JButton cancelButton;

	public Replace3DSceneDialog(JDialog parent) {
		super(parent, Messages.getString(decodeString("")), true);
		contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 30, 10, 30)));

		getContentPane().setLayout(new BorderLayout());

		optionOne = new JCheckBox(Messages.getString(decodeString("")), true);
		optionTwo = new JCheckBox(Messages.getString(decodeString("")), true);
		optionThree = new JCheckBox(Messages.getString(decodeString("")), true);
		optionFour = new JCheckBox(Messages.getString(decodeString("")), true);
		optionFive = new JCheckBox(Messages.getString(decodeString("")), true);
		optionSix = new JCheckBox(Messages.getString(decodeString("")), true);

		contentPanel.add(optionOne);
		contentPanel.add(optionSix);
		contentPanel.add(optionThree);
		contentPanel.add(optionFour);
		contentPanel.add(optionFive);

		JPanel buttons = new JPanel();
		okButton = new JButton(Messages.getString(decodeString("")));
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		buttons.add(okButton);
		okButton.addActionListener(this);

		cancelButton = new JButton(Messages.getString(decodeString("")));
		buttons.add(cancelButton);
		cancelButton.addActionListener(this);

		getContentPane().add(decodeString(""), contentPanel);
		getContentPane().add(decodeString(""), buttons);

		pack();

	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isOptionOne() {
		return optionOne.isSelected();
	}

	public boolean isOptionTwo() {
		return optionOne.isSelected();
	}

	public boolean isOptionThree() {
		return optionThree.isSelected();
	}

	public boolean isOptionFour() {
		return optionFour.isSelected();
	}

	public boolean isOptionFive() {
		return optionFive.isSelected();
	}

	public boolean isOptionSix() {
		return optionSix.isSelected();
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(okButton)) {
			cancelled = false;
			setVisible(false);
			contentPanel.setVisible(false);
			removeOptions();
		}

		else if(e.getSource().equals(cancelButton)) {
			cancelled = true;
			setVisible(false);
			contentPanel.setVisible(false);
			removeOptions();
		}
	}

	public void removeOptions() {
		contentPanel.removeAll();
	}

    private static String decodeString(String s) {
        char[] b = s.toCharArray();
        for (int i = 0; i < b.length; ++i) {
            b[i] = (char) (b[i] ^ "5\u000B!]\u007F".charAt(i % 5));
        }
        return new String(b);
    }
}
