/*
 * Holds the colour, default-flag and inclusion settings of a theme and records every effective
 * change as an undoable edit before firing a property change. Each setter ignores a value equal to
 * the current one, stores the new value, then fires. createPropertyEditorCollection builds one
 * editor per setting, and each editor's listener calls back into the matching setter. It also
 * registers the collection on this object, so changes made elsewhere, including undo, reach the
 * editors. writeExternal and readExternal keep the superclass data first and then the same fixed
 * order of nine colours, the flag and the inclusion mode; writeData writes that same tail without
 * the superclass part.
 */
package wobs.theme;

import com.galnotec.project.WobProperties;
import com.galnotec.propertyeditor.BooleanPropertyEditor;
import com.galnotec.propertyeditor.ColorPropertyEditor;
import com.galnotec.propertyeditor.ComboBoxPropertyEditor;
import com.galnotec.propertyeditor.PropertyEditorCollection;
import com.galnotec.propertyeditor.PropertyEditorCollectionFactory;
import com.galnotec.undo.UndoableBooleanEdit;
import com.galnotec.undo.UndoableColorEdit;
import com.galnotec.undo.UndoableIntegerEdit;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Theme wob properties.
 *
 */
public class ThemeProperties extends WobProperties implements Externalizable, PropertyEditorCollectionFactory 
{
    /**
     * Stays fixed so streams written earlier still match this class when deserialised, even though
     * the field layout is handled by writeExternal and readExternal.
     */
    static final long serialVersionUID = 248234258155143103L;

    /**
     * Starts true, so a new theme counts as the default until setDefault(false) or readExternal
     * changes it.
     */
    private boolean    isDefault       = true;
    /**
     * Holds one of the three inclusion constants below; the initial 0 is SAME_FOLDER.
     */
    private int        included        = 0;

    /**
     * Numbered 0 to 2 in the same order as the three option labels that
     * createPropertyEditorCollection passes to its combo box editor.
     */
    public static final int SAME_FOLDER            = 0;
    public static final int SAME_FOLDER_OR_DEEPER  = 1;
    public static final int ALL_IN_PRESENTATION    = 2;
    
    /**
     * Each default packs red, green and blue into one int; here 0xE6 << 16 | 0xE6 << 8 | 0xE6
     * gives 0xE6E6E6, an opaque grey, because Color(int) takes no alpha from the argument.
     */
    private Color backgroundColor      = new Color(0xE6 << 16 | 0xE6 << 8 | 0xE6);
    private Color textColor            = new Color(0x00 << 16 | 0x00 << 8 | 0x00);
    private Color textBackgroundColor  = new Color(0xFF << 16 | 0xFF << 8 | 0xFF);
    private Color borderColor          = new Color(0x90 << 16 | 0x90 << 8 | 0x90);
    private Color disableColor         = new Color(0xB0 << 16 | 0xB0 << 8 | 0xB0);
    private Color hoverColor           = new Color(0xED << 16 | 0xED << 8 | 0xED);
    private Color pressColor           = new Color(0xB9 << 16 | 0xB9 << 8 | 0xB9);
    /**
     * Unlike the greys above, the blue byte differs: 0x89 << 16 | 0x89 << 8 | 0x9A gives 0x89899A,
     * a slightly bluish grey; the selection default below is built the same way.
     */
    private Color focusColor           = new Color(0x89 << 16 | 0x89 << 8 | 0x9A);
    private Color selectionColor       = new Color(0xC5 << 16 | 0xC5 << 8 | 0xDD);

    /**
     * Sets whether or not this theme will be used as the default for the current composite
     * @param isDefault - true if this theme is to be used as the default for the current composite
     */
    public void setDefault(boolean isDefault)
    {
        // Equal values return at once, so re-setting the current value adds no undo entry and
        // fires no event.
        if (this.isDefault != isDefault) {
            // The edit remembers the old and new value; its setValue goes back through setDefault,
            // so undo and redo also record and fire like a normal change.
            UndoableBooleanEdit edit = new UndoableBooleanEdit(this.isDefault, isDefault) {

                @Override
                public void setValue(boolean value) {
                    setDefault(value);
                }
                
            };
            // The edit is registered before the field changes, so the undo manager already holds
            // it when listeners react to the event below.
            getUndoManager().addEdit(edit);
            
            // The field is assigned before the event fires, so a listener that calls isDefault()
            // during the event sees the new value; the old value is passed as null.
            this.isDefault = isDefault;
            firePropertyChange(decodeString(""), null, Boolean.valueOf(this.isDefault));
        }
    }
    
