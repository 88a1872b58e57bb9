/*
 * Fills the whole view with the color held in the model's properties, which must be
 * PanelProperties or the cast fails.
 */
package wobs.panel;

import com.galnotec.project.TargetAreaView;

import java.awt.Color;
import java.awt.Graphics;

public class PanelTargetAreaView extends TargetAreaView {

	public void paintContents(Graphics g) {
		Color bgColor = ((PanelProperties) _getWobModel().getWobProperties())
				.getColor();
		int width = getSize().width;
		int height = getSize().height;
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);
	}
}
