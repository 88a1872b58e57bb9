/*
 * A numeric text field that reports a commit to one ActionListener when focus leaves it or Enter
 * is pressed, but only when the inherited check() accepts the text. The Double constructor
 * installs a locale formatter, while the Integer constructor keeps the inherited one. Values can
 * be read back as float, double or int.
 */
package wobs.scene3d.gui.widgets;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.text.NumberFormatter;

public class NumberFieldWithFocusAction extends NumberTextField implements FocusListener, KeyListener {
    private static final long serialVersionUID = -7242973294062157015L;

    private ActionListener listener;

    public NumberFieldWithFocusAction(Double value, int columns, ActionListener listener) {
        super(value, columns);
        this.listener = listener;        
        // Uses the locale's decimal format with at most two fraction digits and no grouping, so
        // 1234.567 is shown as 1234.57 in an English locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(WFUtils.getLocale());
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingUsed(false);
        NumberFormatter defaultFormatter = new NumberFormatter(decimalFormat);
        // Parsed values come back as Double, the class of the given value; a null value throws
        // here.
        defaultFormatter.setValueClass(value.getClass());
        // Lets text that does not parse stay in the field while the user types.
        defaultFormatter.setAllowsInvalid(true);
        this.setFormatter(defaultFormatter);
        // Caps the maximum size at the preferred size so layouts don't stretch the field.
        this.setMaximumSize(this.getPreferredSize());
        this.addFocusListener(this);
        this.addKeyListener(this);
    }

    public NumberFieldWithFocusAction(Integer value, int columns, ActionListener listener) {
        super(value, columns);
        this.listener = listener;
        this.setMaximumSize(this.getPreferredSize());
        this.addFocusListener(this);
        this.addKeyListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The source is this field, since it registers itself as its own focus and key listener.
        if (((NumberTextField)e.getSource()).check())
          listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        if (((NumberTextField)e.getSource()).check())
          listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        // Consumed whether or not the listener ran, so the Enter bindings of the field and its
        // ancestors don't also act on it.
        e.consume();
      }
    }

    @Override
    public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        e.consume();
      }
    }

    public float getFloat() {
        return (float) super.getDouble();
    }

    @Override
    public double getDouble() {
        // Rounds to float precision before widening back, so 0.1 is returned as
        // 0.10000000149011612.
        return (float) super.getDouble();
    }

    @Override
    public int getInteger() {
        return super.getInteger();
    }
}
