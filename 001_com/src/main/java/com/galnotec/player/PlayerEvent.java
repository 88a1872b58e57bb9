package com.galnotec.player;

import java.awt.AWTEvent;

/**
 * An event that the core dispatches to the wobs that enabled player events:
 * 2000 frame, 2001 key (arg KeyEvent), 2002 message (arg String[]{name, value}), 2003 presentation started.
 */
public class PlayerEvent extends AWTEvent {
	private Object arg;

	public PlayerEvent(int id, Object arg) {
		super(arg == null ? new Object() : arg, id);
		this.arg = arg;
	}

	/** Returns the argument of the event. */
	public Object getArg() { return arg; }
}
