/*
 * A Swing window holds three folder fields (comparison, source and target), each with a button,
 * plus one button to start. All four buttons send their actions to one FolderButtonListener, which
 * tells them apart by action command. syncFolders walks every item under the source root and maps
 * each one to the same relative path under the comparison root and under the target root. It
 * creates the directories that are missing and copies files that are new or have a different
 * checksum value into the target. collectFiles gathers items parent-first, so a directory is
 * created before any file inside it is copied. All labels, texts and commands pass through decode.
 */
package com.galnotec.utils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class FolderSyncFrame extends JFrame {

    /**
     * Root that source items are compared against; syncFolders reads it as draft.
     */
    JTextField compareRoot;

    JTextField sourceRoot;

    /**
     * Root that receives created directories and copied files.
     */
    JTextField targetRoot;

    public FolderSyncFrame() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // One listener serves every button, so each setActionCommand below is what lets it tell
        // the buttons apart.
        FolderButtonListener buttonListener = new FolderButtonListener(this);
        // build control panel
        Container contentPane = this.getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        contentPane.setLayout(gridbag);
        // gc is reused for every component, so weights and insets set here carry into all later
        // rows.
        gc.weightx = 0.5;
        gc.weighty = 0.5;
        gc.insets = new Insets(3, 3, 3, 3);
        JLabel spec = new JLabel(decode("")); //$NON-NLS-1$
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(spec, gc);
        compareRoot = new JTextField(20);
        compareRoot.setText(decode("")); //$NON-NLS-1$
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(compareRoot, gc);
        JButton compareButton = new JButton(decode("")); //$NON-NLS-1$
        compareButton.addActionListener(buttonListener);
        compareButton.setActionCommand(decode("")); //$NON-NLS-1$
        gc.gridx = 2;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(compareButton, gc);
        spec = new JLabel(decode("")); //$NON-NLS-1$
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(spec, gc);
        sourceRoot = new JTextField(20);
        sourceRoot.setText(decode("")); //$NON-NLS-1$
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(sourceRoot, gc);
        JButton sourceButton = new JButton(decode("")); //$NON-NLS-1$
        sourceButton.addActionListener(buttonListener);
        sourceButton.setActionCommand(decode("")); //$NON-NLS-1$
        gc.gridx = 2;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(sourceButton, gc);
        spec = new JLabel(decode("")); //$NON-NLS-1$
        gc.gridx = 0;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(spec, gc);
        targetRoot = new JTextField(20);
        targetRoot.setText(decode("")); //$NON-NLS-1$
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(targetRoot, gc);
        JButton targetButton = new JButton(decode("")); //$NON-NLS-1$
        targetButton.addActionListener(buttonListener);
        targetButton.setActionCommand(decode("")); //$NON-NLS-1$
        gc.gridx = 2;
        gc.anchor = GridBagConstraints.EAST;
        contentPane.add(targetButton, gc);
        // Add the last button, spanning two columns.
        JButton goButton = new JButton(decode("")); //$NON-NLS-1$
        goButton.setActionCommand(decode("")); //$NON-NLS-1$
        goButton.addActionListener(buttonListener);
        gc.gridx = 0;
        gc.gridy = 3;
        // The start button spans columns 0 and 1, centered under the label and field columns.
        gc.gridwidth = 2;
        gc.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(goButton, gc);
        contentPane.add(goButton);
        // pack sizes the frame to its preferred sizes, and setVisible means construction alone
        // shows the window.
        pack();
        setVisible(true);
    }

    final File chooseFolder() {
        // Choose a folder
        JFileChooser fc = new JFileChooser();
        // Only directories can be picked, matching the folder roots the text fields hold.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.addChoosableFileFilter(fc.getAcceptAllFileFilter());
        if (fc.showDialog(this, decode("")) == JFileChooser.APPROVE_OPTION) { //$NON-NLS-1$
            return fc.getSelectedFile();
        }
        // Null when the dialog is cancelled or closed, so a caller must check it.
        return null;
    }

    /**
     * Compare source folder against the comparison folder. Copy new or
     * changed items into the target folder.
     */
    final void syncFolders() {
        File draft = new File(compareRoot.getText());
        File source = new File(sourceRoot.getText());
        File target = new File(targetRoot.getText());
        Set sourceContent = new LinkedHashSet();
        // Items arrive in parent-first order, and the set keeps that order for the loop.
        collectFiles(sourceContent, source);
        for (Iterator it = sourceContent.iterator(); it.hasNext();) {
            java.io.File f = (java.io.File) it.next();
            java.io.File counterPart = resolveTarget(source, f, draft);
            // A directory is created in the target only when it has no counterpart under the
            // comparison root.
            if (!counterPart.exists() && f.isDirectory()) {
                // Create directory
                java.io.File newDirectory = resolveTarget(source, f, target);
                newDirectory.mkdir();
            } else if (f.isFile()
                    && (!counterPart.exists() || checksum(f) != checksum(counterPart))) {
                // Copy file
                java.io.File newFile = resolveTarget(source, f, target);
                try {
                    // An existing target file is never overwritten: the message is shown and the
                    // whole sync stops at this item, keeping the copies already made.
                    if (!newFile.exists()) {
                        FileCopy.copy(f, newFile);
                    } else {
                        JOptionPane.showMessageDialog(this, decode("")); //$NON-NLS-1$
                        return;
                    }
                } catch (Exception e) {
                    // A failed copy is only printed, and the loop moves on to the next item.
                    e.printStackTrace();
                }
            }
        }
    }

    private File resolveTarget(File sourceRoot, File f, File target) {
        String path = ""; //$NON-NLS-1$
        File currFile = f;
        // Builds the relative path by climbing parents until sourceRoot is reached, e.g. source /a
        // and f /a/b/c.txt give \b\c.txt or /b/c.txt, which is then resolved under target. f must
        // lie under sourceRoot, which holds for items listed from it.
        while (!currFile.equals(sourceRoot)) {
            path = File.separator + currFile.getName() + path;
            currFile = currFile.getParentFile();
        }
        return new File(target, path);
    }

    private void collectFiles(Set collected, File source) {
        File[] content = source.listFiles();
        // Missing or unreadable folder: nothing to collect
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.length; i++) {
            // The directory is added before its contents are visited, which gives the parent-first
            // order syncFolders relies on.
            collected.add(content[i]);
            if (content[i].isDirectory()) {
                collectFiles(collected, content[i]);
            }
        }
    }

    public static void main(String[] args) {
        // test
        new FolderSyncFrame();
    }

    /**
     * Poor man's checksumming
     * @param f file to check
     * @return sum of all byte values in the file
     */
    public static long checksum(File f) {
        long sum = 0;
        try {
            FileInputStream fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int bytesRed = 0;
            // read returns one unsigned byte (0–255) or -1 at the end, so a file with bytes 1, 2
            // and 255 sums to 258.
            while ((bytesRed = bis.read()) != -1) {
                sum += bytesRed;
            }
            bis.close();
            fis.close();
        } catch (Exception e) {
            // On a read error the sum so far is returned.
            e.printStackTrace();
        }
        return sum;
    }

    /**
     * Decodes a string stored in XOR-scrambled form.
     * @param encoded scrambled text
     * @return plain text
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, chosen by its index.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index modulo 5, e.g. index 7 gives 7 % 5 = 2 and key 124, and
            // index 5 wraps back to key 99.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 4;
                    break;
            }
            // XOR with the same key undoes itself, so encoding uses this same routine.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
