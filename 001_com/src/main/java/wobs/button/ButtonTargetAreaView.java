/*
 * Paints a button wob in its target area. Mode 0 draws a grey box with the basic label centred and
 * lets the area resize in both directions. Other modes are fixed size and draw the up-state image
 * centred, with an optional alternate image on top. Loaded images are cached with their source
 * file and reloaded only when the properties name a different file.
 */
package wobs.button;

import com.galnotec.project.TargetAreaView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class ButtonTargetAreaView extends TargetAreaView {

	// for basic mode
	private final static Color LIGHT_FILL = new Color(0xcccccc);
	private final static Color DARK_BORDER = new Color(0x666666);
	private Image buttonImage;
	private Image labelImage;
	private File buttonImageFile = null;
	private File labelImageFile = null;

	@Override
	public boolean isHorizontallyResizable() {
		return ((ButtonProperties)getWobProperties()).getMode() == 0;
	}

	@Override
	public boolean isVerticallyResizable() {
		return isHorizontallyResizable();
	}

	/**
	 * x is half the leftover width. The baseline is half the leftover height plus the ascent:
	 * height 40, ascent 10 and descent 2 give (40-12)/2+10 = 24.
	 */
	private void drawCenteredText(int drawWidth, int drawHeight, String text, Graphics g) {
		g.setFont(new Font(decodeString5(""), Font.BOLD, 12));
	    FontMetrics fm = g.getFontMetrics();
	    
	    fm.stringWidth(text);
	    g.setColor(Color.black);
	    g.drawString(
	    		text, 
	    		(drawWidth - fm.stringWidth(text)) / 2, 
	    		(drawHeight - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
	}
		
	@Override
	public void paintContents(Graphics g) {
		ButtonProperties properties = (ButtonProperties) getWobProperties();
		if (properties.getMode() == 0) {
			String text = properties.getBasicLabel();
			int drawWidth = getSize().width;
			int drawHeight = getSize().height;
			g.setColor(LIGHT_FILL);
			// Fill and a dark outline sized one and two pixels short, then a white outline shifted
			// one pixel right and down.
			g.fillRect(0, 0, drawWidth - 1, drawHeight -1);
			g.setColor(DARK_BORDER);
			g.drawRect(0, 0, drawWidth - 2, drawHeight -2);
			g.setColor(Color.white);
			g.drawRect(1, 1, drawWidth - 2, drawHeight -2);
			this.drawCenteredText(drawWidth, drawHeight, text, g);
			return;
		}
	
		// Reloads when nothing is cached or the up-state file changed. equals is called on the
		// properties' file, so it must be non-null in these modes.
		if (buttonImage == null || !properties.getUpStateFile().equals(buttonImageFile)) {
			buttonImageFile = properties.getUpStateFile();
			buttonImage = new ImageIcon(buttonImageFile.getAbsolutePath()).getImage();
		}
		
		if (properties.getUpStateAltFile() != null && 
			    (labelImage == null || !properties.getUpStateAltFile().equals(labelImageFile))) {
			this.labelImageFile = properties.getUpStateAltFile();
			this.labelImage = new ImageIcon(labelImageFile.getAbsolutePath()).getImage();
		}	
		
		if (buttonImage != null) {
			// Centred with this as observer. AWT reports -1 for width or height until the image is
			// loaded.
			int y = (getSize().height - buttonImage.getHeight(this)) / 2;
			int x = (getSize().width - buttonImage.getWidth(this)) / 2;
			g.drawImage(buttonImage, x, y, this);
		}
		
		// Drawn only while the properties still name an alternate file, so clearing that file
		// hides a cached image.
		if (properties.getUpStateAltFile() != null && labelImage != null) {
			int y = (getSize().height - labelImage.getHeight(this)) / 2;
			int x = (getSize().width - labelImage.getWidth(this)) / 2;
			g.drawImage(labelImage, x, y, this); 
		}
	}

	/**
	 * Per-index XOR with a five-character key chosen by index mod 5. The same step encodes and
	 * decodes.
	 */
	private static String decodeString5(String encodedString) {
		char encoded[] = encodedString.toCharArray();
		for (int i = 0; i < encoded.length; i++) {
			encoded[i] = (char)(encoded[i] ^ (i % 5 == 0 ? 'r' : i % 5 == 1 ? '\\' : i % 5 == 2 ? 'G' : i % 5 == 3 ? 'P' : ';'));
		}
		return new String(encoded);
	}

}
