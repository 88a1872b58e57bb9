/*
 * A dialog that is not modal, reused for both find and replace: showDialog switches the layout and
 * fills the search field, actionPerformed routes button and Enter presses, and find and replace
 * work on the panel's document text and select matches through the panel's setSelection.
 */
package wobs.java;

import com.galnotec.gui.WF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

/**
 * The find and replace dialog of the custom code editor. Enter in the search
 * field finds the next match; in replace mode the button replaces the selected
 * match and finds the next one.
 */
public class FindDialog extends JDialog implements ActionListener {

    private CustomCodePropertiesPanel panel;
    private JTextField findField = new JTextField(20);
    private JTextField replaceField = new JTextField(20);
    private JButton findButton = new JButton();
    private JButton replaceButton = new JButton();

    public FindDialog(CustomCodePropertiesPanel panel) {
        // false makes the dialog modeless, so the editor stays usable while it is open.
        super(panel.getDialog(), false);
        this.panel = panel;
        // Hiding instead of disposing keeps the dialog and the text of its fields for the next
        // showDialog.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(10, 5, 10, 5));
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        mainPanel.add(findField, gbc);
        gbc.gridx = 1;
        mainPanel.add(findButton, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        mainPanel.add(replaceField, gbc);
        gbc.gridx = 1;
        mainPanel.add(replaceButton, gbc);

        findField.addActionListener(this);
        findButton.addActionListener(this);
        replaceButton.addActionListener(this);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(mainPanel, BorderLayout.CENTER);
    }

    public void showDialog(String title, Icon icon, boolean replaceMode) {
        setTitle(title);
        // The title doubles as the label of the one button shown in the chosen mode.
        if (replaceMode) {
            replaceButton.setText(title);
            replaceButton.setIcon(icon);
        } else {
            findButton.setText(title);
            findButton.setIcon(icon);
        }
        // Find mode shows only the search field and the find button; replace mode shows both
        // fields and the replace button.
        findButton.setVisible(!replaceMode);
        replaceField.setVisible(replaceMode);
        replaceButton.setVisible(replaceMode);
        String selected = panel.getTextPane().getSelectedText();
        // A selection that spans lines is not taken over; the field then keeps its previous text.
        if (selected != null && selected.indexOf('\n') == -1) {
            findField.setText(selected);
        }
        // pack follows the visibility changes so the dialog fits the fields now shown.
        pack();
        WF.showCenteredWindow(this);
        findField.requestFocus();
    }

    public void actionPerformed(ActionEvent e) {
        // Enter in the search field always finds, also in replace mode.
        if (e.getSource() == replaceButton) {
            replace(findField.getText(), replaceField.getText());
        } else {
            find(findField.getText());
        }
    }

    /**
     * Selects the next match after the selection, starting again at the top
     * when there is none below. Beeps when the text holds no match.
     */
    boolean find(String what) {
        // An empty search string finds nothing and does not beep.
        if (what.length() == 0) return false;
        String text;
        try {
            text = panel.getDocument().getText(0, panel.getDocument().getLength());
        } catch (BadLocationException e) {
            return false;
        }
        // The search starts at the panel's recorded selection end, or at the caret when that is
        // -1; in "abcab" searching "ab" from 2 finds 3, and from 4 finds nothing below and wraps
        // to 0.
        int from = panel.selectionEnd == -1 ? panel.getTextPane().getCaretPosition() : panel.selectionEnd;
        // indexOf matches case-sensitively.
        int index = text.indexOf(what, from);
        if (index == -1) {
            index = text.indexOf(what);
        }
        if (index == -1) {
            // The beep comes only when the whole text holds no match.
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        panel.setSelection(index, index + what.length(), false);
        return true;
    }

    /**
     * Replaces the selection if it is a match, then finds the next match.
     */
    boolean replace(String what, String with) {
        // Only an exact, case-sensitive match in the selection is replaced; otherwise this call
        // only finds.
        if (what.equals(panel.getTextPane().getSelectedText())) {
            int start = panel.getTextPane().getSelectionStart();
            panel.getTextPane().replaceSelection(with);
            // The inserted text is selected so the following find starts at the end of the
            // replacement.
            panel.setSelection(start, start + with.length(), false);
        }
        return find(what);
    }
}
