/*
 * Builds a framed panel with a header row and a body, and subclasses supply the content component.
 * The header holds the title label and a non-floating toolbar that receives the submit, popup and
 * close buttons only when their constructor flags are true. The body is an OverlayLayout panel.
 * When WF.showHelpTexts() is true, a help body is stacked with the content and this panel
 * registers through WF.addHelpTextAdapter, so that removeHelpTexts can later take the help body
 * out.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.HelpTextRemover;
import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.OverlayLayout;

public abstract class HeaderedPanel extends JPanel implements HelpTextRemover {
    private JPanel contentPanel;
    private JComponent content;
    /**
     * Stays null unless help texts were enabled when the constructor ran, and is cleared again by
     * removeHelpTexts.
     */
    private JComponent helpBody;
    /**
     * Created empty in the constructor; callers reach it through getPopupMenu to fill it.
     */
    JPopupMenu popupMenu;

    public HeaderedPanel(JComponent content, String title, String helpTitle, String helpText, boolean showCloseButton, boolean showPopupButton, boolean showSubmitButton) {
        this.content = content;

        setBorder(new LowHighBorder(true));
        contentPanel = new JPanel();
        // OverlayLayout stacks every child in the same area instead of laying them side by side.
        contentPanel.setLayout(new OverlayLayout(contentPanel));

        if (WF.showHelpTexts()) {
            helpBody = WF.createBodyWithHeader(helpTitle, helpText);
            // Added before the content, so it takes index 0, which Swing paints last, placing the
            // help body over the content.
            contentPanel.add(helpBody);
            // Registers only when the help body exists, which ties the removeHelpTexts callback to
            // a non-null helpBody.
            WF.addHelpTextAdapter(this);
        }

        contentPanel.add(content);

        this.setLayout(new BorderLayout());

        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());

        headerPanel.setBorder(BorderFactory.createCompoundBorder(new LowHighBorder(false),
            BorderFactory.createEmptyBorder(0, 3, 0, 0)));

        headerPanel.add(new JLabel(title));

        JToolBar toolBar = new JToolBar();
        toolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        headerPanel.add(decode(""), toolBar);

        // Each button is built and given its listener whatever its flag says; the flag only
        // decides whether it is placed on the toolbar.
        JButton submitButton = new JButton(WFUtils.getImageIcon(decode("")));
        submitButton.setMargin(new Insets(0, 0, 0, 0));
        submitButton.addActionListener(new SubmitActionListener(this));
        if (showSubmitButton) {
            toolBar.add(submitButton);
        }

        popupMenu = new JPopupMenu();

        JButton popUpButton = new HeaderPopupButton(this);
        popUpButton.addMouseListener(new ButtonPopupListener(this, popUpButton));
        popUpButton.setIcon(WFUtils.getImageIcon(decode("")));
        popUpButton.setMargin(new Insets(0, 0, 0, 0));
        if (showPopupButton) {
            toolBar.add(popUpButton);
        }

        JButton closeButton = new JButton(WFUtils.getImageIcon(decode("")));
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.addActionListener(new CancelActionListener(this));
        if (showCloseButton) {
            toolBar.add(closeButton);
        }

        this.add(decode(""), headerPanel);
        this.add(decode(""), contentPanel);
    }

    /**
     * Empty hooks that subclasses can override to react when the panel is shown or hidden.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    public JComponent getContent() {
        return content;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Removing the help body from the overlay leaves the content as the only visible child, and
     * nulling the field releases the help component.
     */
    public void removeHelpTexts() {
        contentPanel.remove(helpBody);
        helpBody = null;
    }

    /**
     * XORs each character with a key that repeats every five positions, so applying it twice
     * returns the input, and an empty argument returns an empty string.
     */
    private static String decode(String args) {
        char[] data = args.toCharArray();
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 8;
                    break;
                case 1:
                    c = 113;
                    break;
                case 2:
                    c = 85;
                    break;
                case 3:
                    c = 10;
                    break;
                default:
                    c = 65;
                    break;
            }
            data[i] ^= c;
        }
        return new String(data);
    }
}
