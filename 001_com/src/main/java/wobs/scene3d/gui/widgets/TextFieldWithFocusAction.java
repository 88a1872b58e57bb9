/*
 * A text field that reports a commit to one ActionListener when it loses focus or Enter is
 * pressed, asking shouldCommit each time first.
 */
package wobs.scene3d.gui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class TextFieldWithFocusAction extends JTextField implements FocusListener, KeyListener {
    private static final long serialVersionUID = 5084227334081454605L;

    private ActionListener listener;

    public TextFieldWithFocusAction(String value, int columns, ActionListener listener) {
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
        // The source is this field, since it listens to its own focus and key events.
        if (((TextFieldWithFocusAction)e.getSource()).shouldCommit())
          listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        if (((TextFieldWithFocusAction)e.getSource()).shouldCommit())
          listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        // Consumed even when nothing is committed, so Enter goes no further than this field's own
        // listeners.
        e.consume();
      }
    }
    
    /**
     * Always true here; a subclass can override it to hold back the listener, for example while
     * its text is not acceptable.
     */
    public boolean shouldCommit() {
      return true;
    }

    @Override
    public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        // The release of Enter is consumed as well, matching the consumed press.
        e.consume();
      }
    }
}
