/*
 * Paints a radio button operator's target area in one of two modes read from its properties. In
 * basic mode (mode 0) it draws a small outline, a filled mark when the button is selected, and the
 * label in bold 12-point text. In any other mode it draws two images from the temporary files
 * folder side by side, each centered vertically. Each image is cached with the name it was loaded
 * from and reloaded only when that name changes.
 */
package wobs.radiobutton;

import com.galnotec.project.TargetAreaView;
import com.galnotec.utils.WFConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * <H1>RadioButtonTargetAreaView - GalnoTec RadioButton operator</H1>
 * Target area contents view
 */
public class RadioButtonTargetAreaView extends TargetAreaView {
  private static final Color gridColor = new Color(0x666666);
  private Image firstImage;
  private String firstImageName = "";
  private Image secondImage;
  private String secondImageName = "";

  /**
   * Resizable only in basic mode
   */
  public boolean isHorizontallyResizable() {
    // In image mode the area size is set from the preview images, so resizing is locked in both
    // directions; the vertical check reuses this result.
    return ((RadioButtonProperties) _getWobModel().getWobProperties()).getMode() == 0;
  }

  /**
   * Resizable only in basic mode
   */
  public boolean isVerticallyResizable() {
    return isHorizontallyResizable();
  }

  private void drawLabel(String label, Graphics g) {
    Font font = new Font(decodeString11(""), Font.BOLD, 12);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // A baseline at ascent plus 1 puts the top of the text about one pixel below the area's top,
    // and x 18 leaves room for the mark drawn at the left.
    int i = 1 + fm.getAscent();
    g.setColor(Color.black);
    g.drawString(label, 18, i);
  }

  public void paintContents(Graphics g) {
    RadioButtonProperties properties = (RadioButtonProperties) (_getWobModel().getWobProperties());
    if (properties.getMode() == 0) {
      final String label = properties.getBasicLabel();
      int[] x = new int[]{};
      int[] y = new int[]{};

      // The white pass draws the points shifted by 5 and the grey pass shifts them back by 1, so
      // the grey outline sits one pixel up and left of the white one.
      for (int i = 0; i < x.length; i++) {
        x[i] += 5;
        y[i] += 5;
      }

      g.setColor(Color.white);
      g.drawPolyline(x, y, x.length);

      for (int i = 0; i < x.length; i++) {
        x[i] -= 1;
        y[i] -= 1;
      }

      g.setColor(gridColor);
      g.drawPolyline(x, y, x.length);

      if (properties.isSelected()) {
        g.setColor(Color.black);
        // Two overlapping rectangles, 5x3 and 3x5, form a small rounded dot covering x and y from
        // 6 to 10.
        g.fillRect(6, 7, 5, 3);
        g.fillRect(7, 6, 3, 5);
      }

      drawLabel(label, g);
    } else {
      // Reloads only when nothing is cached or the active submit key names a different file; the
      // second image follows the same rule with the submit value.
      if (firstImage == null || !properties.getActiveSubmitKey().equals(firstImageName)) {
        firstImageName = properties.getActiveSubmitKey();
        firstImage = new ImageIcon(new File(WFConstants.TMPFILES_FOLDER, firstImageName).getAbsolutePath()).getImage();
      }

      if (secondImage == null || !properties.getActiveSubmitValue().equals(secondImageName)) {
        secondImageName = properties.getActiveSubmitValue();
        secondImage = new ImageIcon(new File(WFConstants.TMPFILES_FOLDER, secondImageName).getAbsolutePath()).getImage();
      }
      // For an area 30 high and an image 20 high the top edge is (30-20)/2 = 5; the second image
      // starts where the first one ends horizontally.
      int y1 = (getSize().height - firstImage.getHeight(this)) / 2;
      g.drawImage(firstImage, 0, y1, this);
      if (secondImage != null) {
        int x2 = firstImage.getWidth(this);
        int y2 = (getSize().height - secondImage.getHeight(this)) / 2;
        g.drawImage(secondImage, x2, y2, this);
      }
    }
  }


  /**
   * Uses the same position-keyed XOR as the panel's helper, with its own five keys.
   */
  private static String decodeString11(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0, n = chars.length; i < n; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0: {
          c = (char) (c ^ 0x4F);
          break;
        }
        case 1: {
          c = (char) (c ^ 0x23);
          break;
        }
        case 2: {
          c = (char) (c ^ 0x2F);
          break;
        }
        case 3: {
          c = (char) (c ^ 0x01);
          break;
        }
        default: {
          c = (char) (c ^ 0x05);
          break;
        }
      }
      chars[i] = c;
    }
    return new String(chars);
  }
}
