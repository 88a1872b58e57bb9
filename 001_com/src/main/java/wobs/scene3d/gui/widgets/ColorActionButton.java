/*
 * Wraps a library color button so that every color change, whether made in code or through the
 * button, is reported to one ActionListener, and lets callers read and write the color as a 24-bit
 * RGB int.
 */
package wobs.scene3d.gui.widgets;

import com.galnotec.gui.misc.ColorButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ColorActionButton extends ColorButton {
    private static final long serialVersionUID = -8854848883367042636L;
    private final ActionListener listener;

    public ColorActionButton(ActionListener listener, Color color) {
        super(color, false);
        this.listener = listener;
        this.setPreferredSize(new Dimension(32, 18));
    }

    public ColorActionButton(ActionListener listener, int colorRgb) {
        this(listener, new Color(colorRgb));
    }

    public void setColorRgb(int colorRgb) {
        // new Color(int) ignores the top byte, so the color built here is always opaque.
        this.setColor(new Color(colorRgb));
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // Runs after super.setColor has stored the new color, so the listener can read it back. It
        // runs on every call, including calls from code.
        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    public int getColorRgb() {
        // Drops the alpha byte, so an opaque red whose getRGB is 0xFFFF0000 comes back as
        // 0xFF0000.
        return this.getColor().getRGB() & 0xFFFFFF;
    }
}
