/*
 * Holds the integer codes the player shares: outport numbers for mouse and focus events, inport
 * numbers for commands such as activation, placement, opacity, stacking and focus, and small codes
 * for layers, event kinds, editions, fix points and anchors.
 */
package com.galnotec.player;

public class PlayerConstants
{
	// outport numbers
	public static final int OUTPORT_MOUSE_MOVED = 29101;
	/**
	 * Mouse outports run from 29101 to 29107 with the wheel at 29120, focus outports run from
	 * 29121 to 29124, and no inport reuses any of these values.
	 */
	public static final int OUTPORT_MOUSE_DRAGGED = 29102;
	public static final int OUTPORT_MOUSE_ENTERED = 29103;
	public static final int OUTPORT_MOUSE_EXITED = 29104;
	public static final int OUTPORT_MOUSE_PRESSED = 29105;
	public static final int OUTPORT_MOUSE_RELEASED = 29106;
	public static final int OUTPORT_MOUSE_CLICKED = 29107;
	public static final int OUTPORT_MOUSE_WHEEL = 29120;
	public static final int OUTPORT_FOCUS_NEXT_REQUEST = 29121;
	public static final int OUTPORT_FOCUS_PREVIOUS_REQUEST = 29122;
	public static final int OUTPORT_FOCUS_GAINED = 29123;
	public static final int OUTPORT_FOCUS_LOST = 29124;

	protected static final int MAX_CACHED_LAYERS = 10;

	// inport numbers
	public static final int INPORT_STAMP_BACKGROUND = 30001;
	/**
	 * Inports fall into two ranges, 30001 to 30003 and 29004 to 29018.
	 */
	public static final int INPORT_ACTIVATE = 30002;
	public static final int INPORT_DEACTIVATE = 30003;
	public static final int INPORT_SET_LOCATION = 29004;
	public static final int INPORT_SET_OPACITY = 29013;
	public static final int INPORT_SET_DIMENSION = 29006;
	public static final int INPORT_BRING_TO_FRONT = 29014;
	public static final int INPORT_SEND_TO_BACK = 29015;
	public static final int INPORT_BRING_FORWARD = 29016;
	public static final int INPORT_SEND_BACKWARD = 29017;
	public static final int INPORT_REQUEST_FOCUS = 29018;

	public static final int LAYER_DEFAULT = 0;
	public static final int LAYER_POPUP = 1;
	public static final int LAYER_DRAG = 2;

	public static final int FRAME = 0;
	public static final int START = 1;
	public static final int STOP = 2;
	public static final int KEY = 3;

	/**
	 * Edition codes run from 0 to 3, and the free and standard editions share 0.
	 */
	public static final int _EDITION_FREE = 0;
	public static final int _EDITION_STANDARD = 0;
	public static final int _EDITION_PROFESSIONAL = 1;
	public static final int _EDITION_ENTERPRISE = 2;
	public static final int _EDITION_EDUCATIONAL = 3;

	/**
	 * Fix points and anchors use the same pair of values, 0 for center and 1 for top-left.
	 */
	public static final int FIXPOINT_CENTER = 0;
	public static final int FIXPOINT_TOPLEFT = 1;

	protected static final int ANCHOR_CENTER = 0;
	protected static final int ANCHOR_TOPLEFT = 1;
}
