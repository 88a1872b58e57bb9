/*
 * Keeps a JSlider and a JSpinner with the same integer range in step, and forwards value changes
 * to one ActionListener. Each forwarded ActionEvent has this panel as its source and carries the
 * slider value in its modifiers field. The slider holds the value, and getValue and setValue both
 * go through it. Mouse listeners on the slider and on the spinner's two arrow components set
 * dragging flags. Unless live mode is on, those flags hold back reports of intermediate values
 * while a mouse button is down, and mouseReleased reports the value at the end.
 */
package com.galnotec.maps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider coupled with a number spinner; reports value changes to an action listener.
 */
public class SliderSpinner extends JPanel implements ChangeListener, MouseListener, MouseMotionListener {
	private static final long serialVersionUID = -3777060598912621068L;
	private String label;
	private JSlider slider;
	/**
	 * True between a mouse press and release on the slider; while it is true, slider changes
	 * update the spinner but are not reported.
	 */
	public boolean sliderDragging = false;
	/**
	 * True while a spinner arrow is held; outside live mode, spinner changes are not copied to the
	 * slider until release.
	 */
	public boolean spinnerDragging = false;
	private final ActionListener listener;
	/**
	 * Only the six-argument constructor can set this; when true, slider drags report on every
	 * motion event and spinner changes reach the slider at once.
	 */
	private boolean live = false;
	private JSpinner spinner;

	public SliderSpinner(String label, int min, int max, int value, boolean live, ActionListener listener) {
		this(label, min, max, value, listener);
		this.live = live;
	}

	public SliderSpinner(String label, int min, int max, int value, ActionListener listener) {
		super(new GridBagLayout());
		this.setBorder(BorderFactory.createEmptyBorder());
		this.label = label;
		this.listener = listener;
		this.slider = new JSlider(min, max, value);

		// The spinner gets the slider's range with step 1 and the same start value. Both the
		// JSlider and the SpinnerNumberModel reject a start value outside min to max.
		Integer cur = new Integer(value);
		Integer min2 = new Integer(min);
		Integer max2 = new Integer(max);
		Integer step = new Integer(1);
		SpinnerNumberModel model = new SpinnerNumberModel(cur, min2, max2, step);
		this.spinner = new JSpinner(model);

		// Spinner children 0 and 1 are treated as the arrow buttons and child 2 as the number
		// editor, whose text field is set three columns wide.
		JSpinner.NumberEditor editor = (JSpinner.NumberEditor) spinner.getComponent(2);
		JTextField field = editor.getTextField();
		field.setColumns(3);
		spinner.addChangeListener(this);
		spinner.getComponent(0).addMouseListener(this);
		spinner.getComponent(1).addMouseListener(this);

		slider.addChangeListener(this);
		slider.addMouseListener(this);
		slider.addMouseMotionListener(this);

		// The slider gets weight 10000 and fills horizontally, while the spinner keeps its
		// preferred width.
		add(slider, GridBagCell.createConstraints(0, 0, 1, 1, 10000d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
		add(spinner, GridBagCell.createConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
	}

	public void mousePressed(MouseEvent e) {
		System.out.println(1);
		// A press on the slider suppresses stateChanged reports, so a click that jumps the slider
		// is reported only once, on release.
		if (e.getSource() == this.slider)
			this.sliderDragging = true;
		else if (e.getSource() == this.spinner.getComponent(0) || e.getSource() == this.spinner.getComponent(1))
			this.spinnerDragging = true;
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == this.slider) {
			this.sliderDragging = false;
		} else if (e.getSource() == this.spinner.getComponent(0) || e.getSource() == this.spinner.getComponent(1)) {
			this.spinnerDragging = false;
			// Example outside live mode: holding the up arrow from 5 to 8 leaves the slider at 5;
			// on release the slider is set to 8, stateChanged reports 8, and the line below
			// reports 8 again.
			if (!this.live) {
				int value = ((Integer) this.spinner.getValue()).intValue();
				this.slider.setValue(value);
			}
		}
		// Every release on a watched component reports the current slider value, even when it did
		// not change.
		this.listener.actionPerformed(new ActionEvent(this, 0, null, this.slider.getValue()));
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Only the slider has this motion listener, so live mode reports slider drags and never
	 * spinner presses.
	 */
	public void mouseDragged(MouseEvent e) {
		if (this.live)
			this.listener.actionPerformed(new ActionEvent(this, 0, null, this.slider.getValue()));
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void setValue(int value) {
		// The slider's change event goes through stateChanged, which reports the value and syncs
		// the spinner; setting the value it already has fires nothing.
		this.slider.setValue(value);
	}

	public int getValue() {
		return this.slider.getValue();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the panel alone would leave the children usable, so the slider and spinner are
		// switched too.
		slider.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == this.slider) {
			if (!this.sliderDragging)
				this.listener.actionPerformed(new ActionEvent(this, 0, null, this.slider.getValue()));
			this.spinner.getModel().setValue(new Integer(this.slider.getValue()));
		} else if (e.getSource() == this.spinner) {
			int value = ((Integer) this.spinner.getValue()).intValue();
			// Outside live mode, while an arrow is held, the spinner moves alone and the slider
			// catches up in mouseReleased.
			if (this.live || !this.spinnerDragging) {
				this.slider.setValue(value);
			}
		}
	}
}
