/*
 * Holds the editor-side settings of a combo box and adds a selected index to the shared component
 * properties. Every change goes through setSelectedIndex, which records an undo edit and fires a
 * property change. Both the property editor listener and the undo edit call back into that setter.
 * The index is stored after the base fields in both the Externalizable form and the data output.
 */
package wobs.tcombobox;

import com.galnotec.propertyeditor.NumberPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableIntegerEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wobs.tcomponent.TComponentProperties;

public class TComboBoxProperties extends TComponentProperties implements Externalizable, PropertyEditorCollectionFactory {

	static final long serialVersionUID = -5415523920046511123L;
	/**
	 * Default -1, which is also the lowest value the editor allows.
	 */
	private int selectedIndexProp = -1;

	public TComboBoxProperties() {

		super( decode(  "" ) );

		textProp = "";
		editableProp = false;
		hAlignProp = 0;

		setEnabledSupported( true );
		setTextSupported( true );
		setColumnsSupported( true );
		setHAlignSupported( true );
		setVAlignSupported( true );
		setEditableSupported( true );
		setSubmitKeySupported( true );
	}

	public void setSelectedIndex( int selectedIndex ) {
		// An unchanged value returns early, so when the editor listener calls back with the same
		// number, no event fires and no undo edit is added.
		if ( selectedIndexProp != selectedIndex ) {
			// The edit captures the old value before the field is overwritten, so undo can restore
			// it.
			SelectedIndexEdit undoableEdit = new SelectedIndexEdit(this,selectedIndexProp,selectedIndex);
			getUndoManager().addEdit(undoableEdit);
			selectedIndexProp = selectedIndex;
			firePropertyChange( decode( "" ), null, new Integer( selectedIndex ) );
		}
	}

	public int getSelectedIndex() {
		return selectedIndexProp;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {

		PropertyEditorCollection collection = super.createPropertyEditorCollection();
		NumberPropertyEditor propertyEditorInt = new NumberPropertyEditor( decode(  "" ), Messages.getString( decode( "" ) ), new Integer( selectedIndexProp ) );
		// The editor allows values from -1 through 1000 and starts at the current index.
		propertyEditorInt.setMin( new Integer( -1 ) );
		propertyEditorInt.setMax( new Integer( 1000 ) );
		propertyEditorInt.addPropertyChangeListener( new SelectedIndexChangeListener( this ) );
		collection.addPropertyEditor( propertyEditorInt );

		return collection;
	}

	public void writeExternal( ObjectOutput out ) throws IOException {

		try {
			super.writeExternal( out );
			// Written after the base fields, so readExternal must read it in the same order.
			out.writeInt( selectedIndexProp );
		} catch( Exception e ) { e.printStackTrace(); throw new IOException(e); }
	}

	public void readExternal( ObjectInput in ) {

		try {
			super.readExternal( in );

			selectedIndexProp = in.readInt();
		} catch( Exception e ) {
			// Exceptions whose message equals one decoded value are dropped silently and all
			// others are printed; in both cases the field keeps the value it had before the failed
			// read.
			if( !decode(  "" ).equals( e.getMessage() ) ) {
				e.printStackTrace();
			}
		}
	}

	public void writeData( DataOutputStream out ) {
		try {
			super.writeData( out );
			out.writeInt( selectedIndexProp );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	private static String decode(String string) {
		char [] chars = string.toCharArray();
		int length = chars.length;
		for (int i=0;i<length;i++) {
			char c = chars[i];
			int hash;
			switch (i%5) {
			case 0:hash = 0x54;break;
			case 1:hash = 0x49;break;
			case 2:hash = 0x66;break;
			case 3:hash = 0x2a;break;
			default:hash = 0x33;
			}
			chars[i]=(char)(c ^ hash);
		}
		return new String(chars);
	}

	private static final class SelectedIndexEdit extends UndoableIntegerEdit {
	
		final TComboBoxProperties owner;
		        SelectedIndexEdit(TComboBoxProperties object,int from,int to){
		        super(from,to);
		        owner=object;
		    }
		/**
		 * Undo and redo go through the setter, so property change listeners see the restored
		 * value.
		 */
		public void setValue(int value) {
			owner.setSelectedIndex(value);
		}
	}

	private static final class SelectedIndexChangeListener implements PropertyChangeListener {
		final TComboBoxProperties owner;
		        SelectedIndexChangeListener(TComboBoxProperties object) {
				owner=object;
			}
		public void propertyChange( PropertyChangeEvent e ) {
			// Expects the editor to deliver an Integer; any other type throws ClassCastException.
			int selectedIndex = ( ( Integer ) e.getNewValue() ).intValue();
			owner.setSelectedIndex( selectedIndex );
		}
	}
}
