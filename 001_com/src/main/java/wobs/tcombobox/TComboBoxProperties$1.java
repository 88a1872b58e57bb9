package wobs.tcombobox;

import com.galnotec.undo.UndoableIntegerEdit;

final class TComboBoxProperties$1 extends UndoableIntegerEdit {
	
	final TComboBoxProperties owner;
	        TComboBoxProperties$1(TComboBoxProperties object,int from,int to){
	        super(from,to);
	        owner=object;
	    }
	public void setValue(int value) {
		owner.setSelectedIndex(value);
	}
}
