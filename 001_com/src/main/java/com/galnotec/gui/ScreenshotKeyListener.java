/*
 * Saves an image of the diagram canvas's child components when Ctrl+Shift+P is released over it.
 * keyReleased paints the whole canvas into an off-screen image and crops it to the rectangle
 * enclosing all children. It then asks for a target file with a save dialog that opens in a
 * remembered folder, and writes the crop with ImageIO. decrypt() supplies the folder key, the
 * default file name, the filter, the format names and the error prefix.
 */
package com.galnotec.gui;

import com.galnotec.utils.MyFileFilter;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

final class ScreenshotKeyListener extends KeyAdapter {
    final DiagramCanvas panel;

    ScreenshotKeyListener(DiagramCanvas panel) {
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // The check for at least one child is needed because the crop rectangle starts from
        // components[0].
        if (event.getKeyCode() == KeyEvent.VK_P && event.isShiftDown() &&
                event.isControlDown() && (panel.getComponents().length > 0)) {
            // The full canvas is painted first so the children appear in place, with the canvas
            // background around them.
            final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            final Graphics2D graphics = image.createGraphics();
            panel.paint(graphics);
            graphics.dispose();
            Component[] components = panel.getComponents();
            // The crop is the union of all child bounds. For example, children at (10,20) sized
            // 100x50 and at (200,40) sized 80x60 give (10,20) sized 270x80.
            Rectangle bounds = components[0].bounds();
            for (int i = 1; i < components.length; i++) {
                bounds = bounds.union(components[i].bounds());
            }
            BufferedImage nimage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = nimage.createGraphics();
            // Drawing at the negated origin moves the crop's top-left corner to (0,0) in the new
            // image.
            g.drawImage(image, -bounds.x, -bounds.y, null);
            File defaultFolder = WFUtils.getDefaultFolder(decrypt(""), WFConstants.INSTALL_FOLDER);
            final JFileChooser fileChooser = new JFileChooser(defaultFolder);
            fileChooser.setSelectedFile(new File(defaultFolder, decrypt("")));
            fileChooser.setFileFilter(new MyFileFilter(decrypt("")));
            fileChooser.setFileView(WFUtils.getFileView());
            int returnValue = fileChooser.showSaveDialog(WF.mainFrame);
            // A file is written only when the dialog is approved, and the chosen location is then
            // remembered for the next save.
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                WFUtils.saveDefaultFolder(decrypt(""), fileChooser.getSelectedFile());
                try {
                    // The ending of the file name picks one of two ImageIO format names; a write
                    // failure is only printed to standard error.
                    if (file.getName().endsWith(decrypt(""))) {
                        ImageIO.write(nimage, decrypt(""), file);
                    } else {
                        ImageIO.write(nimage, decrypt(""), file);
                    }
                } catch (IOException ex) {
                    System.err.println(decrypt("") + ex.getMessage());
                }
            }
        }
    }

    /**
     * Decodes the XOR-obfuscated string literals
     */
    private static String decrypt(String message) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 3 uses the case 3 key, and applying the method twice restores the input.
        char[] c = message.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ (char) 6);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ (char) 3);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ (char) 82);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ (char) 114);
                    break;
                default:
                    c[i] = (char) (c[i] ^ (char) 22);
            }
        }
        return new String(c);
    }

}
