/*
 * Builds the accessory panel for an ImageFileChooser, with a layout chosen by the chooser's mode.
 * Mode 0 gives a titled preview area plus a right-to-left toolbar with a source-folder button and
 * a text image editor button. Mode 1 gives a toolbar with only the folder button and creates no
 * preview label. setPreviewImage loads the chosen file through WF.getNonCachedImage and scales it
 * to fit the label.
 */
package com.galnotec.gui.misc;

import com.galnotec.gui.WF;
import com.galnotec.utils.WFUtils;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

class ImagePreviewPanel extends JPanel {

    /**
     * Assigned only in mode 0, so setPreviewImage needs a mode-0 panel.
     */
    JLabel previewLabel;
    final ImageFileChooser chooser;

    public void setPreviewImage(File file) {
        if (file == null) {
            previewLabel.setIcon(null);
        } else {

            // The usable area is the label's current size minus its insets.
            Dimension sze = previewLabel.getSize();
            Insets insets = previewLabel.getInsets();

            ImageIcon ii = new ImageIcon(WF.getNonCachedImage(file));

            double awidth = sze.width - insets.left - insets.right;
            double aheight = sze.height - insets.top - insets.bottom;

            double iwidth = ii.getImage().getWidth(WF.mainFrame);
            double iheight = ii.getImage().getHeight(WF.mainFrame);

            double wsc = (awidth / iwidth);
            double hsc = (aheight / iheight);
            // The smaller ratio is taken so the image fits both ways. A 400x200 image in a 100x100
            // area gives wsc 0.25 and hsc 0.5, so sc is 0.25 and the image shows at 100x50.
            double sc = wsc < hsc ? wsc : hsc;
            // An image already smaller than the area in both dimensions is shown at its natural
            // size rather than enlarged; an 80x60 image in 100x100 keeps sc at 1.
            if (iwidth < awidth && iheight < aheight) {
                sc = 1;
            }
            previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // SCALE_FAST trades smoothness for speed, since the preview is redrawn each time the
            // selection changes.
            previewLabel.setIcon(new ImageIcon(ii.getImage().getScaledInstance((int) (iwidth * sc), (int) (iheight * sc), Image.SCALE_FAST)));
        }
    }

    public ImagePreviewPanel(ImageFileChooser chooser) {
        super();
        this.chooser = chooser;
        JButton gotoSourceFolder = new JButton(WFUtils.getImageIcon(decode("")));

        gotoSourceFolder.addActionListener(new TempFolderActionListener(this, chooser));
        gotoSourceFolder.setToolTipText(Messages.getString(decode("")));
        JButton texted = new JButton(WFUtils.getImageIcon(decode("")));
        texted.addActionListener(new TextImageEditorActionListener(this, chooser, texted));
        texted.setToolTipText(Messages.getString(decode("")));

        // Modes other than 0 and 1 leave the panel empty with its default layout.
        if (chooser.mode == 0) {
            this.setLayout(new BorderLayout());
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            JLabel title = new JLabel(Messages.getString(decode("")), SwingConstants.CENTER);
            // A preferred width of 150 fixes the preview column's width; a height of 0 lets
            // BorderLayout stretch it vertically.
            panel.setPreferredSize(new Dimension(150, 0));
            panel.setBorder(BorderFactory.createEtchedBorder());
            title.setBorder(BorderFactory.createEtchedBorder());

            panel.add(title, decode(""));
            previewLabel = new JLabel();

            panel.add(previewLabel, decode(""));
            this.add(decode(""), panel);
            JToolBar toolbar = new JToolBar();
            // Right-to-left orientation lines the buttons up from the toolbar's right edge.
            toolbar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            toolbar.setRollover(true);
            toolbar.setFloatable(false);
            toolbar.add(gotoSourceFolder);
            toolbar.add(texted);
            this.add(decode(""), toolbar);
        } else if (chooser.mode == 1) {
            this.setLayout(new BorderLayout());

            JToolBar toolbar = new JToolBar();
            toolbar.setRollover(true);
            toolbar.setFloatable(false);
            toolbar.add(gotoSourceFolder);
            this.add(decode(""), toolbar);
        }
    }
    
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 53;
                case 1 -> 113;
                case 2 -> 45;
                case 3 -> 1;
                default -> 12;
            };
        }
        return new String(chars);
    }
}
