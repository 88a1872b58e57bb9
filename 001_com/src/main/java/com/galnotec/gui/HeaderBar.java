/*
 * Builds the header strip of a layer list: three 16-pixel icons with tooltips and a title at fixed
 * x positions, plus a flat toolbar with a single button wired to MainHelpListener. The two parts
 * go into a BorderLayout under constraint strings that decode returns. The strip is 20 pixels high
 * with a black line along its bottom, and it can stretch sideways but not upward.
 */
package com.galnotec.gui;

import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class HeaderBar extends JPanel {

    final LayerListPanel owner;

    public HeaderBar(LayerListPanel owner) {
        super();
        this.owner = owner;

        JPanel icons = new JPanel();
        // The null layout makes the setBounds calls below decide the positions.
        icons.setLayout(null);

        this.setPreferredSize(new Dimension(0, 20));
        this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        this.setLayout(new BorderLayout());

        JLabel firstIconLabel = new JLabel(WFUtils.getImageIcon(decode("")));
        firstIconLabel.setToolTipText(Messages.getString(decode("")));

        JLabel secondIconLabel = new JLabel(WFUtils.getImageIcon(decode("")));
        secondIconLabel.setToolTipText(Messages.getString(decode("")));

        JLabel thirdIconLabel = new JLabel(WFUtils.getImageIcon(decode("")));
        thirdIconLabel.setToolTipText(Messages.getString(decode("")));

        // Icons sit at x = 2, 2 + gap and 2 + 2 * gap: 2, 24, 46 on a Mac and 2, 20, 38 elsewhere;
        // the title stays at 74 in both cases.
        int gap = WFConstants.isMac() ? 22 : 18;
        int init = 2;

        icons.add(firstIconLabel);
        firstIconLabel.setBounds(init, 1, 16, 16);

        icons.add(secondIconLabel);
        secondIconLabel.setBounds(init + gap, 1, 16, 16);

        icons.add(thirdIconLabel);
        thirdIconLabel.setBounds(init + 2 * gap, 1, 16, 16);

        JLabel titleLabel = new JLabel(Messages.getString(decode("")));

        icons.add(titleLabel);
        titleLabel.setBounds(74, 1, 100, 16);



        JToolBar toolbar = new JToolBar();
        toolbar.setRollover(true);
        toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        toolbar.setFloatable(false);

        JButton closeButton = new JButton(WFUtils.getImageIcon(decode("")));
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.addActionListener(new MainHelpListener(this, owner));
        toolbar.add(closeButton);

        this.add(decode(""), icons);
        this.add(decode(""), toolbar);
    }

    /**
     * The very large width lets box layouts stretch the bar sideways, while the height stays at
     * the preferred 20.
     */
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(100000, super.getPreferredSize().height);
    }

    /**
     * XORs each character with one of five constants picked by position modulo 5; the length is
     * kept.
     */
    private static String decode(String args) {
        char[] data = args.toCharArray();
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 94;
                    break;
                case 1:
                    c = 48;
                    break;
                case 2:
                    c = 40;
                    break;
                case 3:
                    c = 31;
                    break;
                default:
                    c = 30;
                    break;
            }
            data[i] ^= c;
        }
        return new String(data);
    }
}
