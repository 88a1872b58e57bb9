/*
 * A panel that shows a JSlider with labels for its minimum, maximum and current value, and the
 * current value can carry a prefix. It reports value changes to one ActionListener and carries the
 * value in the event's int modifiers field. While the mouse is held on the slider, change events
 * only update the value label; the listener hears on release, and also on every drag move when
 * continuous is set. Changes from the keyboard or setValue reach the listener at once.
 */
package wobs.scene3d.gui.widgets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wobs.scene3d.GBC;

public class Slider extends JPanel implements ChangeListener, MouseListener, MouseMotionListener {
    private static final long serialVersionUID = -3777060598912621068L;

    private String prefix;
    private JSlider slider;
    private JLabel valueLabel;
    private JLabel minLabel;
    private JLabel maxLabel;
    /**
     * Set on mouse press and cleared on release. It is public, so other code can read it or set it
     * to hold back stateChanged's notifications.
     */
    public boolean dragging = false;
    private final ActionListener listener;

    /**
     * When true, each mouse drag also notifies the listener instead of waiting for the release.
     */
    private boolean continuous = false;

    public Slider(String prefix, int min, int max, int value, boolean continuous, ActionListener listener) {
        this(prefix, min, max, value, listener);
        // Set after the chained constructor returns; no events fire during construction, so this
        // is in place before the first one.
        this.continuous = continuous;
    }

    public Slider(String prefix, int min, int max, int value, ActionListener listener) {
        super(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder());
        this.prefix = prefix;
        this.listener = listener;

        // Throws IllegalArgumentException unless min <= value <= max.
        slider = new JSlider(min, max, value);

        // A null prefix throws here; an empty prefix gives the bare number.
        valueLabel = new JLabel((prefix.length() > 0 ? prefix + decodeString("") : "")
                + slider.getValue());
        JLabel minMaxLabel = new JLabel((prefix.length() > 0 ? prefix + decodeString("") : "")
                + max);
        Dimension maxPref = minMaxLabel.getPreferredSize();
        minMaxLabel = new JLabel((prefix.length() > 0 ? prefix + decodeString("") : "")
                + min);
        Dimension minPref = minMaxLabel.getPreferredSize();
        // Gives the value label the wider of the max and min texts, so it keeps one width as the
        // value moves. With min -100 and max 5, the -100 text wins.
        if (maxPref.getWidth() > minPref.getWidth())
            valueLabel.setPreferredSize(maxPref);
        else
            valueLabel.setPreferredSize(minPref);
        // The listeners are added only after the value label exists, because stateChanged writes
        // to it.
        slider.addChangeListener(this);
        slider.addMouseListener(this);
        slider.addMouseMotionListener(this);
        minLabel = new JLabel("" + min);
        maxLabel = new JLabel("" + max);

        this.add(minLabel, GBC.create(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, 0, 0, 0, 0));
        this.add(valueLabel, GBC.create(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, 10, 10, 0, 0));
        this.add(maxLabel, GBC.create(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, 0, 0, 0, 0));
        this.add(slider, GBC.create(0, 1, 4, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
    }

    @Override
    public void mousePressed(MouseEvent arg0) {
        dragging = true;
    }

    @Override
    public void mouseReleased(MouseEvent arg0) {
        dragging = false;
        // Fires on every release, even when the press did not change the value. The value goes in
        // as the int modifiers argument of ActionEvent, with id 0.
        listener.actionPerformed(new ActionEvent(this, 0, null, slider.getValue()));
    }

    @Override
    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Fires on every drag move, so the listener can receive the same value several times in a
        // row.
        if (continuous)
            listener.actionPerformed(new ActionEvent(this, 0, null, slider.getValue()));
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    public void setValue(int v) {
        // Triggers stateChanged only when the value actually changes, and then notifies the
        // listener unless a drag is in progress. Out-of-range values are clamped to the slider's
        // bounds.
        slider.setValue(v);
    }

    public int getValue() {
        return slider.getValue();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on to the labels and the slider, which the panel's own setEnabled does
        // not reach.
        super.setEnabled(enabled);
        minLabel.setEnabled(enabled);
        maxLabel.setEnabled(enabled);
        valueLabel.setEnabled(enabled);
        slider.setEnabled(enabled);
    }

    @SuppressWarnings("unused")
    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();
        
        // Always refreshes the label, but holds back the listener during a mouse drag, so the
        // value is reported once on release.
        valueLabel.setText((prefix.length() > 0 ? prefix + decodeString("") : "") + slider.getValue());
        if (!dragging)
            listener.actionPerformed(new ActionEvent(this, 0, null, slider.getValue()));
    }
    
    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(String string) 
    {
        final char[] charArray = string.toCharArray();
        int countbase=0;
        for (int x = charArray.length; --x>= 0;)
        {
            int position=countbase + x;
            int moduloter=(x % 5);
            int secretvalue;
            switch(moduloter)
            {
                case 3:
                    secretvalue=17;
                    break;
                case 2:
                    secretvalue=62;
                    break;
                case 1:
                    secretvalue=65;
                    break;
                case 0:
                    secretvalue=3;
                    break;
                default:
                    secretvalue=42;
                    break;
            }
            int temp;
            temp = (int) charArray[position];
            temp = temp ^ secretvalue;
            charArray[position]=(char) temp;
        }
        
        return new String(charArray);
    }
}
