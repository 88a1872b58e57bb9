package wobs.button.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;

import wobs.text.player.TextWob;

public class ButtonWob extends Wob {

  /** Whether the WOB is displayed as an image or as text. */
  private boolean textMode;

  /** The currently active state. */
  private int state = STATE_NOTPRESSED;

  /** Whether the mouse is hovering over the button. */
  private boolean hovered = false;

  /** Whether the mouse is pressing on the button. */
  private boolean pressed = false;

  /** Whether the button is disabled. */
  private boolean disabled = false;

  /** The text which is currently being displayed. */
  private String text;

  /** Colors used to draw the button in text mode. */
  private static final Color lightColor = new Color(0xcccccc);
  private static final Color mediumColor = new Color(0x999999);
  private static final Color darkColor = new Color(0x666666);

  /** The file names of the image resources in each of the four different states. */
  private String imageNames[] = new String[4];

  /** The file names of the overlay image resources in each of the four different states. */
  private String overlayNames[] = new String[4];

  /** The number of times a pulse signal is sent every second. */
  private double pulseRate;

  /** True only after the button has been released in the frame it was pressed, but before it has been drawn again. */
  private boolean clickPending = false;

  /**
   *  True only after the button has been drawn with clickPending set. Actually
   *  triggers the state changes that need to be done after clickPending.
   */
  private boolean releaseDue = false;

  /** The frame number in which the button was pressed, used to check if this frame is still running. */
  private int pressFrame = -1;

  /** The time of the last pulse. */
  private long lastPulseTime = Long.MAX_VALUE;

  /** The constant used to identify the not pressed state. */
  private final static int STATE_NOTPRESSED = 0;

  /** The constant used to identify the pressed state. */
  private final static int STATE_PRESSED = 1;

  /** The constant used to identify the hover state. */
  private final static int STATE_HOVERED = 2;

  /** The constant used to identify the disabled state. */
  private final static int STATE_DISABLED = 3;

  public ButtonWob() {
  }

  public void init() {

    // Enable mouse and component events.
    enableEvents(MouseEvent.MOUSE_EVENT_MASK  | ComponentEvent.COMPONENT_EVENT_MASK);
  }

  public void processPlayerEvent(PlayerEvent playerEvent) {

    if (releaseDue) resetState();

    // Whether individual pulses needs to be sent right now.
    if (playerEvent.getID() == 2000) {

      // Get the number of pulses due since the virtual time of the last pulse.
      int timeLapse = (int)(1000 / pulseRate);
      long pulseCount = (getCore().getPlayerTime() - lastPulseTime) / timeLapse;

      // Remember the virtual time of the latest pulse.
      lastPulseTime += pulseCount * timeLapse;

      // Send the actual pulses, unless the button is disabled.
      for (int i = 0; i < pulseCount && !disabled; i++) {
        sendPulse(1);
      }
    }
  }

  /**
   * Resets the button state.
   *
   */
  private void resetState() {

    // Disable tick event (do not need to pay attention to ticks when not pressed).
    disableEvents(-2147483648L);

    pressed = false;
    repaint();
    clickPending = false;
    releaseDue = false;
  }

  public void processComponentEvent(ComponentEvent componentEvent) {

    if (componentEvent.getID() == ComponentEvent.COMPONENT_HIDDEN) {

      // Reset button. No need to pay attention to frame change if not visible.
      state = STATE_NOTPRESSED;
      hovered = false;
      pressed = false;
      clickPending = false;
      releaseDue = false;
      disableEvents(-2147483648L);
    }
  }

  public void processMouseEvent(MouseEvent mouseEvent) {

    if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {

      // Enable tick events while pressed.
      enableEvents(-2147483648L);

      // Initialize pulse tracking.
      lastPulseTime = getCore().getPlayerTime();

      pressed = true;
      clickPending = false;
      releaseDue = false;
      pressFrame = getCore().getFrameNumber();
      repaint();
    }

    else if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
      releaseDue = false;
      if (pressFrame == getCore().getFrameNumber()) {
        clickPending = true;
      }
      else {
        resetState();
      }
      if (!disabled) {
        sendPulse(1);
      }
    }

    else if (mouseEvent.getID() == MouseEvent.MOUSE_ENTERED) {
      hovered = true;
      repaint();
    }

