/*
 * Presents another Swing action behind a wrapper that keeps its own listener list. Enabled state
 * and invocation go straight to the delegate. The delegate's property changes come back through
 * propertyChange and are re-fired to the wrapper's listeners. The constructor registers the
 * wrapper on the delegate and copies one value across, so the two stay linked for as long as the
 * delegate keeps that registration.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Wraps another action and forwards its enabled state, invocation and
 * property changes.
 */

class DelegatingAction extends AbstractAction implements PropertyChangeListener {

	private Action delegate;
	/**
	 * Created lazily by the first addPropertyChangeListener; while it is null, firePropertyChange
	 * drops every event.
	 */
	protected SwingPropertyChangeSupport changeSupport;
	final TextImageDialog editor;

	DelegatingAction(TextImageDialog editor, Action delegate) {
		this.editor = editor;
	    this.delegate = delegate;
	    // From here on the delegate holds a reference to this wrapper, and each of its property
	    // changes, including enabled, reaches propertyChange.
	    delegate.addPropertyChangeListener(this);
	    putValue(decode(""), delegate.getValue(decode("")));
	}

	public void setEnabled(boolean b) {
	    delegate.setEnabled(b);
	}

	public boolean isEnabled() {
	    return delegate.isEnabled();
	}

	public void actionPerformed(ActionEvent e) {
	    delegate.actionPerformed(e);
	}
	
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	    // Events are skipped when nobody has registered or when old and new values are equal; if
	    // either value is null the event always fires.
	    if (changeSupport == null || oldValue != null && newValue != null && 
	            oldValue.equals(newValue)) {
	        return;
	    }
	    changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	    if (changeSupport == null) {
	        changeSupport = new SwingPropertyChangeSupport(this);
	    }
	    changeSupport.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	    if (changeSupport == null) {
	        return;
	    }
	    changeSupport.removePropertyChangeListener(listener);
	}

	public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
	    if (changeSupport == null) {
	        return new PropertyChangeListener[0];
	    }
	    return changeSupport.getPropertyChangeListeners();
	}

	public void propertyChange(PropertyChangeEvent e) {
	    // For the key copied in the constructor, the new value comes from the wrapper's own table
	    // instead of the event; every other property passes through unchanged.
	    if (e.getPropertyName().equals(decode(""))) {
	        firePropertyChange(e.getPropertyName(), e.getOldValue(), getValue(decode("")));
	    } else {
	        firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
	    }
	}
	// XOR-decodes an obfuscated string literal
	private static String decode(String enc) {
		char[] ca = enc.toCharArray();
		int cal = ca.length;
		for( int i = 0; i < cal; i++) {
			int k = i%5;
			char c = ca[i];
			switch (k) {
			case 0: c ^= 0x41;break;
			case 1: c ^= 0x62;break;
			case 2: c ^= 0x4c;break;
			case 3: c ^= 0x55;break;
			default: c ^= 0x5d;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}

}
