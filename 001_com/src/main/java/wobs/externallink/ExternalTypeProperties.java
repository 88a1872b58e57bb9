/*
 * Defines what each link node mode must supply: its own editor panel, a compact data export, and a
 * state pair for object streams whose loadState must read back exactly what saveState wrote, in
 * the same order.
 */
package wobs.externallink;

import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class ExternalTypeProperties {
	
	public abstract ExternalTypePropertiesPanel createTypePropertiesPanel();
	public abstract void writeData(DataOutputStream stream);
	public abstract void saveState(ObjectOutputStream stream);
	public abstract void loadState(ObjectInputStream stream);
	
}
