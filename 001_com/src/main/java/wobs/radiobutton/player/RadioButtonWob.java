/*
 * Implements a radio button that draws either a rendered label with a radio mark or image layers
 * named in its data, and keeps one selection across a named group of sibling buttons. readData
 * must run before painting or selecting, since it fills the image names, label and group list that
 * paint and select read. Mouse presses and inport 1 go through select, which deselects each listed
 * group member, emits pulse 1 or 2 on a change, and repaints. paint first recomputes the state
 * index, then builds and caches the image for that state lazily and draws it.
 */
package wobs.radiobutton.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;

import wobs.text.player.TextWob;

public class RadioButtonWob
    extends Wob
{
  /**
   * Set by readData: true draws a rendered label with a radio mark, false composes state images
   * from named resources.
   */
  private boolean labelMode;
  /**
   * Index into the five image slots: 0 unselected, 1 selected, 2 unselected while pressed is set,
   * 3 selected while pressed is set, 4 disabled; it stays 0 in label mode.
   */
  private int stateIndex = 0;
  /**
   * Set when the mouse enters and cleared when it exits; it selects the variant slots 2 and 3.
   */
  private boolean pressed;
  private boolean selected;
  private boolean disabled;

  private String label;

  private WfImage selectedImage;
  private WfImage selectedMask;
  private WfImage unselectedImage;
  private WfImage unselectedMask;

  /**
   * One resource name per state, read in slot order by readData; an empty name in slots 2 to 4
   * makes updateStateIndex fall back to slot 0 or 1.
   */
  private String[] imageNames = new String[5];
  private String[] overlayNames = new String[5];

  private int width;
  private int height;

  private static final Color shadowColor = new Color(0x666666);

  /**
   * Names of sibling wobs in the same group, looked up on the parent and cast to RadioButtonWob
   * when this button becomes selected.
   */
  private String[] groupMembers;

  private WfImage[] stateImages = new WfImage[5];
  private WfImage[] stateMasks = new WfImage[5];

  private String submitName = null;
  private String submitValue = null;

  public void init()
  {
    // Mouse events must be enabled for processMouseEvent to receive presses, releases and enter or
    // exit events.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);

    // Size is captured once here; the images built later use these values, and paint compares them
    // with the current bounds.
    width = getBounds().width;
    height = getBounds().height;
  }

  public String getSubmitName()
  {
    // An unselected button contributes no name, so only the selected button of a group is
    // submitted.
    return selected ? submitName : null;
  }

  public String[] getSubmitValues()
  {
    return new String[]{submitValue};
  }

  public void processMouseEvent(MouseEvent e)
  {
    if (disabled)
      return;

    // Selection happens on press, not on release; the release only repaints.
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
    {
      select(true);
    }
    else if (e.getID() == MouseEvent.MOUSE_RELEASED)
    {
      repaint();
    }

    if (e.getID() == MouseEvent.MOUSE_ENTERED)
    {
      pressed = true;
      repaint();
    }
    else if (e.getID() == MouseEvent.MOUSE_EXITED)
    {
      pressed = false;
      repaint();
    }
  }

  public void select(boolean isSelected)
  {
    if (disabled)
      return;

    // Only a real change notifies the group and emits a pulse, so a call with the current value
    // just repaints.
    if (isSelected != selected)
    {
      if (isSelected)
      {
        // Each member is deselected through its own select(false), which does not loop back into
        // the group; a disabled member returns early and stays selected.
        for (int i = 0; i < groupMembers.length; i++)
        {
          RadioButtonWob other = (RadioButtonWob) getParent().getChild(groupMembers[i]);
          other.select(false);
        }
      }

      // Pulse 1 signals selection and pulse 2 deselection.
      sendPulse(isSelected ? 1 : 2);
    }

    selected = isSelected;
    repaint();
  }

  private void ensureStateImages(int i)
  {
    if (stateImages[i] == null)
    {
      WfImage bgImage = new WfImage(width, height, getCore(), 1);
      WfImage bgMask = new WfImage(width, height, getCore(), 1);

      // The base image is centred vertically at x 0: for height 20 and an image 14 high, imageY is
      // (20 - 14) / 2 = 3.
      WfImage image = getCore()._getResourceManager().getWFImage(imageNames[i]);
      int imageY = (height - image.getHeight()) / 2;
      blendLayers(
          bgImage.getPixels(),
          bgMask.getPixels(),
          width,
          image.getPixels(),
          image._createAlpha().getPixels(),
          image.getWidth(),
          0,
          imageY);

      // The overlay is placed directly right of the base image, at x equal to its width, and
      // centred vertically the same way.
      if (!overlayNames[i].equals(""))
      {
        WfImage overlayImage = getCore()._getResourceManager().getWFImage(overlayNames[i]);
        int overlayImageY = (height - overlayImage.getHeight()) / 2;
        blendLayers(
            bgImage.getPixels(),
            bgMask.getPixels(),
            width,
            overlayImage.getPixels(),
            overlayImage._createAlpha().getPixels(),
            overlayImage.getWidth(),
            image.getWidth(),
            overlayImageY);
      }

      stateImages[stateIndex] = bgImage;
      stateMasks[stateIndex] = bgMask;
    }
  }

  /**
   * Disabled uses slot 4 only when that slot has an image; otherwise a disabled button shows slot
   * 0 or 1, because disabled also blocks the pressed variants.
   */
  private void updateStateIndex()
  {
    if (labelMode)
      return;

    if (disabled && !imageNames[4].equals(""))
    {
      stateIndex = 4;
    }
    else if (selected)
    {
      if (disabled || !pressed || imageNames[3].equals(""))
      {
        stateIndex = 1;
      }
      else
      {
        stateIndex = 3;
      }
    }
    else
    {
      if (disabled || !pressed || imageNames[2].equals(""))
      {
        stateIndex = 0;
      }
      else
      {
        stateIndex = 2;
      }
    }
  }

  private WfImage renderRadioImage(boolean checked)
  {
    Image image = getCore().getDisplay()._createImage(width, height);

    Graphics g = image.getGraphics();
    // Blue fills the background so paint can turn every non-blue pixel opaque in the mask.
    g.setColor(Color.blue);
    g.fillRect(0, 0, width, height);

    int[] pointsX = new int[]{};
    int[] pointsY = new int[]{};

    for (int a = 0; a < pointsX.length; a++)
    {
      pointsX[a] += 5;
      pointsY[a] += 5;
    }

    g.setColor(Color.white);
    g.drawPolyline(pointsX, pointsY, pointsX.length);

    for (int b = 0; b < pointsX.length; b++)
    {
      pointsX[b] -= 1;
      pointsY[b] -= 1;
    }

    g.setColor(shadowColor);
    g.drawPolyline(pointsX, pointsY, pointsX.length);

    // The check mark is two overlapping rectangles forming a small plus-shaped dot centred near
    // (8, 8).
    if (checked)
    {
      g.setColor(Color.black);
      g.fillRect(6, 7, 5, 3);
      g.fillRect(7, 6, 3, 5);
    }

    Font font = new Font(decryptString(""), Font.BOLD, 12);
    g.setFont(font);
    FontMetrics metrics = g.getFontMetrics();

    g.setColor(Color.black);
    // Text starts at x 18, right of the mark, with its baseline one pixel below the font ascent.
    int ascent = 1 + metrics.getAscent();
    g.drawString(label, 18, ascent);

    int[] pixels = new int[width * height];

    PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
    try
    {
      // A failed grab is only printed, and the returned image then holds whatever pixels were
      // filled, zero elsewhere.
      pg.grabPixels();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return new WfImage(pixels, width, height, getCore(), 1);
  }

  /**
   * Composites a source image and its alpha over a destination image and alpha at (imageX, imageY)
   * with the over operator on 0 to 255 alpha, updating both destination arrays in place.
   */
  private void blendLayers(
      int[] destImage, int[] destAlpha, int destW,
      int[] image, int[] alpha, int imageW,
      int imageX, int imageY)
  {
    // Heights come from array lengths, so each array must hold whole rows of its width.
    int imageH = image.length / imageW;

    int destH = destImage.length / destW;

    // A source without alpha is treated as fully opaque.
    if (alpha == null)
      alpha = createFilledPixels(imageW, imageH, 255);

    // The bounds clip the source to the destination: for imageX -3, imageW 10 and destW 5, source
    // columns 3 to 7 go to destination columns 0 to 4.
    int startX = Math.max(0, -imageX);
    int endX = Math.min(imageW, destW - imageX);

    int startY = Math.max(0, -imageY);
    int endY = Math.min(imageH, destH - imageY);

    for (int a = startY; a < endY; a++)
    {
      final int alphaLine = a * imageW;
      final int imageLine = a * imageW;
      final int destLine = (imageY + a) * destW;

      for (int b = startX; b < endX; b++)
      {
        final int destIndex = imageX + b + destLine;

        final int destColor = destImage[destIndex] & 0xffffff;
        final int destA = destAlpha[destIndex] & 0xFF;

        final int imageColor = image[imageLine + b] & 0xffffff;
        final int imageA = alpha[alphaLine + b] & 0xff;

        // Combined alpha: for destA 128 and imageA 128, outA is 128 + 128 - 16384 / 255 = 256 - 64
        // = 192.
        final int outA = destA + imageA - destA * imageA / 255;
        if (outA == 0)
        {
          destImage[destIndex] = 0;
        }
        else if (imageA == 255)
        {
          destImage[destIndex] = imageColor;
        }
        else
        {
          // Each layer is weighted by its share of outA, out of 255, and the two weights sum to
          // about 255.
          final int destPart = colorAdjust(destColor, destA * (255 - imageA) / outA);
          final int imagePart = colorAdjust(imageColor, imageA * 255 / outA);
          destImage[destIndex] = colorAdd(destPart, imagePart);
        }
        destAlpha[destIndex] = outA;
      }
    }
  }

  private int[] createFilledPixels(int w, int h, int value)
  {
    final int[] pixels = new int[w * h];
    for (int a = 0; a < pixels.length; a++)
    {
      pixels[a] = value;
    }
    return pixels;
  }

  /**
   * Adds two RGB colours per channel with saturation: bits 8 and 16 are cleared so a carry out of
   * blue or green lands in a zero bit, the mask picks up those carries and the one at bit 24, and
   * mask - (mask >> 8) spreads each carry over the overflowing channel so the OR sets it to 0xFF;
   * blue 0xF0 plus 0x20 gives 0xFF.
   */
  public static final int colorAdd(int c1, int c2)
  {
    c1 &= 0xFEFEFF;
    c2 &= 0xFEFEFF;
    final int sum = (c1 + c2);
    final int mask = sum & 0x1010100;
    return sum | mask - (mask >> 8);
  }

  /**
   * Scales each channel by adj / 256, red and blue in one product and green in another, keeping
   * each channel's high byte before the shift; for adj 128, a channel of 0xFF becomes 0x7F.
   */
  public static final int colorAdjust(final int c, final int adj)
  {
    return (
        (((c & 0x00FF00FF) * adj) & ~0x00FF00FF) |
            (((c & 0x0000FF00) * adj) & 0x00FF0000)
    ) >>> 8;
  }

  public void paint(Graphics g_)
  {
    WfGraphics g = (WfGraphics) g_;

    // The state is recomputed on every paint, so changes to selected, pressed or disabled only
    // need a repaint.
    updateStateIndex();

    if (labelMode)
    {
      // Both label images are built together on first paint and again after inport 3 clears
      // selectedImage.
      if (selectedImage == null)
      {
        selectedImage = renderRadioImage(true);
        int[] pixels = selectedImage.getPixels();

        selectedMask = new WfImage(width, height, getCore(), 1);
        int[] maskPixels = selectedMask.getPixels();
        for (int i = 0; i < maskPixels.length; i++)
        {
          // everything but the blue background becomes opaque
          if (((pixels[i]) & 0xffffff) != 0xff)
          {
            maskPixels[i] = 0xff;
          }
        }

        unselectedImage = renderRadioImage(false);
        int[] unselectedPixels = unselectedImage.getPixels();

        unselectedMask = new WfImage(width, height, getCore(), 1);
        int[] unselectedMaskPixels = unselectedMask.getPixels();

        for (int i = 0; i < unselectedMaskPixels.length; i++)
        {
          if (((unselectedPixels[i]) & 0xffffff) != 0xff)
          {
            unselectedMaskPixels[i] = 0xff;
          }
        }
      }

      WfImage image = selected ? selectedImage : unselectedImage;
      WfImage mask = selected ? selectedMask : unselectedMask;

      if (mask != null)
      {
        if (mask._pixelsInitiated())
        {
          image.setAlphaFromBlueMask(mask);
        }
      }

      g.drawWfImage(image, 0.0, 0.0);
    }
    else
    {
      ensureStateImages(stateIndex);
      if (stateMasks[stateIndex] == null && width == getBounds().width && height == getBounds().height)
      {
        g.drawWfImage(stateImages[stateIndex], 0.0, 0.0);
      }
      else
      {
        if (stateMasks[stateIndex] != null)
        {
          stateImages[stateIndex].setAlphaFromBlueMask(stateMasks[stateIndex]);
        }
        g.drawWfImage(stateImages[stateIndex], 0.0, 0.0);
      }
    }
  }

  /**
   * Inport 1 selects, 3 sets the label from a TextWob and drops the cached label image, 4 enables,
   * 5 disables, 6 sends the selection on output 6; every index then reaches the superclass.
   */
  public void processInportEvent(Wob wob, int index)
  {
    if (index == 1)
    {
      select(true);
    }
    else if (index == 3)
    {
      label = ((TextWob) wob)._value;
      selectedImage = null;
      repaint();
    }
    else if (index == 4)
    {
      disabled = false;
      repaint();
    }
    else if (index == 5)
    {
      disabled = true;
      repaint();
    }
    else if (index == 6)
    {
      sendBoolean(selected, 6);
    }

    super.processInportEvent(wob, index);
  }

  /**
   * Fields are read in a fixed order: mode, then the label or five pairs of image and overlay
   * names, a short count of group names, the selection, submit name and value; a read error is
   * only printed, and later fields keep their defaults.
   */
  public void readData(DataInputStream input)
  {
    try
    {
      labelMode = input.readBoolean();

      if (labelMode)
      {
        label = input.readUTF();
      }
      else
      {
        for (int i = 0; i < 5; i++)
        {
          imageNames[i] = input.readUTF();
          overlayNames[i] = input.readUTF();
        }
      }

      groupMembers = new String[input.readShort()];
      for (int i = 0; i < groupMembers.length; i++)
        groupMembers[i] = input.readUTF();

      selected = input.readBoolean();
      submitName = input.readUTF();
      // An empty submit name is stored as null, so getSubmitName returns null for it even when
      // selected.
      if (submitName.equals(""))
        submitName = null;

      submitValue = input.readUTF();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * XORs each character with a five-character key repeating by position, so applying it twice
   * restores the input.
   */
  private static String decryptString(String string)
  {
    char[] b = string.toCharArray();
    for (int a = 0, p = b.length; a < p; a++)
      b[a] ^= new char[]{'m', '3', '`', 'K', 'O'}[a % 5];
    string = new String(b);
    return string;
  }
}
