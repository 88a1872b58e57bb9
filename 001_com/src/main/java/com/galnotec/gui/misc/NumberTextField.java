/*
 * A formatted field holding either an Integer or a floating value, chosen once from the
 * constructor's initial value. An Integer selects an integer format; anything else selects a
 * number format with up to 8 fraction digits. Both formats use the WFUtils locale with grouping
 * off. Any text may be typed and is kept on focus loss. check reports invalid text, and getInteger
 * and getDouble commit the edit before reading. Options let Tab move focus while firing an action,
 * and select all text on focus.
 */
package com.galnotec.gui.misc;

import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.NumberFormatter;

public class NumberTextField extends JFormattedTextField {
  private static final int FORWARD_TRAVERSAL = 0;
  private static final int BACKWARD_TRAVERSAL = 1;
  /**
   * This mode picks the wrapper types for setValue, setMin and setMax, so they match the
   * formatter's value class.
   */
  private int integerMode; // 0-non int 1-int
  private FocusAdapter selectAllListener;
  private boolean tabTraversal = false;
  private NumberFormatter formatter;
  private DecimalFormat decimalFormat;

  public NumberTextField(Number value) {
    this(value, 0);
  }

  public NumberTextField(Number value, int columns) {
    this(value, columns, false, true);
  }

  private static NumberFormatter createFormatter(Number value) {
    Object field = null;
    DecimalFormat format = null;
    if (value instanceof Integer) {
      format = (DecimalFormat) NumberFormat.getIntegerInstance(WFUtils.getLocale());
    } else {
      format = (DecimalFormat) NumberFormat.getNumberInstance(WFUtils.getLocale());
      format.setMaximumFractionDigits(8);
    }
    format.setGroupingUsed(false);
    NumberFormatter formatter = new NumberFormatter(format);
    // Parsed values take the initial value's class. Allowing invalid text defers validation to
    // isEditValid and check.
    formatter.setValueClass(value.getClass());
    formatter.setAllowsInvalid(true);
    return formatter;
  }

  public NumberTextField(Number value, int columns, boolean tabTraversal, boolean selectAll) {
    super(createFormatter(value));
    this.setColumns(columns);
    formatter = (NumberFormatter) getFormatter();
    decimalFormat = (DecimalFormat) formatter.getFormat();
    if (value instanceof Integer) {
      integerMode = 1;
    } else {
      integerMode = 0;
    }
    // The default bounds cover the whole type, so until setMin or setMax narrows them, only
    // unparsable text fails check.
    if (integerMode == 1) {
      this.setMin(Integer.MIN_VALUE);
      this.setMax(Integer.MAX_VALUE);
    } else {
      this.setMin(-Double.MAX_VALUE);
      this.setMax(Double.MAX_VALUE);
    }
    // PERSIST keeps invalid text after focus leaves instead of reverting it, so check can still
    // report it.
    setFocusLostBehavior(PERSIST);
    setValue(value);
    setSelectAll(selectAll);
    this.tabTraversal = tabTraversal;
    // With the traversal keys cleared, Tab reaches processKeyBinding instead of being taken by the
    // focus manager.
    if (tabTraversal) {
      setFocusTraversalKeys(FORWARD_TRAVERSAL, Collections.EMPTY_SET);
      setFocusTraversalKeys(BACKWARD_TRAVERSAL, Collections.EMPTY_SET);
    }
  }

  public String getEnglishNumberString() {
    try {
      commitEdit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If the commit fails, the trace is printed and the last committed value is used. Commas
    // become periods.
    return getValue().toString().replace(',', '.');
  }

  public void setEnglishNumberString(String s) {
    char decSep = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
    // Both separators become the locale's own, so in a comma locale "1.5" is shown as "1,5".
    s = s.replace(',', decSep);
    s = s.replace('.', decSep);
    setText(s);
  }


  public boolean check() {
    // Hidden fields check silently, so no dialog pops up for a field the user cannot see.
    return check(!isVisible());
  }

  public boolean check(boolean silent) {
    // Only invalid, non-silent input beeps, shows the min and max in an error dialog, and takes
    // focus back. A silent invalid check simply returns false.
    if (!isEditValid() && !silent) {
      Toolkit.getDefaultToolkit().beep();
      Object[] args = new Object[]{formatter.getMinimum().toString(), formatter.getMaximum().toString()};
      String s;
      if (integerMode == 1) {
        s = Messages.getString(decode(""));
      } else {
        s = Messages.getString(decode(""));
      }

      JOptionPane.showMessageDialog(this, WFUtils.format(s, args), WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
      requestFocus();
      return false;
    }
    return isEditValid();
  }

  public void setSelectAll(boolean selectAll) {
    if (selectAll) {
      // The null check stops a second listener from being added.
      if (selectAllListener == null) {
        selectAllListener = new NumberFieldFocusAdapter(this);
        addFocusListener(selectAllListener);
      }
    } else {
      if (selectAllListener != null) {
        removeFocusListener(selectAllListener);
        selectAllListener = null;
      }
    }
  }

  public int getInteger() {
    try {
      commitEdit();
      // The cast from a Double truncates toward zero, so 2.9 gives 2. On any failure the trace is
      // printed and 0 is returned.
      if (getValue() instanceof Integer) return (Integer) getValue();
      else if (getValue() instanceof Long) return (int) ((Long) getValue()).longValue();
      else return (int) ((Double) getValue()).doubleValue();
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  public double getDouble() {
    try {
      commitEdit();
      // Integer and Long values widen to double. On failure the trace is printed and 0 is
      // returned.
      if (getValue() instanceof Integer) return (Integer) getValue();
      else if (getValue() instanceof Long) return ((Long) getValue()).longValue();
      else return (Double) getValue();
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    // In locales that use a comma as the decimal separator, a typed period is entered as a comma.
    if (decimalFormat.getDecimalFormatSymbols().getDecimalSeparator() == ',') {
      if (e.getKeyChar() == '.') {
        e.setKeyChar(',');
      }
    }
    super.processKeyEvent(e);
  }

  @Override
  public boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                   int condition, boolean pressed) {
    if (tabTraversal) {
      // Tab and Shift+Tab move focus and also fire an action so listeners can react. Returning
      // true consumes the key.
      if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
        this.fireActionPerformed();
        return true;
      } else if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
        this.fireActionPerformed();
        return true;
      }
    }
    return super.processKeyBinding(ks, e, condition, pressed);
  }

  public void setValue(double value) {
    // In integer mode the value is truncated, so 2.7 stores 2.
    if (integerMode == 1) setValue(new Integer((int) value));
    else setValue(new Double(value));
  }

  public void setValue(int value) {
    if (integerMode == 1) setValue(new Integer(value));
    else setValue(new Double(value));
  }

  public void setMin(double min) {
    // Bounds are stored in the formatter's value class; in integer mode the minimum is cast to int
    // first.
    if (integerMode == 1) formatter.setMinimum(new Integer((int) min));
    else formatter.setMinimum(new Double(min));
  }

  public void setMax(double max) {
    if (integerMode == 1) formatter.setMaximum(new Integer((int) max));
    else formatter.setMaximum(new Double(max));
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    // Each char is XORed with a key chosen by index mod 5, so the routine is its own inverse.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 71;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 78;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }

}
