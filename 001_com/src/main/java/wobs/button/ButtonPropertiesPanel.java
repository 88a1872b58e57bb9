/*
 * Dialog panel that edits ButtonProperties. init builds a mode checkbox, a label field for basic
 * mode and one ButtonStateConfigurator per state in a tabbed pane, and must run first because
 * every other method uses the fields it sets. The checkbox state, not the stored mode, decides
 * what rebuildLayout shows and what apply and destroy do. apply copies the mode, lets each
 * configurator apply its changes, then sizes the target area or stores the label; destroy adds or
 * removes a port to match the chosen mode.
 */
package wobs.button;

import com.galnotec.project.WobPort;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ButtonPropertiesPanel extends WobPropertiesPanel {

    private ButtonProperties  properties;

    /**
     * Indexed by the ButtonProperties state constants, so slot i edits getStateData(i).
     */
    private ButtonStateConfigurator[] stateConfigurators = new ButtonStateConfigurator[4];

    private JCheckBox       advancedCheckBox;
    private JTextField      basicLabelField;
    private JTabbedPane     tabs;

    public void init(WobProperties properties) {
        this.properties = (ButtonProperties)properties;

        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // The checkbox starts ticked when the stored mode is advanced.
        advancedCheckBox = new JCheckBox(Messages.getString(decodeString4("")), this.properties.getMode() == ButtonProperties.ADVANCED_MODE);
        advancedCheckBox.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // Toggling only rebuilds the layout and resizes the dialog; apply writes the mode
               // itself later.
               JDialog dlg = getDialog();
               rebuildLayout();
               dlg.pack();
               dlg.setSize(dlg.getPreferredSize()); // ensure minimal size
           }
        });

        basicLabelField = new JTextField(20);
        basicLabelField.setText(this.properties.getBasicLabel());

        File f = this.properties.getFileInWobFolder(decodeString4(""));
        // Only the up-state configurator gets true as its last argument, and each configurator
        // gets a file from the wob folder.
        stateConfigurators[ButtonProperties.UP_STATE] = new ButtonStateConfigurator(this.properties.getStateData(ButtonProperties.UP_STATE), this,
                                                                                    Messages.getString(decodeString4("")), f, true);

        f = this.properties.getFileInWobFolder(decodeString4(""));
        stateConfigurators[ButtonProperties.DOWN_STATE] = new ButtonStateConfigurator(this.properties.getStateData(ButtonProperties.DOWN_STATE), this,
                                                                                      Messages.getString(decodeString4("")), f, false);

        f = this.properties.getFileInWobFolder(decodeString4(""));
        stateConfigurators[ButtonProperties.OVER_STATE] = new ButtonStateConfigurator(this.properties.getStateData(ButtonProperties.OVER_STATE), this,
                                                                                      Messages.getString(decodeString4("")), f, false);

        f = this.properties.getFileInWobFolder(decodeString4(""));
        stateConfigurators[ButtonProperties.DISABLED_STATE] = new ButtonStateConfigurator(this.properties.getStateData(ButtonProperties.DISABLED_STATE), this,
                                                                                          Messages.getString(decodeString4("")), f, false);

        tabs = new JTabbedPane() {
             public Dimension getPreferredSize() {
                 // Keeps the tabs at least 370 pixels wide while using their natural height.
                 int nW = Math.max(super.getPreferredSize().width, 370);
                 return new Dimension(nW, super.getPreferredSize().height);
        };
        };

        // Tabs are added in state index order (up, down, over, disabled), each titled with its
        // configurator's state name.
        for (int i=0; i < stateConfigurators.length; i++)
            tabs.add(stateConfigurators[i], stateConfigurators[i].getStateName());

        rebuildLayout();
    }

    public ButtonProperties getProperties() {
        return properties;
    }

    public ButtonStateConfigurator[] getStateConfigurators() {
        return stateConfigurators;
    }

    /**
     * This method rebuilds the main panel layout after the user has changed
     * something.
     */
    final void rebuildLayout() {
          // All children are removed first, so repeated calls never add the same components twice.
          removeAll();

          GridBagLayout layout = new GridBagLayout();
          GridBagConstraints constraints = new GridBagConstraints();
          setLayout(layout);

          constraints.weightx = 1;
          constraints.weighty = 1;

          constraints.insets = new Insets(3,5,3,5);
          constraints.gridx = 0;
          constraints.gridy = 0;
          constraints.gridwidth = 2;
          constraints.anchor = GridBagConstraints.WEST;

        // Basic mode puts a right-aligned caption in column 0 and the label field in column 1. The
        // weightx of 10000 gives the field nearly all extra width and is reset to 1 afterwards.
        if (!isAdvancedMode()) {
              constraints.gridwidth = 1;
              constraints.gridx = 0;
              constraints.gridy = 1;
              constraints.insets = new Insets(20,5,10,5);
              constraints.anchor = GridBagConstraints.EAST;
            add(new JLabel(Messages.getString(decodeString4(""))), constraints);
              constraints.gridx = 1;
              constraints.weightx = 10000;
              constraints.anchor = GridBagConstraints.WEST;
            add(basicLabelField, constraints);
              constraints.weightx = 1;
        }
        else {
              // Advanced mode shows the tabs alone, spanning both columns and stretched
              // horizontally.
              constraints.gridwidth = 2;
              constraints.gridx = 0;
              constraints.gridy = 1;
              constraints.insets = new Insets(20,5,10,5);
              constraints.fill = GridBagConstraints.HORIZONTAL;
            add(tabs, constraints);
        }
    }

    public boolean isAdvancedMode() {
        return advancedCheckBox.isSelected();
    }

    /**
     * cleanup work, if dialog is closed.
     */
    public void destroy() {
        // basic mode needs the port, advanced mode removes it
        WobPort port = properties.getPort(decodeString4(""));

        // In basic mode a missing port is created. In advanced mode an existing port is deleted,
        // after an information message if it is still connected.
        if (!isAdvancedMode()) {
            if (port == null)
                properties.createPort(decodeString4(""));
        }
        else
        if (port != null) {
            if (port.isConnected())
                JOptionPane.showMessageDialog(this, Messages.getString(decodeString4("")), "", JOptionPane.INFORMATION_MESSAGE);
            port.delete();
        }
    }

    /**
     * Apply changes to the wob.
     * The interaction with the properties class is done via this method.
     */
    public void apply() {
        // set mode
        properties.setMode(advancedCheckBox.isSelected() ? ButtonProperties.ADVANCED_MODE : ButtonProperties.BASIC_MODE);

        // Configurators apply their changes in both modes, so state data is kept even when basic
        // mode is chosen.
        for (int i=0; i < stateConfigurators.length; i++)
            stateConfigurators[i].applyChanges();

        // use largest size of images to compute target area size
        if (isAdvancedMode()) {
            // Width and height are maximised separately over all four previews: 120 by 40 and 80
            // by 60 give a target area of 120 by 60.
            int nWidth = 0, nHeight = 0;
            for (int i=0; i < stateConfigurators.length; i++) {
                nWidth  = Math.max(stateConfigurators[i].getPreviewSize().width,  nWidth);
                nHeight = Math.max(stateConfigurators[i].getPreviewSize().height, nHeight);
            }
            properties.getTargetArea().setSize(new Dimension(nWidth, nHeight));
        }
        else {
        // Text editing
            properties.setBasicLabel(basicLabelField.getText().trim());
        }
    }

/**
 * Same position-keyed XOR scheme as decodeString in ButtonProperties, with a different set of five
 * keys.
 */
private static String decodeString4(String str) {
        char buffer[] = str.toCharArray();
        for (int i=0,n=buffer.length;i<n;i++) {
            int key;
            switch (i % 5) {
                case 0: key = 5; break;
                case 1: key = 96; break;
                case 2: key = 37; break;
                case 3: key = 76; break;
                default: key = 119; break;
            }
            buffer[i]^=key;
        }
        return new String(buffer);
    }

}
