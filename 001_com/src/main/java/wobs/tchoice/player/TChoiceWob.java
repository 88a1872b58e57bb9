/*
 * Represents one combo box entry on the player side. It carries a preferred index read from data
 * and announces itself on outport 1 until a TComboBoxWob attaches it through setTComboBox. After
 * that, it forwards select and remove requests arriving on its inports to that box.
 */
package wobs.tchoice.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.tcombobox.player.TComboBoxWob;
import wobs.tcomponent.player.TComponentWob;

public class TChoiceWob extends TComponentWob implements ComponentInterface {

	TComboBoxWob comboBox = null;
	private boolean sendOnProcess;
	private int index;

	public void init() {
		// processPlayerEvent disables this same mask at its end, so the optional send there runs
		// only for the first such event.
		enableEvents(-2147483648L);
	}
	
	protected void processPlayerEvent(PlayerEvent event){
		if (sendOnProcess)
			send(this,1);
		disableEvents(-2147483648L);
	}
	
	public int getIndex() {
		return index;
	}

	public void setTComboBox(TComboBoxWob comboBox) {
		this.comboBox = comboBox;
	}

	public void sendGotSelectionEvent() {
		sendPulse(2);
	}

	public void sendLostSelectionEvent() {
		sendPulse(3);
	}

	public void processInportEvent(Wob wob,int port) {
		
		// Port 2 announces this choice only while it is unattached, port 3 asks the attached box
		// to select it, and port 4 removes it from the box and detaches it.
		if ( port == 2 ) {
			if ( comboBox == null )
				send(this,1);
		}
		else if ( port == 3 ) {
			if ( comboBox != null ) {
				comboBox.selectChoice(this);
			}
		}
		else if ( port == 4 ) {
			if ( comboBox != null ) {
				comboBox.removeChoice(this);
				comboBox = null;
			}
		}

		super.processInportEvent(wob,port);
	}
	
	public void readData(DataInputStream in) {
		try {
			super.readData(in);

			sendOnProcess = in.readBoolean();
			
			index = in.readInt();
		} catch(Exception e) {e.printStackTrace();}
	}
}
