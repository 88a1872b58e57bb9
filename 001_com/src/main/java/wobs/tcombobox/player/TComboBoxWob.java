/*
 * Runs a combo box on the player. TChoiceWob inputs on port 2 become items ordered by preferred
 * index, a number on port 3 selects an item, and user actions send the chosen text on outport 1.
 * The choices vector follows the item order inside the thinlet component, so a position in it
 * equals the combo's selected index. Every selection change runs updateChoices, so each Choice can
 * emit its selected or deselected events.
 */
package wobs.tcombobox.player;

import com.galnotec.player.Wob;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import wflet.ComponentInterface;
import wflet.WfLet;

import wobs.number.player.NumberWob;
import wobs.tchoice.player.TChoiceWob;
import wobs.tcomponent.player.TComponentWob;

public class TComboBoxWob extends TComponentWob implements ComponentInterface {

	private String caption = "";
	private int initialIndex;
	private Vector choices = new Vector();
	/**
	 * Holds the frame number in which the first choice arrived, or -1 until then.
	 */
	private int firstChoiceFrame = -1;
	
	public boolean contains(int x, int y) { 

		// While the list is open, any point strictly inside the bounds counts as a hit; points on
		// the zero edges are excluded.
		if(thinlet.isComboBoxOpen(component) ) {

			Rectangle r = getBounds();			
			return (x > 0 && y > 0 && x < r.width && y < r.height);

		} else return super.contains(x,y);
	}


	public void init() {
	
		super.init();
		thinlet.setMethod(component, decode(  "" ),decode(  "" ),this,this);
	}

	public String[] getSubmitValues() {

		
		int index = thinlet.getInteger(component,decode(  "" ));
		// With no item selected, the combo's text is submitted. Otherwise the choice wob's own
		// submit values are used, falling back to the item text when it has none.
		if (index == -1)
			return new String[] {thinlet.getString(component,decode(  "" ))};
		TComboBoxWob$Choice choice = (TComboBoxWob$Choice)choices.elementAt(index);
		if (choice.getChoiceWob() == null || ((TComponentWob)choice.getChoiceWob()).getSubmitValues() == null) 
			return new String[] {choice.getChoiceText()};
		else
			return ((TComponentWob)choice.getChoiceWob()).getSubmitValues();
	}
	
	
	public void removeChoice(TChoiceWob choiceWob) {
		
		if (thinlet != null) {
			Object component = ((TComponentWob)choiceWob).getComponent();

			try {
				thinlet.remove(component);
				for (Enumeration e = choices.elements(); e.hasMoreElements();) {
					TComboBoxWob$Choice choice = (TComboBoxWob$Choice) e.nextElement();
					// Matching is by component identity, and returning right after the removal
					// stops the enumeration from continuing over the changed vector.
					if (choice.getChoiceComponent() == component) {
						choices.remove(choice);
						return;
					}
				} 
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	private void updateChoices() {

		for (Enumeration e = choices.elements(); e.hasMoreElements();) {
			TComboBoxWob$Choice choice = (TComboBoxWob$Choice) e.nextElement();
			choice.update();
		}
	}
	
	public void selectChoice(TChoiceWob choiceWob) {

		int count = 0;
		for (Enumeration e = choices.elements(); e.hasMoreElements();) {
			TComboBoxWob$Choice choice = (TComboBoxWob$Choice) e.nextElement();
			if (choice.getChoiceComponent() == ((TComponentWob)choiceWob).getComponent()) {
				// count is the position in choices, which is the index the combo uses for this
				// item.
				thinlet.setInteger(component, decode(  "" ), count);
				updateChoices();
				return;
			}
			count++;
		}
	}

	public void handleAction(String cmd,int index) {

		sendText(cmd,1);
		updateChoices();
	}

	public void processInportEvent(Wob wob,int port) {
	
		if ( port == 2 ) {

			TChoiceWob choiceWob = (TChoiceWob) wob;
			((TComponentWob)choiceWob).init(thinlet);
			Object component2 = ((TComponentWob)choiceWob).getComponent();			
			TComboBoxWob$Choice choice = new TComboBoxWob$Choice(this, ((TComponentWob)choiceWob).getComponent(), choiceWob);
			
			// insert before the first choice with a higher or no preferred index, else at the end
			int index;
			// Example: preferred indices 1, 4, -1 and a new choice with 3 stop at position 1,
			// giving 1, 3, 4, -1. If nothing stops the loop, index equals the size and the insert
			// appends.
			if ( choice.getPreferredIndex()!=-1 ) {
				for (index=0;index<choices.size();index++) {
					TComboBoxWob$Choice choice2 = (TComboBoxWob$Choice) choices.elementAt(index);
					if (choice.getPreferredIndex() < choice2.getPreferredIndex() || choice2.getPreferredIndex() == -1) {
						break;
					}
				}
			} else
				index = -1;
			thinlet.add(component, choice.getChoiceComponent(),index);
			
			
			if ( index==-1 )
				choices.addElement(choice);
			else
				choices.insertElementAt(choice,index);
			
			// Only choices arriving in the first frame reapply initialIndex, and only once enough
			// items exist, so later additions keep the current selection.
			if (firstChoiceFrame == -1)
				firstChoiceFrame = getCore().getFrameNumber();
			if (firstChoiceFrame == getCore().getFrameNumber() ) {
				if (initialIndex < choices.size() && initialIndex >= 0)
					thinlet.setInteger(component, decode(  "" ), initialIndex);
			}
			
			choiceWob.setTComboBox(this);
			repaint();
		}
		else if ( port == 3 ) {
			// The number's value is truncated to an int; a failure from the thinlet is printed and
			// the repaint still runs.
			int choiceIndex = (int)((NumberWob)wob).getValue();
			
			try {
				thinlet.setInteger(component, decode(  "" ), choiceIndex);
			} catch (Exception e) {e.printStackTrace();}
				
			repaint();
		}

		super.processInportEvent(wob,port);
	}
	
	public void readData(DataInputStream in) {
		try {
			super.readData(in);

			initialIndex = in.readInt();
		} catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Package accessors used by TComboBoxWob$Choice; getLet and getLetHandle return the same
	 * thinlet.
	 */
	static WfLet getLet(TComboBoxWob wob) {
		return wob.thinlet;
	}
	static Object getComboComponent(TComboBoxWob wob) {
		return wob.component;
	}
	static WfLet getLetHandle(TComboBoxWob wob) {
		return wob.thinlet;
	}
	static Vector getChoices(TComboBoxWob wob) {
		return wob.choices;
	}
	private static String decode(String string) {
	char [] chars = string.toCharArray();
	int length = chars.length;
	for (int i=0;i<length;i++) {
		char c = chars[i];
		int hash;
		switch (i%5) {
		case 0:hash = 0x40;break;
		case 1:hash = 0x27;break;
		case 2:hash = 0x73;break;
		case 3:hash = 0x18;break;
		default:hash = 0x13;
		}
		chars[i]=(char)(c ^ hash);
	}
	return new String(chars);
	}
}
