/*
 * Holds the editable settings of a submit wob: method, include scope, URL, e-mail address and
 * subject. Each setter ignores an equal value, otherwise records an undo edit, stores the value
 * and fires a property change. createPropertyEditorCollection builds editors whose set depends on
 * the current method, which is why setMethod also refreshes the editors. writeExternal,
 * readExternal and writeData store the fields in the same order.
 */
package wobs.submit;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.propertyeditor.StringPropertyEditor;
import com.galnotec.undo.UndoableIntegerEdit;
import com.galnotec.undo.UndoableStringEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SubmitProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory {

	/** long serialVersionUID */
	static final long serialVersionUID = -921339826528210080L;
	private String url=decodeString(""); //$NON-NLS-1$
	/**
	 * MAILTO by default, so a new instance shows the e-mail and subject editors rather than the
	 * URL editor.
	 */
	private int method=MAILTO;
	private int included=0;
	private String email=decodeString(""); //$NON-NLS-1$
	private String subject=Messages.getString(decodeString("")); //$NON-NLS-1$

	/**
	 * These method and scope values double as combo-box indexes in createPropertyEditorCollection,
	 * so each group must stay 0 to 2 in list order.
	 */
	public static final int POST=0;
	public static final int GET=1;
	public static final int MAILTO=2;
	public static final int SAME_FOLDER=0;
	public static final int SAME_FOLDER_OR_DEEPER=1;
	public static final int ALL_IN_PRESENTATION=2;
	
	public  void setMethod(int m) {
		if (method!=m) {
			// setValue goes back through setMethod, so undo and redo get the same equality check,
			// change event and editor refresh as a direct call.
			UndoableIntegerEdit uip = new UndoableIntegerEdit(method,m){
				@Override
				public void setValue(int val) {
					setMethod(val);
				}			
			};						
			getUndoManager().addEdit(uip);
			method=m;
			firePropertyChange(decodeString(""),null,new Integer(m)); //$NON-NLS-1$
			// Only the method decides which string editors exist, so only this setter rebuilds the
			// editors.
			updatePropertyEditors();
		}
	}

	public  int getMethod() {
		return method;
	}

	public  void setIncluded(int i) {
		if (included!=i) {
			UndoableIntegerEdit uip = new UndoableIntegerEdit(included,i){
				@Override
				public void setValue(int val) {
					setIncluded(val);
				}			
			};						
			getUndoManager().addEdit(uip);
			included=i;
			firePropertyChange(decodeString(""),null,new Integer(i)); //$NON-NLS-1$
		}
	}

	public  int getIncluded() {
		return included;
	}
	
	public  void setUrl(String u) {
		// u must not be null, since it is passed to new String when the event fires.
		if (!url.equals(u)) {
			UndoableStringEdit uip = new UndoableStringEdit(url,u){
				@Override
				public void setValue(String val) {
					setUrl(val);
				}			
			};						
			getUndoManager().addEdit(uip);
			url=u;
			firePropertyChange(decodeString(""),null,new String(u)); //$NON-NLS-1$
		}
	}

	public  String getUrl() {
		return url;
	}
	
	public  void setEmail(String u) {
		if (!email.equals(u)) {
			UndoableStringEdit uip = new UndoableStringEdit(email,u){
				@Override
				public void setValue(String val) {
					setEmail(val);
				}			
			};						
			getUndoManager().addEdit(uip);
			email=u;
			firePropertyChange(decodeString(""),null,new String(u)); //$NON-NLS-1$
		}
	}

	public  String getEmail() {
		return email;
	}

	public  void setSubject(String u) {
		if (!subject.equals(u)) {
			UndoableStringEdit uip = new UndoableStringEdit(subject,u){
				@Override
				public void setValue(String val) {
					setSubject(val);
				}			
			};						
			getUndoManager().addEdit(uip);
			subject=u;
			firePropertyChange(decodeString(""),null,new String(u)); //$NON-NLS-1$
		}
	}

	public  String getSubject() {
		return subject;
	}

	public PropertyEditorCollection createPropertyEditorCollection() {
		PropertyEditorCollection pec=new PropertyEditorCollection(this);
		String[] str =  new String[]{
			decodeString(""), //$NON-NLS-1$
			decodeString(""), //$NON-NLS-1$
			decodeString(""), //$NON-NLS-1$
		};
		ComboBoxPropertyEditor cbpe = new ComboBoxPropertyEditor(decodeString(""), //$NON-NLS-1$
				Messages.getString(decodeString("")), //$NON-NLS-1$
				str,
				method);
		cbpe.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The combo box reports the selected index, which maps straight to POST, GET or
				// MAILTO.
				int i = ((Integer) evt.getNewValue()).intValue();
				setMethod(i);
			}
		});
		pec.addPropertyEditor(cbpe);
		
		// POST and GET both need a target URL, so the URL editor appears for either; MAILTO gets
		// e-mail and subject instead.
		if (method==POST || method==GET) {
			final StringPropertyEditor spe = new StringPropertyEditor(decodeString(""), //$NON-NLS-1$
					  Messages.getString(decodeString("")), //$NON-NLS-1$
					  ""+getUrl()); //$NON-NLS-1$
			spe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String newValue=(String)evt.getNewValue();
					setUrl(newValue);
				}
			});
			pec.addPropertyEditor(spe);
		}

		if (method==MAILTO) {
			final StringPropertyEditor spe = new StringPropertyEditor(decodeString(""), //$NON-NLS-1$
					  Messages.getString(decodeString("")), //$NON-NLS-1$
					  ""+getEmail()); //$NON-NLS-1$
			spe.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String newValue=(String)evt.getNewValue();
					setEmail(newValue);
				}
			});
			pec.addPropertyEditor(spe);

			final StringPropertyEditor spe2 = new StringPropertyEditor(decodeString(""),  //$NON-NLS-1$
					  Messages.getString(decodeString("")),  //$NON-NLS-1$
					  ""+getSubject()); //$NON-NLS-1$
			spe2.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String newValue=(String)evt.getNewValue();
					setSubject(newValue);
				}
			});
			pec.addPropertyEditor(spe2);
		}
		
		// Indexed by the scope constants, so values[i] is the label for included value i, e.g.
		// values[2] for ALL_IN_PRESENTATION.
		String[] values=new String[3];
		values[SAME_FOLDER] = Messages.getString(decodeString("")); //$NON-NLS-1$
		values[SAME_FOLDER_OR_DEEPER] = Messages.getString(decodeString("")); //$NON-NLS-1$
		values[ALL_IN_PRESENTATION] = Messages.getString(decodeString("")); //$NON-NLS-1$
		final ComboBoxPropertyEditor include=new ComboBoxPropertyEditor(decodeString(""), //$NON-NLS-1$
				decodeString(""), //$NON-NLS-1$
				values,
				included);
		include.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The new index becomes the include scope directly, through the same undoable
				// setter as other edits.
				int newValue=((Integer)evt.getNewValue()).intValue();
				setIncluded(newValue);
			}
		});
		pec.addPropertyEditor(include);
		return pec;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// The cast requires an ObjectOutputStream; any other ObjectOutput throws
			// ClassCastException, which the catch turns into an IOException.
			ObjectOutputStream oout=(ObjectOutputStream)out;
			super.writeExternal(oout);
			// Order is method, included, url, email, subject after the superclass data;
			// readExternal reads in exactly this order, so both must change together.
			out.writeInt(method);
			out.writeInt(included);
			oout.writeUTF(url);
			oout.writeUTF(email);
			oout.writeUTF(subject);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	@Override
	public void readExternal(ObjectInput in) { 
		try {
			ObjectInputStream oin=(ObjectInputStream)in;
			super.readExternal(oin);
			method=oin.readInt();
			included=oin.readInt();
			url=oin.readUTF();
			email=oin.readUTF();
			subject=oin.readUTF();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeData(DataOutputStream out) {
		try {
			// Same field order as writeExternal but without the superclass data, so a reader of
			// this stream expects only these five values.
			out.writeInt(method);
			out.writeInt(included);
			out.writeUTF(url);
			out.writeUTF(email);
			out.writeUTF(subject);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trivial string decoder.
	 */
	private static String decodeString(final String encodedString) {
		final char[] charArray = encodedString.toCharArray();
		final int len = charArray.length;
		for (int i = 0; i < len; i++) {
			// XOR with a repeating five-value key, so applying it twice gives back the input.
			charArray[i] ^= ((i % 5) == 0 ? 0x36 : (i % 5) == 1 ? 0x39 : (i % 5) == 2 ? 0x50 : (i % 5) == 3 ? 0x6F : 0x1E);
		}
		return new String(charArray);
	}
}
