/*
 * Modal dialog that gathers WobPropertiesPanel pages for one WobModel and commits or discards them
 * together. Callers add panels with addPropertiesPanel and must then call
 * lastPropertiesPanelAdded, which builds either a single bordered page or a tab set; tabbedPane
 * stays null in the single-page case and every later method branches on that. OK and Apply go
 * through validateAndApply, which applies nothing unless every page validates; Cancel calls cancel
 * on each panel. Closing destroys the panels and hides the dialog.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;
import com.galnotec.project.WobPropertiesPanel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class PropertiesDialog extends JDialog
{
    private WobModel model;
    int selectedIndex = -1;

    /**
     * Panels in the order added; lastPropertiesPanelAdded uses this order as the tab order.
     */
    Vector panels = new Vector();

    JTabbedPane tabbedPane;

    /**
     * When validation fails the dialog stays open, with the failing page on screen.
     */
    public void closeDialog()
    {
        if (validateAndApply())
            destroyPanels();
    }
    
    /**
     * Cancel runs on every panel before any panel is destroyed.
     */
    final void cancelAndClose()
    {
        cancelPanels();
        destroyPanels();
    }

    public void addPropertiesPanel(WobPropertiesPanel panel)
    {
        panel._setDialog(this);
        panels.addElement(panel);
    }

    public void selectPropertiesPanel(String name)
    {
        if (tabbedPane == null)
            return;

        // Title match ignores case; if several tabs match, the last one ends up selected.
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
        {
            if (tabbedPane.getTitleAt(i).equalsIgnoreCase(name))
                tabbedPane.setSelectedIndex(i);
        }
    }

    private void destroyPanels()
    {
        // Single-page mode has no tabs, so only the first stored panel is destroyed.
        if (tabbedPane == null)
            ((WobPropertiesPanel)panels.firstElement()).destroy();
        else
            for (int i=0; i<tabbedPane.getTabCount(); i++)
                ((WobPropertiesPanel)tabbedPane.getComponentAt(i)).destroy();

        setVisible(false);
    }

    final boolean validateAndApply()
    {
        WobPropertiesPanel ppanel;
        if (tabbedPane == null)
        {
            ppanel = ((WobPropertiesPanel)panels.firstElement());
            if (!ppanel.validateInput())
                return false;
            ppanel.apply();
            if (model.getOperatorAreaModel() != null)
                model.getOperatorAreaModel().forceOperatorAreaViewUpdate();
        }
        else
        {
            // Two passes: every tab validates before any applies, so one failure leaves all pages
            // unapplied and switches to the first failing tab.
            for (int i=0; i<tabbedPane.getTabCount(); i++)
            {
                ppanel = (WobPropertiesPanel)tabbedPane.getComponentAt(i);
                if (!ppanel.validateInput()) 
                {
                    tabbedPane.setSelectedIndex(i);
                    return false;
                }
            }
            for (int i=0; i<tabbedPane.getTabCount(); i++)
                ((WobPropertiesPanel)tabbedPane.getComponentAt(i)).apply();
            if (model.getOperatorAreaModel() != null)
                model.getOperatorAreaModel().forceOperatorAreaViewUpdate();
        }
        // After a successful apply the project's undo history is discarded, so earlier edits can
        // no longer be undone.
        model.getProject().getUndoManager()._discardAllEdits();
        return true;
    }

    private void cancelPanels()
    {
        Enumeration enumer = panels.elements();
        while (enumer.hasMoreElements())
        {
            ((WobPropertiesPanel)(enumer.nextElement())).cancel();
        }
    }

    public void lastPropertiesPanelAdded()
    {
        // Exactly one panel skips the tab pane, which is why a null tabbedPane marks single-page
        // mode elsewhere; with no panels the else branch builds an empty tab pane.
        if (panels.size() == 1)
        {
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
            WobPropertiesPanel pproppanel = (WobPropertiesPanel)panels.firstElement();
            mainPanel.add(decryptString(""), pproppanel);
            getContentPane().add(decryptString(""), mainPanel);
        }
        else
        {
            tabbedPane = new JTabbedPane();

            Enumeration enumer = panels.elements();
            while (enumer.hasMoreElements())
            {
                WobPropertiesPanel ppropertiespanel = (WobPropertiesPanel)(enumer.nextElement());
                tabbedPane.addTab(ppropertiespanel._getTabName(), ppropertiespanel);
            }
            tabbedPane.addChangeListener(new PropertiesTabChangeListener(this));
            getContentPane().add(decryptString(""), tabbedPane);
        }
    }

    public PropertiesDialog(WobModel model)
    {
        // Modal, owned by the main frame.
        super(WF.mainFrame, true);
        this.model = model;
        // One listener instance serves all four buttons.
        PropertiesDialogListener pactionlistener = new PropertiesDialogListener(this);

        setTitle(model.getName());
        JPanel mainBtnPanel = new JPanel();
        JButton okBtn = new JButton(WFStrings.OK_BUTTON_STRING);
        javax.swing.SwingUtilities.getRootPane(this).setDefaultButton(okBtn);
        mainBtnPanel.add(okBtn);
        okBtn.setActionCommand(decryptString(""));
        okBtn.addActionListener(pactionlistener);

        JButton cancelBtn = new JButton(WFStrings.CANCEL_BUTTON_STRING);
        mainBtnPanel.add(cancelBtn);
        cancelBtn.setActionCommand(decryptString(""));
        cancelBtn.addActionListener(pactionlistener);

        JButton applyBtn = new JButton(WFStrings.APPLY_BUTTON_STRING);
        mainBtnPanel.add(applyBtn);
        applyBtn.setActionCommand(decryptString(""));
        applyBtn.addActionListener(pactionlistener);

        JButton helpBtn = new JButton(WFStrings.HELP_BUTTON_STRING);
        helpBtn.addActionListener(pactionlistener);
        helpBtn.setActionCommand(decryptString(""));
        mainBtnPanel.add(helpBtn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(decryptString(""), mainBtnPanel);

        // On macOS the button row gets a fixed 350-pixel preferred width while keeping its natural
        // height.
        if (WFConstants.isMac())
            mainBtnPanel.setPreferredSize(new Dimension(350, mainBtnPanel.getPreferredSize().height));

        // The window close box does nothing by default; the added window listener decides what
        // closing does.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PropertiesDialogWindowListener(this));
    }
    
    /**
     * Each char is XORed with one of five fixed key values chosen by its position modulo 5; the
     * output keeps the input's length.
     */
    private static String decryptString(String encrypted) 
    {
        char [] output = encrypted.toCharArray(); 

        for (int i=0,n=output.length; i<n; i++) {
            int k;
        	switch (i%5) {
        	
        	case 0 : k = 76; break;
        	case 1 : k = 80; break;
        	case 2 : k = 122; break;
        	case 3 : k = 85; break;
        	default : k = 93;
    }

    output[i] = (char) (encrypted.charAt(i) ^ k);
        }

        return new String(output);
    }
}
