/*
 * Shows a splash image in a window owned by the given frame, with version, registered name,
 * edition and sometimes a serial number over it. The mouse listener disposes the window, and the
 * key listener fills typedText and inputBuffer and calls toggleFeatureMode on a code match. paint
 * picks one of three views: a message screen after a toggle, the image with text, or a framed
 * panel with four lines.
 */
package com.galnotec.gui.misc;

import com.galnotec.LicenseManager;
import com.galnotec.project.Preferences;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Window;

/**
 * Displays the GalnoTec splash screen.
 */
public class SplashWindow extends Window {

  private Image image;

  /**
   * Filled by SplashKeyListener; when it equals a decoded string, ignoring case, paint shows the
   * framed panel instead of the image.
   */
  String typedText = "";
  /**
   * Each code is compared whole against inputBuffer; a match toggles the feature mode named by
   * that code.
   */
  String secretCodes[] = {decode(""), decode(""), decode(""), decode("")};
  /**
   * Grows with every key press and is cleared only by toggleFeatureMode.
   */
  String inputBuffer = "";

  /**
   * Non-null after a toggle, and from then on paint shows only the message screen.
   */
  private String message = null;

  public SplashWindow(Frame parent) {
          super(parent);

          // Made focusable so the window can receive the key events that SplashKeyListener
          // handles.
          setFocusable(true);

          // create image resource
          image = WFUtils.getImageIcon(decode("")).getImage();

          // load the image
          try {
                  // Waiting on the tracker loads the image before paint and getPreferredSize read
                  // its width and height; a failure is only printed.
                  MediaTracker mt = new MediaTracker(this);
                  mt.addImage(image, 0);
                  mt.waitForID(0);
          } catch (Exception e) {
              e.printStackTrace();
          }

          // add mouse handler
          addMouseListener(new SplashMouseListener(this));

          // add key handler
          addKeyListener(new SplashKeyListener(this));
  }

  @Override
  public void update(Graphics g) {
          paint(g);
  }

  @Override
  public void paint(Graphics g) {
          if (message != null) {

                  g.setColor(Color.LIGHT_GRAY);
                  g.fillRect(0, 0, 1000, 1000);

                  g.setColor(Color.DARK_GRAY);
                  g.setFont(new Font(decode(""), Font.BOLD, 20));
                  g.drawString(message, 30, 150);

          } else if (!typedText.equalsIgnoreCase(decode(""))) {
                  // draw image
                  super.paint(g);
                  g.drawImage(image, 0, 0, this);

                  // The four text lines share this offset, so they start at x 20 and y 166, 177,
                  // 188 and 199, 11 pixels apart.
                  Point po = new Point(-75, -50);

                  // draw text
                  g.setColor(Color.white);
                  g.setFont(new Font(decode(""), Font.PLAIN, 10));
                  g.drawString(Messages.getString(decode("")) + WFConstants.getFullGalnoTecVersion(true), po.x + 95, po.y + 216);
                  g.drawString(Messages.getString(decode("")) + LicenseManager.getRegName(), po.x + 95, po.y + 227);
                  g.drawString(Messages.getString(decode("")) + WFConstants.getGalnoTecEditionName(), po.x + 95, po.y + 238);


                  // The serial line is drawn only when no license server is used and the license
                  // type is not 23.
                  if(!LicenseManager.isUsingLicenseServer() && LicenseManager.getLicenseType() != 23)

                      g.drawString(Messages.getString(decode("")) + LicenseManager.getSerialNumber(), po.x + 95, po.y + 249);
          } else {

                  // Three 3D outlines, each inset one pixel more, and then a filled panel inside
                  // them, all sized from the image so the frame fits the preferred size.
                  g.setColor(new Color(0x5f5f7f));

                  g.draw3DRect(0, 0, image.getWidth(this) - 1, image.getHeight(this) - 1, true);
                  g.draw3DRect(1, 1, image.getWidth(this) - 3, image.getHeight(this) - 3, true);
                  g.draw3DRect(2, 2, image.getWidth(this) - 5, image.getHeight(this) - 5, true);

                  g.setColor(new Color(0x3f3f5f));
                  g.fill3DRect(3, 3, image.getWidth(this) - 6, image.getHeight(this) - 6, true);

                  // draw text
                  g.setColor(Color.gray);
                  g.setFont(new Font(decode(""), Font.BOLD, 20));
                  g.drawString(decode(""), 30, 150);
                  g.drawString(decode(""), 30, 180);
                  g.drawString(decode(""), 30, 210);
                  g.drawString(decode(""), 30, 240);

          }

  }

  @Override
  public Dimension getPreferredSize() {
          return new Dimension(image.getWidth(this), image.getHeight(this));
  }

  /**
   * Flips the stored feature mode for the code and sets a message of the code plus a decoded
   * suffix for the new state. It clears inputBuffer so matching starts over, and repaints to show
   * the message screen.
   */
  final void toggleFeatureMode(String code) {
          System.out.println(code);

          if (Preferences.isFeatureModeEnabled(code)) {
                  System.out.println("" + Preferences.isFeatureModeEnabled(code));
                  Preferences.setFeatureMode(code, false);
                  message = code + decode("");
          } else {
                  System.out.println(decode(""));
                  Preferences.setFeatureMode(code, true);
                  message = code + decode("");
          }

          inputBuffer = "";

          this.repaint();
  }

  // decodes a string
  private static String decode(String text) {
          char[] temp = text.toCharArray();
          for (int i = 0, len = temp.length; i < len; i++) {
                  char c = temp[i];

                  // Uses the same five-position XOR key cycle as the other decoders, with its own
                  // keys; position 4 keeps 0x52.
                  int decoder = 0x52;
                  switch (i % 5) {
                          case 0:
                              decoder = 0x4e;
                              break;
                          case 1:
                              decoder = 0x26;
                              break;
                          case 2:
                              decoder = 0x78;
                              break;
                          case 3:
                              decoder = 0x39;
                              break;
                  }

                  temp[i] = (char) (c ^ decoder);
          }

          return new String(temp);
  }
}
