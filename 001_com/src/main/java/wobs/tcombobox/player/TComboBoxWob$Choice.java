/*
 * Pairs one item component of a TComboBoxWob with the TChoiceWob it came from, and turns changes
 * in the box's selected index into selection events. It reads the owner's state through
 * TComboBoxWob's static accessors.
 */
package wobs.tcombobox.player;

import wobs.tchoice.player.TChoiceWob;

public class TComboBoxWob$Choice {
	
		private final TComboBoxWob owner;

		private boolean selected;
		private Object component;
		private TChoiceWob choiceWob;
		
		public Object getChoiceComponent() {
			return component;
		}
		
		/**
		 * Returns -1 when there is no choice wob, which the owner treats as no preference and
		 * places last.
		 */
		public int getPreferredIndex() {
			if (choiceWob != null)
				return choiceWob.getIndex();
			return -1;
		}
		
		public String getChoiceText() {
			return TComboBoxWob.getLet(owner).getString(component, decode(  "" ));
		}
		
		public TComboBoxWob$Choice (TComboBoxWob p,Object component,TChoiceWob choice) {
	
			this.owner=p;
			
			selected = false;
			this.component = null;
			choiceWob = null;
			this.component = component;
			this.choiceWob = choice;
		}
		
		public TChoiceWob getChoiceWob() {
			return choiceWob;
		}

		public void update() {
			
			int index = TComboBoxWob.getLetHandle(owner).getSelectedIndex(TComboBoxWob.getComboComponent(owner));
			int pos = TComboBoxWob.getChoices(owner).indexOf(this);
			// Example: selected index 2 with this entry at position 2 makes it selected; if it was
			// not selected before, the owner sends 2 on port 2 and the choice wob gets pulse 2.
			boolean newSelection = (index == pos);
			
			// Events fire only on a change, so repeated updates after one selection send nothing.
			if ( newSelection != selected ) {
				selected = newSelection;
				
				if (selected) {
					owner.sendNumber(pos,2);
					if ( choiceWob != null )
						choiceWob.sendPulse(2);
				}
				else {
					owner.sendNumber(pos,3);
					if ( choiceWob != null )
						choiceWob.sendPulse(3);
				}
			}			
		}
	private static String decode(String string) {
	char [] chars = string.toCharArray();
	int length = chars.length;
	for (int i=0;i<length;i++) {
		char c = chars[i];
		int hash;
		switch (i%5) {
		case 0:hash = 0x45;break;
		case 1:hash = 0x18;break;
		case 2:hash = 0x36;break;
		case 3:hash = 0x47;break;
		default:hash = 0x74;
		}
		chars[i]=(char)(c ^ hash);
	}
	return new String(chars);
	}
}
