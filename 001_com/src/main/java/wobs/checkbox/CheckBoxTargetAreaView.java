/*
 * Draws the design-time preview of a checkbox inside a target area, taking its settings from the
 * model's CheckBoxProperties. In mode 0 it draws a bordered 12x12 box, a bold label and, when
 * selected, a check mark, and the view can be resized. In any other mode it cannot be resized and
 * draws two images from the temporary files folder side by side, each centred vertically. The two
 * images are cached together with the names they were loaded from.
 */
package wobs.checkbox;

import com.galnotec.project.TargetAreaView;
import com.galnotec.utils.WFConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.ImageIcon;

public class CheckBoxTargetAreaView extends TargetAreaView {
	private static final Color BORDER_COLOR = new Color(0x666666);
	
	private Image leftImage;
	private String leftImageName = "";
	
	private Image rightImage;
	private String rightImageName = "";
	
	@Override
	public boolean isHorizontallyResizable() {
		// Only mode 0 (drawn box and label) can be resized; image mode keeps its size.
		return ((CheckBoxProperties) _getWobModel().getWobProperties()).getMode() == 0;
	}
	
	@Override
	public boolean isVerticallyResizable() {
		// Vertical resizing follows the horizontal rule, so both axes lock or unlock together.
		return isHorizontallyResizable();
	}
	
	private void drawLabel(String label, Graphics g) {
		g.setFont(new Font(
			decrypt(""),
				 Font.BOLD,
				 12));
		FontMetrics fontMetrics = g.getFontMetrics();
		g.setColor(Color.black);
		// The label starts at x=18, to the right of the box that ends at x=13, and its baseline is
		// one ascent below y=1.
		g.drawString(label, 0 + 18, 0 + 1 + fontMetrics.getAscent());
	}
	
	@Override
	public void paintContents(Graphics g) {
		CheckBoxProperties checkBoxProperties = ((CheckBoxProperties) _getWobModel().getWobProperties());
		
		if (checkBoxProperties.getMode() == 0) {
			String basicLabel = checkBoxProperties.getBasicLabel();
			boolean selected = checkBoxProperties.getSelected();
		    
		    // The box covers x 1..12 and y 3..14. A dark outline is drawn first, then a white one
		    // shifted one pixel down and right for a bevel.
		    Rectangle rectangle = new Rectangle(1, 3, 12, 12);
		    g.setColor(BORDER_COLOR);
		    g.drawRect(rectangle.x, rectangle.y, rectangle.width - 1, rectangle.height - 1);
		    g.setColor(Color.white);
		    g.drawRect(rectangle.x + 1, rectangle.y + 1, rectangle.width - 1, rectangle.height - 1);

		    drawLabel(basicLabel, g);
		    
		    if (selected) {
		    	g.setColor(Color.black);
		    	// The tick is a 2x5 stem at (4,8) plus two parallel diagonals from (5,11) and
		    	// (5,12) up to (10,6) and (10,7), which makes a stroke two pixels thick.
		    	g.fillRect(rectangle.x + 3, rectangle.y + 5, 2, 5);
		    	g.drawLine(rectangle.x + 4, rectangle.y + 8, rectangle.x + 9, rectangle.y + 3);
		    	g.drawLine(rectangle.x + 4, rectangle.y + 9, rectangle.x + 9, rectangle.y + 4);
		    }
		} else {
			// An image is reloaded only when none is cached or the active key no longer matches
			// the cached name, so repaints do not reread the file.
			if (leftImage == null || !checkBoxProperties.getActiveSubmitKey().equals(leftImageName)) {
				leftImageName = checkBoxProperties.getActiveSubmitKey();
				leftImage = new ImageIcon(new File(WFConstants.TMPFILES_FOLDER, leftImageName).getAbsolutePath()).getImage();
			}
			if (rightImage == null || !checkBoxProperties.getActiveSubmitValue().equals(rightImageName)) {
				rightImageName = checkBoxProperties.getActiveSubmitValue();
				rightImage = new ImageIcon(new File(WFConstants.TMPFILES_FOLDER, rightImageName).getAbsolutePath()).getImage();
			}
			
			int leftX = 0;
			// Centres the image vertically: a view 40 high with an image 16 high gives y =
			// (40-16)/2 = 12.
			int leftY = (getSize().height - leftImage.getHeight(this)) / 2;
			
			g.drawImage(leftImage, leftX, leftY, this);
			
			if (rightImage != null) {
				// The right image starts where the left one ends.
				int rightX = leftX + leftImage.getWidth(this);
				int rightY = (getSize().height - rightImage.getHeight(this)) / 2;
				
				g.drawImage(rightImage, rightX, rightY, this);
			}
		}		
	}

	/**
	 * XORs each character with a key that cycles every five positions (123, 31, 71, 84, 57), so
	 * applying it twice returns the input.
	 */
	private static String decrypt(String encText) {
		char[] strChar = encText.toCharArray();
		for (int i = 0, leni=strChar.length; i < leni; i++) {
			strChar[i] ^= (char) (i % 5) == 0 ? 123 : (char) (i % 5) == 1 ? 31 : (char) (i % 5) == 2 ? 71 : (char) (i % 5)==3 ? 84 : 57;
		}
		String result = new String(strChar);
		return result;
	}
}
