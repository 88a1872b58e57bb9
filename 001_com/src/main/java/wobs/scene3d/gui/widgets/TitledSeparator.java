/*
 * Places a separator, a title label and a second separator in a GridBagLayout, for use as a titled
 * divider between groups of controls.
 */
package wobs.scene3d.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import wobs.scene3d.GBC;

public class TitledSeparator extends JPanel {
  public TitledSeparator(String title) {
    super(new GridBagLayout());
    add(new JSeparator(), GBC.create(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, 0, 2, 0, 0));
    // The title is shown as given; a null or empty title leaves only the two separators visible.
    add(new JLabel(title), GBC.create(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, 0, 2, 0, 0));
    add(new JSeparator(JSeparator.HORIZONTAL), GBC.create(2, 0, 1, 1, 50.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
  }
}