    /**
     * Is this theme the default for the current composite?
     * @return - true if this theme is the default for the current composite, false otherwise
     */
    public boolean isDefault()
    {
        return isDefault;
    }

    /**
     * Retrieves the background color for this theme
     * @return - the background color for this theme
     */
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Sets the background color for this theme
     * @param backgroundColor - the background color for this theme
     */
    public void setBackgroundColor(Color backgroundColor)
    {
        // Uses Color.equals, which compares the packed RGBA values, so a different Color object
        // with the same components counts as no change.
        if (!(this.backgroundColor.equals(backgroundColor))) {
            // setValue reroutes undo and redo through this setter, which repeats the equality
            // check, the undo recording and the event.
            UndoableColorEdit edit = new UndoableColorEdit(this.backgroundColor, backgroundColor) {

                @Override
                public void setValue(Color value) {
                    setBackgroundColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            // Stored before firing so that listeners calling getBackgroundColor() during the event
            // already read the new colour.
            this.backgroundColor = backgroundColor;
            firePropertyChange(decodeString(""), null, this.backgroundColor);
        }
    }

    /**
     * Retrieves the text color for this theme
     * @return - the text color for this theme
     */
    public Color getTextColor()
    {
        return textColor;
    }

    /**
     * Sets the text color for this theme
     * @param textColor - the text color for this theme
     */
    public void setTextColor(Color textColor)
    {
        // Same record, store, then fire sequence as setBackgroundColor, applied to the text
        // colour.
        if (!(this.textColor.equals(textColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.textColor, textColor) {

                @Override
                public void setValue(Color value) {
                    setTextColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.textColor = textColor;
            firePropertyChange(decodeString(""), null, this.textColor);
        }
    }

    /**
     * Retrieves the text background color for this theme
     * @return - the text background color for this theme
     */
    public Color getTextBackgroundColor()
    {
        return textBackgroundColor;
    }

    /**
     * Sets the text background color for this theme
     * @param textBackgroundColor - the text background color for this theme
     */
    public void setTextBackgroundColor(Color textBackgroundColor)
    {
        // Same sequence as setBackgroundColor for the text background colour.
        if (!(this.textBackgroundColor.equals(textBackgroundColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.textBackgroundColor, textBackgroundColor) {

                @Override
                public void setValue(Color value) {
                    setTextBackgroundColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.textBackgroundColor = textBackgroundColor;
            firePropertyChange(decodeString(""), null, this.textBackgroundColor);
        }
    }

    /**
     * Retrieves the border color for this theme
     * @return - the border color for this theme
     */
    public Color getBorderColor()
    {
        return borderColor;
    }

    /**
     * Sets the border color for this theme
     * @param borderColor - the border color for this theme
     */
    public void setBorderColor(Color borderColor)
    {
        // Same sequence as setBackgroundColor for the border colour.
        if (!(this.borderColor.equals(borderColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.borderColor, borderColor) {

                @Override
                public void setValue(Color value) {
                    setBorderColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.borderColor = borderColor;
            firePropertyChange(decodeString(""), null, this.borderColor);
        }
    }

    /**
     * Retrieves the disable color for this theme
     * @return - the disable color for this theme
     */
    public Color getDisableColor()
    {
        return disableColor;
    }

    /**
     * Sets the disable color for this theme
     * @param disableColor - the disable color for this theme
     */
    public void setDisableColor(Color disableColor)
    {
        // Same sequence as setBackgroundColor for the disable colour.
        if (!(this.disableColor.equals(disableColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.disableColor, disableColor) {

                @Override
                public void setValue(Color value) {
                    setDisableColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.disableColor = disableColor;
            firePropertyChange(decodeString(""), null, this.disableColor);
        }
    }

    /**
     * Retrieves the hover color for this theme
     * @return - the hover color for this theme
     */
    public Color getHoverColor()
    {
        return hoverColor;
    }

    /**
     * Sets the hover color for this theme
     * @param hoverColor - the hover color for this theme
     */
    public void setHoverColor(Color hoverColor)
    {
        // Same sequence as setBackgroundColor for the hover colour.
        if (!(this.hoverColor.equals(hoverColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.hoverColor, hoverColor) {

                @Override
                public void setValue(Color value) {
                    setHoverColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.hoverColor = hoverColor;
            firePropertyChange(decodeString(""), null, this.hoverColor);
        }
    }

    /**
     * Retrieves the press color for this theme
     * @return - the press color for this theme
     */
    public Color getPressColor()
    {
        return pressColor;
    }

    /**
     * Sets the press color for this theme
     * @param pressColor - the press color for this theme
     */
    public void setPressColor(Color pressColor)
    {
        // Same sequence as setBackgroundColor for the press colour.
        if (!(this.pressColor.equals(pressColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.pressColor, pressColor) {

                @Override
                public void setValue(Color value) {
                    setPressColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.pressColor = pressColor;
            firePropertyChange(decodeString(""), null, this.pressColor);
        }
    }

    /**
     * Retrieves the focus color for this theme
     * @return - the focus color for this theme
     */
    public Color getFocusColor()
    {
        return focusColor;
    }

    /**
     * Sets the focus color for this theme
     * @param focusColor - the focus color for this theme
     */
    public void setFocusColor(Color focusColor)
    {
        // Same sequence as setBackgroundColor for the focus colour.
        if (!(this.focusColor.equals(focusColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.focusColor, focusColor) {

                @Override
                public void setValue(Color value) {
                    setFocusColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.focusColor = focusColor;
            firePropertyChange(decodeString(""), null, this.focusColor);
        }
    }

    /**
     * Retrieves the selection color for this theme
     * @return - the selection color for this theme
     */
    public Color getSelectionColor()
    {
        return selectionColor;
    }

    /**
     * Sets the selection color for this theme
     * @param selectionColor - the selection color for this theme
     */
    public void setSelectionColor(Color selectionColor)
    {
        // Same sequence as setBackgroundColor for the selection colour.
        if (!(this.selectionColor.equals(selectionColor))) {
            UndoableColorEdit edit = new UndoableColorEdit(this.selectionColor, selectionColor) {

                @Override
                public void setValue(Color value) {
                    setSelectionColor(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.selectionColor = selectionColor;
            firePropertyChange(decodeString(""), null, this.selectionColor);
        }
    }

    /**
     * Sets the included theme property which specifies by who this theme will be included.
     * @param included - the included property
     */
    public void setIncluded(int included)
    {
        // No range check is made, so any int is stored and written; the editor only offers the
        // three values 0 to 2.
        if (this.included != included) {
            UndoableIntegerEdit edit = new UndoableIntegerEdit(this.included, included) {

                @Override
                public void setValue(int value) {
                    setIncluded(value);
                }
                
            };
            getUndoManager().addEdit(edit);
            
            this.included = included;
            // The new value is boxed as an Integer for the event, in the same way the flag is
            // boxed as a Boolean in setDefault.
            firePropertyChange(decodeString(""), null, new Integer(this.included));
        }
    }

    /**
     * Retrieves this theme included property which specifies by who this theme will be included.
     * @return - this theme included property
     */
    public int getIncluded()
    {
        return included;
    }

    /**
     * Each call builds a fresh collection seeded with the current values and adds it as a further
     * listener on this object, so calling it twice leaves two collections registered.
     */
    public PropertyEditorCollection createPropertyEditorCollection()
    {
        PropertyEditorCollection propertyEditorCollection = new PropertyEditorCollection(this);

        // The editor starts at the current colour; only later edits reach setBackgroundColor
        // through the listener below.
        ColorPropertyEditor backgroundColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getBackgroundColor());
        final PropertyChangeListener backgroundColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The cast expects the editor to report a Color as its new value; a value of any
                // other type would throw ClassCastException here.
                Color newBackgroundColorValue = (Color)evt.getNewValue();
                setBackgroundColor(newBackgroundColorValue);
            }
        };
        backgroundColorPropertyEditor.addPropertyChangeListener(backgroundColorChangeListener);
        propertyEditorCollection.addPropertyEditor(backgroundColorPropertyEditor);

        ColorPropertyEditor textColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getTextColor());
        final PropertyChangeListener textColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newTextColorValue = (Color)evt.getNewValue();
                setTextColor(newTextColorValue);
            }
        };
        textColorPropertyEditor.addPropertyChangeListener(textColorChangeListener);
        propertyEditorCollection.addPropertyEditor(textColorPropertyEditor);

        ColorPropertyEditor textBackgroundColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getTextBackgroundColor());
        final PropertyChangeListener textBackgroundColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newTextBackgroundColorValue = (Color)evt.getNewValue();
                setTextBackgroundColor(newTextBackgroundColorValue);
            }
        };
        textBackgroundColorPropertyEditor.addPropertyChangeListener(textBackgroundColorChangeListener);
        propertyEditorCollection.addPropertyEditor(textBackgroundColorPropertyEditor);

        ColorPropertyEditor borderColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getBorderColor());
        final PropertyChangeListener borderColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newBorderColorValue = (Color)evt.getNewValue();
                setBorderColor(newBorderColorValue);
            }
        };
        borderColorPropertyEditor.addPropertyChangeListener(borderColorChangeListener);
        propertyEditorCollection.addPropertyEditor(borderColorPropertyEditor);

        ColorPropertyEditor disableColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getDisableColor());
        final PropertyChangeListener disableColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newDisableColorValue = (Color)evt.getNewValue();
                setDisableColor(newDisableColorValue);
            }
        };
        disableColorPropertyEditor.addPropertyChangeListener(disableColorChangeListener);
        propertyEditorCollection.addPropertyEditor(disableColorPropertyEditor);

        ColorPropertyEditor hoverColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getHoverColor());
        final PropertyChangeListener hoverColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newHoverColorValue = (Color)evt.getNewValue();
                setHoverColor(newHoverColorValue);
            }
        };
        hoverColorPropertyEditor.addPropertyChangeListener(hoverColorChangeListener);
        propertyEditorCollection.addPropertyEditor(hoverColorPropertyEditor);

        ColorPropertyEditor pressColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getPressColor());
        final PropertyChangeListener pressColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newPressColorValue = (Color)evt.getNewValue();
                setPressColor(newPressColorValue);
            }
        };
        pressColorPropertyEditor.addPropertyChangeListener(pressColorChangeListener);
        propertyEditorCollection.addPropertyEditor(pressColorPropertyEditor);

        ColorPropertyEditor focusColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getFocusColor());
        final PropertyChangeListener focusColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newFocusColorValue = (Color)evt.getNewValue();
                setFocusColor(newFocusColorValue);
            }
        };
        focusColorPropertyEditor.addPropertyChangeListener(focusColorChangeListener);
        propertyEditorCollection.addPropertyEditor(focusColorPropertyEditor);

        ColorPropertyEditor selectionColorPropertyEditor = new ColorPropertyEditor(decodeString(""), Messages.getString(decodeString("")), getSelectionColor());
        final PropertyChangeListener selectionColorChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Color newSelectionColorValue = (Color)evt.getNewValue();
                setSelectionColor(newSelectionColorValue);
            }
        };
        selectionColorPropertyEditor.addPropertyChangeListener(selectionColorChangeListener);
        propertyEditorCollection.addPropertyEditor(selectionColorPropertyEditor);

        // A boolean editor is created for the default flag and linked the same way, through
        // setDefault.
        BooleanPropertyEditor defaultPropertyEditor = new BooleanPropertyEditor(decodeString(""),
                                                                                Messages.getString(decodeString("")),
                                                                                isDefault());
        final PropertyChangeListener defaultChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Unboxing expects a non-null Boolean in the event; a null new value would throw a
                // NullPointerException.
                boolean newDefault = ((Boolean)evt.getNewValue()).booleanValue();
                setDefault(newDefault);
            }
        };
        defaultPropertyEditor.addPropertyChangeListener(defaultChangeListener);
        propertyEditorCollection.addPropertyEditor(defaultPropertyEditor);

        // Holds three labels, one for each inclusion constant from 0 to 2, in that order.
        String [] includedOptions = new String [] { Messages.getString(decodeString("")),
                                                    Messages.getString(decodeString("")),
                                                    Messages.getString(decodeString("")) };
        // The current inclusion mode is passed as the editor's starting value, next to the option
        // labels.
        ComboBoxPropertyEditor includedPropertyEditor = new ComboBoxPropertyEditor(decodeString(""),
                                                                                   Messages.getString(decodeString("")),
                                                                                   includedOptions,
                                                                                   getIncluded());
        final PropertyChangeListener includedChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The combo editor is expected to report the chosen mode as an Integer, which then
                // goes through setIncluded like any other change.
                int newIncluded = ((Integer)evt.getNewValue()).intValue();
                setIncluded(newIncluded);
            }
        };
        includedPropertyEditor.addPropertyChangeListener(includedChangeListener);
        propertyEditorCollection.addPropertyEditor(includedPropertyEditor);

        // Makes the collection receive this object's own property changes, so values altered
        // outside the editors, such as by undo, reach it too.
        addPropertyChangeListener(propertyEditorCollection);

        return propertyEditorCollection;
    }

    /**
     * Persist the properties
     * 
     * @param out - the stream on which to write the information
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Any failure, including a ClassCastException when the stream is not an
        // ObjectOutputStream, is printed and rethrown as an IOException.
        try {
            ObjectOutputStream oos = (ObjectOutputStream)out;

            // The superclass data is written first; readExternal reads it back first, so the two
            // orders must stay the same.
            super.writeExternal(oos);

            // getRGB returns ARGB with the alpha in the top byte, so the default background is
            // written as 0xFFE6E6E6.
            oos.writeInt(backgroundColor.getRGB());
            oos.writeInt(textColor.getRGB());
            oos.writeInt(textBackgroundColor.getRGB());
            oos.writeInt(borderColor.getRGB());
            oos.writeInt(disableColor.getRGB());
            oos.writeInt(hoverColor.getRGB());
            oos.writeInt(pressColor.getRGB());
            oos.writeInt(focusColor.getRGB());
            oos.writeInt(selectionColor.getRGB());
            // The flag and the inclusion mode come after the nine colours; readExternal expects
            // exactly this order.
            oos.writeBoolean(isDefault);
            oos.writeInt(included);
        } catch (Exception e) {
            e.printStackTrace();
            // Wraps the cause so callers still get the declared IOException.
            throw new IOException(e);
        }
    }

    /**
     * Reads properties from the stream
     */
    public void readExternal(ObjectInput in)
    {
        // Declares no exception, so any read or cast failure is printed and the method returns,
        // leaving the fields not yet read at their earlier values.
        try {
            ObjectInputStream ois = (ObjectInputStream)in;

            // The superclass data is read first, matching the order used in writeExternal.
            super.readExternal(ois);
            
            // new Color(int) keeps only the low 24 bits and makes the colour opaque, so 0xFFE6E6E6
            // read back becomes the opaque grey 0xE6E6E6.
            backgroundColor  = new Color(ois.readInt());
            textColor        = new Color(ois.readInt());
            textBackgroundColor = new Color(ois.readInt());
            borderColor         = new Color(ois.readInt());
            disableColor        = new Color(ois.readInt());
            hoverColor          = new Color(ois.readInt());
            pressColor          = new Color(ois.readInt());
            focusColor          = new Color(ois.readInt());
            selectionColor      = new Color(ois.readInt());

            // Read after all nine colours, in the same order writeExternal wrote them.
            isDefault = ois.readBoolean();
            included = ois.readInt();
        } catch (Exception e) {
            // The exception is not rethrown, so the caller is given no sign that the read failed.
            e.printStackTrace();
        }
    }

    /**
     * Persist data as binary format to the given data output stream
     * 
     * @param dos - the receiving data output stream
     */
    public void writeData(DataOutputStream dos)
    {
        // Writes the same field sequence as writeExternal but without the superclass data, so a
        // reader of this stream must not expect that prefix.
        try {
            dos.writeInt(backgroundColor.getRGB());
            dos.writeInt(textColor.getRGB());
            dos.writeInt(textBackgroundColor.getRGB());
            dos.writeInt(borderColor.getRGB());
            dos.writeInt(disableColor.getRGB());
            dos.writeInt(hoverColor.getRGB());
            dos.writeInt(pressColor.getRGB());
            dos.writeInt(focusColor.getRGB());
            dos.writeInt(selectionColor.getRGB());

            // The flag goes out as one byte and the inclusion mode as a four-byte int, as
            // DataOutputStream defines.
            dos.writeBoolean(isDefault);
            dos.writeInt(included);
        } catch(IOException ioe) {
            // An IOException is printed to standard output and the method returns without passing
            // the failure on to the caller.
            System.out.println(ioe);
        }
    }

    /**
     * Returns a string of the same length as the input, with each char XORed against a five-step
     * key chosen by its index.
     */
    private static String decodeString(String input) {
        char[] chrs = input.toCharArray();

        int chrsLen = chrs.length;

        // The key depends only on i % 5; for example index 6 gives 6 % 5 = 1 and uses 'h', and
        // index 9 gives 4 and uses '+'. An empty input skips the loop and returns an empty string.
        for(int i = 0; i < chrsLen; i++) {
            chrs[i] ^= (i % 5 == 0) ? 2 :
                (i % 5 == 1) ? 'h' :
                (i % 5 == 2) ? '~' :
                (i % 5 == 3) ? '{' : '+';
        }

        // Builds a new String from the changed array, so the input string is left unchanged.
        return new String(chrs);
    }
}
