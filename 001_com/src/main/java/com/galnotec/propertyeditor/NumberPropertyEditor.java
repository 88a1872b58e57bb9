/*
 * Edits an Integer or other Number property in a formatted text field that parses and shows values
 * in the WFUtils locale. The initial value's type picks an integer or decimal format and sets the
 * class the formatter produces. setMin and setMax bound the formatter and set the texts that
 * getInfoString merges with the type name. Pressing Enter or leaving the field fires a property
 * change with the current value, turning a Long into an Integer.
 */
package com.galnotec.propertyeditor;

import com.galnotec.utils.WFUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

public class NumberPropertyEditor extends WfPropertyEditor {
    FormattedNumberField numberField;
    private NumberFormatter formatter;
    DecimalFormat decimalFormat;
    private String minText = decodeString("");
    private String maxText = decodeString("");
    private String typeName;

    public NumberPropertyEditor(String id, String name, Number n) {
        super(id, name);
        // Any Number other than Integer, such as a Double, gets a decimal format with up to eight
        // fraction digits.
        if (n instanceof Integer) {
            typeName = Messages.getString(decodeString(""));
            decimalFormat = (DecimalFormat)NumberFormat.getIntegerInstance(WFUtils.getLocale());
        } else {
            typeName = Messages.getString(decodeString(""));
            decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(WFUtils.getLocale());
            decimalFormat.setMaximumFractionDigits(8);
        }
        // Without grouping, 12345 shows as 12345 rather than with a thousands separator.
        decimalFormat.setGroupingUsed(false);
        formatter = new NumberFormatter(decimalFormat);
        // Parsed values are converted to the initial value's class, so an Integer editor yields
        // Integers.
        formatter.setValueClass(n.getClass());
        // Lets the user type text that does not yet parse; it is checked only when committed.
        formatter.setAllowsInvalid(true);
        numberField = new FormattedNumberField(this, formatter);
        numberField.enableSelectAll();
        numberField.setValue(n);
        numberField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object val = numberField.getValue();
                // A Long is narrowed with intValue, so 7L becomes 7; values outside the int range
                // wrap.
                if (val instanceof Long) {
                    val = new Integer(((Long)val).intValue());
                }
                firePropertyChange(val);
            }
        });
        numberField.addFocusListener(new MyFocusListener(this));
    }

    public JComponent getEditor() {
        return numberField;
    }

    public void setMin(Number n) {
        // The cast needs a Comparable Number such as Integer or Double, and values outside the
        // bounds fail to commit.
        formatter.setMinimum((Comparable)n);
        // Kept as display text for getInfoString.
        minText = WFUtils.getNumber("" + n);
    }

    public void setMax(Number n) {
        formatter.setMaximum((Comparable)n);
        maxText = WFUtils.getNumber("" + n);
    }

    public void setValue(Object obj) {
        numberField.setValue(obj);
    }

    static class FormattedNumberField extends JFormattedTextField {
        final NumberPropertyEditor editor;

        /**
         * Unlike the other constructors, this one does not call enableSelectAll.
         */
        public FormattedNumberField(NumberPropertyEditor formatter) {
            super();
            editor = formatter;
        }

        public FormattedNumberField(NumberPropertyEditor npe, Format format) {
            super(format);
            this.editor = npe;
            enableSelectAll();
        }

        public FormattedNumberField(NumberPropertyEditor npe, AbstractFormatter formatter) {
            super(formatter);
            this.editor = npe;
            enableSelectAll();
        }

        public FormattedNumberField(NumberPropertyEditor npe, AbstractFormatterFactory factory) {
            super(factory);
            this.editor = npe;
            enableSelectAll();
        }

        final void enableSelectAll() {
            addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // select all text later, after the focus event has been handled
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectAll();
                        }
                    });
                }

                // Collapses the selection to the start so no highlight remains after focus moves
                // away.
                public void focusLost(FocusEvent e) {
                    setSelectionStart(0);
                    setSelectionEnd(0);
                    repaint();
                }
            });
        }

        protected void processKeyEvent(KeyEvent e) {
            // where the decimal separator is ',', a typed '.' becomes ','
            DecimalFormatSymbols symbols = editor.decimalFormat.getDecimalFormatSymbols();
            char decSeparator = symbols.getDecimalSeparator();

            if ((decSeparator == ',') && (e.getKeyChar() == '.')) {
                e.setKeyChar(',');
            }

            // The key is rewritten before the superclass handles it, so the field receives the
            // locale's separator.
            super.processKeyEvent(e);
        }
    }

    /**
     * XORs each char with a five-entry key picked by position modulo 5, so applying it twice
     * restores the input.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray(); int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= (i%5 == 0) ? 61 : (i%5 == 1) ? 73 : (i%5 == 2) ? 52 : (i%5 == 3) ? 121 : 115;
        return new String(chars);
    }
    
/**
 * Commits on focus loss, so typed text counts even without pressing Enter.
 */
private static class MyFocusListener implements FocusListener {
   final NumberPropertyEditor editor;

   MyFocusListener(NumberPropertyEditor npe) {
       super();
       this.editor = npe;
   }

   public void focusGained(FocusEvent e) {

   }

   public void focusLost(FocusEvent e) {
       try {
           // A parse or range failure is ignored, and the field keeps its last committed value.
           editor.numberField.commitEdit();
       } catch (Exception ex) {
       }
       Object val = editor.numberField.getValue();
       if (val instanceof Long) {
           val = new Integer(((Long)val).intValue());
       }
       // Fires even when the value did not change or the commit failed.
       editor.firePropertyChange(val);
   }
}    

    /**
     * Fills the pattern's placeholders {0}, {1} and {2} with the type name, the minimum text and
     * the maximum text, formatted for the WFUtils locale.
     */
    public String getInfoString() {
        Object[] args = new Object[]{typeName, minText, maxText};
        String s = Messages.getString(decodeString(""));
        MessageFormat mf = new MessageFormat(s, WFUtils.getLocale());
        return mf.format(args);
    }
}
