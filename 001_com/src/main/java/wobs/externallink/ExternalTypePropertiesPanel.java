/*
 * Editor component for one mode; apply stores the widget values and updatePorts then adjusts the
 * node model, the order JSLinkPropertiesPanel uses.
 */
package wobs.externallink;

import com.galnotec.project.WobModel;

import javax.swing.JComponent;

public abstract class ExternalTypePropertiesPanel extends JComponent {
	public abstract boolean validateInput();
	public abstract void apply();
	public abstract void updatePorts(WobModel model);
}
