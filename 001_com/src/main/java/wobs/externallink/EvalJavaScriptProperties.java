/*
 * Holds one script string for a link node mode, with a panel that edits it in a scrolling text
 * area. writeData and saveState write the same single UTF string and loadState reads it back, so
 * both formats carry identical content. On apply the panel copies the text unchanged, and
 * updatePorts swaps the node's ports for those of in-port configurations 10 and 11.
 */
package wobs.externallink;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EvalJavaScriptProperties extends ExternalTypeProperties {
	String script = "";
	
	@Override
	public ExternalTypePropertiesPanel createTypePropertiesPanel() {
		return new EvalJavaScriptPropertiesPanel(this);
	}
	/**
	 * Used when reading the older stored layout: JSLinkProperties passes the legacy string it
	 * read, so the script is set without any panel.
	 */
	public void oldVersionInit(String script) {
		this.script = script;
	}

	@Override
	public void writeData(DataOutputStream stream) {
		try{
			// writeUTF accepts at most 65535 bytes of encoded text; a longer script throws, and
			// the exception is only printed.
			stream.writeUTF(script);
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void saveState(ObjectOutputStream stream) {
		try{
			stream.writeUTF(script);
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void loadState(ObjectInputStream stream) {
		try{
			script = stream.readUTF();
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	

	public static class EvalJavaScriptPropertiesPanel extends ExternalTypePropertiesPanel {
		private JTextArea textArea;
		final EvalJavaScriptProperties properties;
		
		public EvalJavaScriptPropertiesPanel(EvalJavaScriptProperties properties) {
			this.properties = properties;
		    setLayout(new BorderLayout());
		    // 15 rows by 50 columns sets the preferred size the dialog packs to.
		    textArea = new JTextArea(properties.script, 15, 50);
			add(decodeString(""), new JScrollPane(textArea));
		}
		
		public boolean validateInput() {
			return true;
		}

		public void apply() {
			// Unlike the event panel, the text is kept verbatim, including surrounding whitespace
			// and newlines.
			properties.script = textArea.getText();
		} 
		
		public void updatePorts(WobModel model) {
			PortBundle nodeInports = model.getInPorts();
			// Port 10 serves as the marker: if the in-port bundle has no original port there, the
			// layout is rebuilt with in-ports from configurations 10 and 11 and no out-ports;
			// otherwise the ports are left alone.
			if (nodeInports.getOriginalPort(10) == null) {
			    boolean wiresInvolved = false;
				Vector<Port> inPorts = nodeInports.getOriginalPorts();
				// Iterates over a copy so deleting ports cannot disturb the loop.
				Vector<Port> toRemove = (Vector<Port>) inPorts.clone();
				for (Port currentInport : toRemove ) {
					if (currentInport.getAllWires().size() > 0) {
						wiresInvolved = true;
					}
					currentInport.delete();
				}
				nodeInports.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getInportConfig(10).createPort(model, null));
				nodeInports.addOriginalPort(WobHandler.getFastAccessData(decodeString("")).getInportConfig(11).createPort(model, null));

				nodeInports = model.getOutPorts();
				inPorts = nodeInports.getOriginalPorts();
				toRemove = (Vector<Port>) inPorts.clone();
				for (Port currentInport : toRemove ) {
					if (currentInport.getAllWires().size() > 0) {
						wiresInvolved = true;
					}
					currentInport.delete();
				}
				// The notice appears at most once, after all ports are gone, and only if a deleted
				// port had wires.
				if (wiresInvolved) 
					JOptionPane.showMessageDialog(this, Messages.getString(decodeString("")), WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		// Reverses the XOR obfuscation of string literals
		private static String decodeString(String str) {
			char arr[] = str.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
				case 0:
					arr[i] ^= 89;
					break;
				case 1:
					arr[i] ^= 68;
					break;
				case 2:
					arr[i] ^= 69;
					break;
				case 3:
					arr[i] ^= 125;
					break;
				default:
					arr[i] ^= 34;
				}
			}
			return new String(arr);
		}
	}


}
