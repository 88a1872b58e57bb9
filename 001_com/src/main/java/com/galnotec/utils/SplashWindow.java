/*
 * A borderless window shows one white, centered label on a dark blue background. The label text
 * comes from Messages, using a key that passes through decode. The constructor only builds the
 * content and neither sizes nor shows the window.
 */
package com.galnotec.utils;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Splash window showing a single centered label
 */
public class SplashWindow extends JWindow {

    public SplashWindow() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(new Color(0, 79, 125));

        // The message key is decoded first and then looked up in Messages.
        JLabel iconContainer = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
        iconContainer.setBackground(new Color(0, 79, 125));
        iconContainer.setForeground(Color.WHITE);
        iconContainer.setVerticalAlignment(JLabel.CENTER);
        iconContainer.setHorizontalAlignment(JLabel.CENTER);

        // The BorderLayout constraint string also passes through decode.
        getContentPane().add(decode(""), iconContainer); //$NON-NLS-1$
    }

    /**
     * Decodes a string stored in XOR-scrambled form.
     * @param encoded scrambled text
     * @return plain text
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its index modulo 5, e.g. index 8
        // gives 8 % 5 = 3 and key 103.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
