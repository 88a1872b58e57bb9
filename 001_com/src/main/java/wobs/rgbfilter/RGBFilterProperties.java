/*
 * Holds an RGB filter's red, green and blue levels as percentages and exposes them through
 * undoable setters, number editors limited to 0 to 100, and serialization. Editor changes reach
 * the setters through listeners; each setter records an undo edit and fires a property change that
 * the editor collection listens to. writeExternal and readExternal persist the levels as ints,
 * while writeData exports them scaled to 0 to 255 in the order RgbFilterWob.readData reads them.
 */
package wobs.rgbfilter;

import com.galnotec.project.WobProperties;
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
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class RGBFilterProperties extends WobProperties implements Externalizable,
		PropertyEditorCollectionFactory {

	static final long serialVersionUID = -5565497167648880403L;

	/**
	 * Levels are percentages; 50 is the default for each channel.
	 */
	private int redLevel = 50;
	private int greenLevel = 50;
	private int blueLevel = 50;
		
	
			
	/**
	 * Only a real change records an undo edit and fires an event, so setting the current value
	 * again does nothing and stops editor echoes from looping.
	 */
	public void setRedLevel(int l) {
		if (redLevel!=l){
			RedLevelEdit e=new RedLevelEdit(this,redLevel,l);
			getUndoManager().addEdit(e);
			redLevel = l;
			firePropertyChange(decode(""), null, new Integer(l));	
		}
	}

	
	public int getRedLevel(){
		return redLevel;
	}
	

	public void setGreenLevel(int l){
		if (greenLevel!=l){
			GreenLevelEdit e=new GreenLevelEdit(this,greenLevel,l);
			getUndoManager().addEdit(e);
			greenLevel = l;
			firePropertyChange(decode(""), null, new Integer(l));
		}
	}

	public int getGreenLevel(){
		return greenLevel;
	}
	
	
	
	public void setBlueLevel(int l){
		if (blueLevel!=l){
			BlueLevelEdit e=new BlueLevelEdit(this,blueLevel,l);
			getUndoManager().addEdit(e);
			blueLevel = l;
			firePropertyChange(decode(""), null, new Integer(l));
		}
	}
	
	public int getBlueLevel(){
		return blueLevel;
	}		
		
	
	/**
	 * Builds one editor per channel, each starting at the current level, clamped to 0 to 100 and
	 * wired to the matching setter.
	 */
	public PropertyEditorCollection createPropertyEditorCollection() {

		PropertyEditorCollection comp = new PropertyEditorCollection(this);

		NumberPropertyEditor np = new NumberPropertyEditor(decode(""), Messages.getString(decode("")), new Integer(
				getRedLevel()));
		np.setMin(new Integer(0));
		np.setMax(new Integer(100));
		np.addPropertyChangeListener(new RedLevelChangeListener(this));
		comp.addPropertyEditor(np);

		np = new NumberPropertyEditor(decode(""), Messages.getString(decode("")), new Integer(
				getGreenLevel()));
		np.setMin(new Integer(0));
		np.setMax(new Integer(100));
		np.addPropertyChangeListener(new GreenLevelChangeListener(this));
		comp.addPropertyEditor(np);

		np = new NumberPropertyEditor(decode(""), Messages.getString(decode("")), new Integer(
				getBlueLevel()));
		np.setMin(new Integer(0));
		np.setMax(new Integer(100));
		np.addPropertyChangeListener(new BlueLevelChangeListener(this));
		comp.addPropertyEditor(np);

		// The collection listens to this object so that changes made by setters, including undo,
		// show up in the editors.
		addPropertyChangeListener(comp);

		return comp;
	}

	/**
	 * Writes the superclass state, then red, green, blue; readExternal must read in this exact
	 * order.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream oos = (ObjectOutputStream) out;
			super.writeExternal(oos);
			oos.writeInt(redLevel);
			oos.writeInt(greenLevel);
			oos.writeInt(blueLevel);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	@Override
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream) in;
			super.readExternal(ois);

			// Exceptions are printed but not rethrown, so a failed read leaves any level not yet
			// read at its previous value.
			redLevel = ois.readInt();
			greenLevel = ois.readInt();
			blueLevel = ois.readInt();

		} catch (Exception e) {
			e.printStackTrace();
			if (decode("").equals(e.getMessage()))
				return;
			else
				e.printStackTrace();
		}
	}

	
	

	/**
	 * Converts each percentage to 0 to 255 with integer division, e.g. 50 becomes 50*255/100 =
	 * 12750/100 = 127, and 100 becomes 255.
	 */
	@Override
	public void writeData(DataOutputStream dos) {
		try {
			dos.writeShort((short) (redLevel * 255 / 100));
			dos.writeShort((short) (greenLevel * 255 / 100));
			dos.writeShort((short) (blueLevel * 255 / 100));

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
  /**
   * Same cycling five-position XOR as in Messages, but with a different key.
   */
  private static String decode(String in) {
    char[] ch = in.toCharArray();
    int sz = ch.length;
    for (int i = 0; i < sz; i++) {
      int b = 0;
      switch (i%5){
      case 0:
        b = 11;
        break;
      case 1:
        b = 69;
        break;
      case 2:
        b = 90;
        break;
      case 3:
        b = 100;
        break;
      case 4:
        b = 62;
      }
      ch[i] = (char) (ch[i] ^ b);
    }
    return new String(ch);
  }

	/**
	 * Keeps the previous and new red level; setValue applies a level through the public setter, so
	 * the change fires the usual property event.
	 */
	private static final class RedLevelEdit extends UndoableIntegerEdit {
		final RGBFilterProperties owner;

		RedLevelEdit(RGBFilterProperties owner, int oval, int val) {
			super(oval, val);
			this.owner = owner;
		}

		@Override
		public void setValue(int v) {
			owner.setRedLevel(v);
		}
	}

	private static final class GreenLevelEdit extends UndoableIntegerEdit {
		final RGBFilterProperties owner;

		GreenLevelEdit(RGBFilterProperties owner, int oval, int val) {
			super(oval, val);
			this.owner = owner;
		}

		@Override
		public void setValue(int v) {
			owner.setGreenLevel(v);
		}
	}

	private static final class BlueLevelEdit extends UndoableIntegerEdit {
		final RGBFilterProperties owner;

		BlueLevelEdit(RGBFilterProperties owner, int oval, int val) {
			super(oval, val);
			this.owner = owner;
		}

		@Override
		public void setValue(int v) {
			owner.setBlueLevel(v);
		}
	}

	/**
	 * Feeds a value chosen in the red editor back into the setter, which ignores it when
	 * unchanged.
	 */
	private static final class RedLevelChangeListener
	  implements PropertyChangeListener {
	  final RGBFilterProperties owner;

	  RedLevelChangeListener(RGBFilterProperties owner) {
	    this.owner = owner;
	  }

	  public void propertyChange(PropertyChangeEvent evt) {
	    Integer val = (Integer) evt.getNewValue();
	    this.owner.setRedLevel(val.intValue());
	  }
	}

	private static final class GreenLevelChangeListener
	  implements PropertyChangeListener {
	  final RGBFilterProperties owner;

	  GreenLevelChangeListener(RGBFilterProperties owner) {
	    this.owner = owner;
	  }

	  public void propertyChange(PropertyChangeEvent evt) {
	    Integer val = (Integer) evt.getNewValue();
	    this.owner.setGreenLevel(val.intValue());
	  }
	}

	private static final class BlueLevelChangeListener
	  implements PropertyChangeListener {
	  final RGBFilterProperties owner;

	  BlueLevelChangeListener(RGBFilterProperties owner) {
	    this.owner = owner;
	  }

	  public void propertyChange(PropertyChangeEvent evt) {
	    Integer val = (Integer) evt.getNewValue();
	    this.owner.setBlueLevel(val.intValue());
	  }
	}
}