    else if (mouseEvent.getID() == MouseEvent.MOUSE_EXITED) {
      hovered = false;
      repaint();
    }
  }

  /**
   * Updates the button state based on the variables 'hovered',
   * 'pressed' and 'disabled'.
   */
  private void updateState() {

    if (textMode) {

      if (pressed && !disabled) state = STATE_PRESSED;
      else state = STATE_NOTPRESSED;
    }

    else {

      if (disabled && !imageNames[STATE_DISABLED].equals("")) {
        state = STATE_DISABLED;
      }

      else if (!disabled && pressed && !imageNames[STATE_PRESSED].equals("")) {
        state = STATE_PRESSED;
      }

      else if (!disabled && hovered && !imageNames[STATE_HOVERED].equals("")) {
        state = STATE_HOVERED;
      }

      else {
        state = STATE_NOTPRESSED;
      }
    }
  }

  public void paint(Graphics g) {

    WfGraphics wfGraphics = (WfGraphics)g;

    if (clickPending) {
      clickPending = false;
      releaseDue = true;
    }

    updateState();

    int width = getBounds().width;
    int height = getBounds().height;

    // Text mode.
    if (textMode) {

      wfGraphics.setAntiAliasing(true);

      if (state == STATE_PRESSED) {

        // Draw pressed button with text.
        wfGraphics.setColor(lightColor);
        wfGraphics.fillRect(0, 0, width - 1, height - 1);
        wfGraphics.setColor(Color.white);
        wfGraphics.drawRect(1, 1, width - 2, height - 2);
        wfGraphics.setColor(darkColor);
        wfGraphics.drawRect(0, 0, width - 2, height - 2);
        wfGraphics.setColor(mediumColor);
        wfGraphics.fillRect(1, 1, width - 3, height - 3);
      }

      // Other states.
      else {

        // Draw normal button with text.
        wfGraphics.setColor(lightColor);
        wfGraphics.fillRect(0, 0, width - 1, height - 1);
        wfGraphics.setColor(darkColor);
        wfGraphics.drawRect(0, 0, width - 2, height - 2);
        wfGraphics.setColor(Color.white);
        wfGraphics.drawRect(1, 1, width - 2, height - 2);
      }

      // Prepare font.
      wfGraphics.setFont(new Font(decodeString(""), Font.BOLD, 12));
      FontMetrics fm = wfGraphics.getFontMetrics();
      fm.stringWidth(text);

      // Draw text centered.
      wfGraphics.setColor(Color.black);
      int textX = (width - fm.stringWidth(text)) / 2;
      int textY = (height - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
      wfGraphics.drawString(text, textX, textY);
    }

    // Image mode.
    else {

      wfGraphics.setAntiAliasing(false);

      // Draw button frame (centered) on the current state.
      WfImage frameImage = getResource(imageNames[state]).getWfImage();
      wfGraphics.drawWfImage(frameImage, (width - frameImage.getWidth()) / 2, (height - frameImage.getHeight()) / 2);

      // Draw button overlay (centered) on the current state.
      if (!overlayNames[state].equals("")) {
        WfImage overlayImage = getResource(overlayNames[state]).getWfImage();
        wfGraphics.drawWfImage(overlayImage, (width - overlayImage.getWidth()) / 2, (height - overlayImage.getHeight()) / 2);
      }
    }
  }

  public void processInportEvent(Wob wob, int inportNo) {

    // Check for text change.
    if (inportNo == 3) {

      // Store new text and repaint button to reflect the change.
      text = ((TextWob)wob).getValue();
      repaint();
    }

    // Check for button enable.
    else if (inportNo == 4) {

      // Enable the button.
      disabled = false;
      repaint();
    }

    else if (inportNo == 5) {

      // Disable the button.
      disabled = true;
      repaint();
    }

    super.processInportEvent(wob, inportNo);
  }

  public void readData(DataInputStream dataIn) {

    try {

      // Pulse rate.
      pulseRate = dataIn.readDouble();

      // Flag that indicates whether the content is stored in image mode or text mode.
      textMode = dataIn.readBoolean();

      if (textMode) {

        // Text to be displayed on the button.
        text = dataIn.readUTF();
      }

      else {

        // File and overlay names for all four different states.
        for (int i = 0; i <= 3; i++) {
          imageNames[i] = dataIn.readUTF();
          overlayNames[i] = dataIn.readUTF();
        }
      }
    }

    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static String decodeString(String source) {
    char[] t = source.toCharArray();
    for (int i = 0, n = t.length; i < n; ++i) {
      switch (i % 5) {
        case 0: {
          t[i] ^= 0x12;
          break;
        }
        case 1: {
          t[i] ^= 0x20;
          break;
        }
        case 2: {
          t[i] ^= 0x7D;
          break;
        }
        case 3: {
          t[i] ^= 'T';
          break;
        }
        default: {
          t[i] ^= 0x7C;
        }
      }
    }
    return new String(t);
  }
}
