/*
 * Draws a mode's icon with its label image to the right, each centered vertically, loading both
 * from the files the configurator currently holds. reloadImages must run after those files change.
 */
package wobs.radiobutton;

import com.galnotec.gui.WF;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

class RadioButtonPreview extends JComponent {

	Image firstImage = null, secondImage = null;
	private RadioButtonModeConfigurator configurator;

	public RadioButtonPreview(RadioButtonModeConfigurator configurator) {
		this.configurator=configurator;
	}

	/**
	 * Widths add and heights take the taller image, so a 40x20 icon with a 60x16 label gives
	 * 100x20.
	 */
	public Dimension getContentSize() {
		int width=0;
		if (firstImage!=null) width+=firstImage.getWidth(this);
		if (secondImage!=null) width+=secondImage.getWidth(this);
		int height=0;
		if (firstImage!=null) height+=firstImage.getHeight(this);
		if (secondImage!=null) height=Math.max(secondImage.getHeight(this), height);
		return new Dimension(width, height);
	}

	public void reloadImages() {
		if (configurator.getIconFile()==null) firstImage=null;
		else firstImage=WF.getNonCachedImage(configurator.getIconFile());
		if (configurator.getLabelFile()==null) secondImage=null;
		else secondImage=WF.getNonCachedImage(configurator.getLabelFile());
		updateSize();
	}
	
	private void updateSize() {
		// The preferred size is never below 100 by 50, even with no images.
		int width=Math.max(100, getContentSize().width);
		int height=Math.max(50, getContentSize().height);
		setPreferredSize(new Dimension(width, height));
		invalidate();
		repaint();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		repaint();
	}

	@Override
	public void paint(Graphics g){
		// Nothing is drawn when disabled or without an icon, so a label alone never shows.
		if (isEnabled() && firstImage!=null) {
			int y1=(getSize().height-firstImage.getHeight(this))/2;
			g.drawImage(firstImage, 0, y1, this);
			
			if (secondImage!=null) {
				int x2=firstImage.getWidth(this);
				int y2=(getSize().height-secondImage.getHeight(this))/2;
				g.drawImage(secondImage, x2, y2, this);
			}
		}
		super.paint(g);
	}
}
