/*
 * Collects AWT mouse and key events in queues and, at each update call, condenses them into the
 * fields inherited from java.awt.Event: x, y, id, key, modifiers and clickCount. postMouse and
 * postKey only enqueue. update then takes at most one mouse press or release and at most one newly
 * pressed key, and leaves later events queued for the next update. Callers read the result through
 * the is, has and get methods, or compare packed state integers with the match methods.
 */
package wobs.scene3d.player;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class EventState extends Event
{
	/**
	 * The queues hold events until update drains them; pressedKeys holds the codes of keys still
	 * down, in press order, as Integer objects.
	 */
	private final ArrayWrapper$Obj mouseQueue = new ArrayWrapper$Obj(1);
    private final ArrayWrapper$Obj keyQueue = new ArrayWrapper$Obj(1);
    private final ArrayWrapper$Obj pressedKeys = new ArrayWrapper$Obj(1);
    /**
     * Position at the start of the current update, or at a press; getDeltaX and getDeltaY measure
     * from it.
     */
    private int pressX, pressY;


    /**
     * No target or argument; clickCount starts at 1, the value that isMultiClick treats as false.
     */
    public EventState() { super(null, -1, null); clickCount = 1; }

    
    /**
     * Forgets keyboard state only; queued mouse events stay.
     */
    public void reset() { keyQueue.clear(); pressedKeys.clear(); key = 0; modifiers = 0; }
    
    
    public void postMouse(MouseEvent event) {
    	
        // Stores a copy built from the event's fields rather than the event itself.
        mouseQueue.addElement(new MouseEvent(event.getComponent(), event.getID(), event.getWhen(),
        	event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger()));
    }
	
    
    public void postKey(KeyEvent event) { keyQueue.addElement(event); }

    
    public void update() {

        // A release seen in the previous update ends its click code, and id -1 means nothing
        // happened unless a queued event sets it. Setting pressX and pressY to the old position
        // makes the deltas the motion during this update.
        if (id == MouseEvent.MOUSE_RELEASED) clickCount = 1;
        id = -1; pressX = x; pressY = y;
        processMouse(); processKeys();
    }

    
    // takes the next press or release (or the last queued event); clickCount is reused as a button code 0 to 3
    private void processMouse() {
    	
    	mainLoop:
        	while (mouseQueue.getSize() != 0) {
	            // Moves and drags are dropped unless they are the last queued event, so no press
	            // or release is skipped; a last move only updates the position.
	            MouseEvent event = (MouseEvent)mouseQueue.getValue(0);
	            mouseQueue.deleteAt(0);
	            if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED
	            	|| mouseQueue.getSize() == 0) {
		            x = event.getX();
		            y = event.getY();
		            id = event.getID();
		            // The button-code mapping depends on a system property test; both branches
		            // store the press position on MOUSE_PRESSED, so a drag's delta is measured
		            // from the press.
		            if (System.getProperty(decodeString("")).toLowerCase().indexOf(decodeString(""))
		            	!= -1) {
			            if ((event.getModifiers() & MouseEvent.SHIFT_MASK) > 0) clickCount = 3;
			            else if ((event.getModifiers() & (MouseEvent.CTRL_MASK
			            	+ MouseEvent.META_MASK)) > 0) clickCount = 2;
			            else if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) clickCount = 0;
			            else clickCount = 1;
						if (event.getID() == MouseEvent.MOUSE_PRESSED) { pressX = x; pressY = y; }
						break mainLoop;
		            } else {
			            // 20 is BUTTON1_MASK (16) plus BUTTON3_MASK (4), so both buttons together
			            // give code 3.
			            if ((event.getModifiers() & 20) == 20) clickCount = 3;
			            else if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) clickCount = 0;
			            else if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) clickCount = 2;
			            else clickCount = 1;
						if (event.getID() == MouseEvent.MOUSE_PRESSED) { pressX = x; pressY = y; }
						break mainLoop;
		            }
            	}
	        }
    }

    // stops after the first newly pressed key
    private void processKeys() {

        keyLoop:
        	while (keyQueue.getSize() != 0) {
	            KeyEvent event = (KeyEvent)keyQueue.getValue(0);
	            keyQueue.deleteAt(0);
	            // Typed events and key code 65535 are ignored.
	            if (event.getKeyCode() != 65535 && event.getID() != KeyEvent.KEY_TYPED) {
	            	// Under the same property test as processMouse, Control, Shift and 157 (the
	            	// value of KeyEvent.VK_META) are skipped entirely.
	            	if (System.getProperty(decodeString("")).toLowerCase().indexOf(decodeString(""))
	                	!= -1)
	            		if (event.getKeyCode() == KeyEvent.VK_CONTROL
	            			|| event.getKeyCode() == KeyEvent.VK_SHIFT
	            			|| event.getKeyCode() == 157) {
	            			continue;
	            		}
		            // Only a press of a key other than the current one counts as a change, so
		            // auto-repeated presses of the held key neither add it again nor end the loop.
		            boolean changed = event.getID() == KeyEvent.KEY_PRESSED
		            	&& event.getKeyCode() != key;        
		            if (event.getID() == KeyEvent.KEY_PRESSED) {
		            	key = event.getKeyCode();
		            	modifiers = event.getModifiers();
		                if (changed) pressedKeys.addElement(new Integer(event.getKeyCode()));
		            } else if (event.getID() == KeyEvent.KEY_RELEASED) {
						pressedKeys.remove(new Integer(event.getKeyCode()));
		                // Releasing the current key falls back to the most recent key still held:
		                // press A, press B, release B leaves key A.
		                if (event.getKeyCode() == key)
		                    key = pressedKeys.getSize() > 0 ? ((Integer)pressedKeys.getValue(pressedKeys
		                    	.getSize() - 1)).intValue() : 0;
						modifiers = event.getModifiers();
		            }
		            if (changed) break keyLoop;
	            }
	        }
    }

    
    public boolean isMultiClick() { return clickCount != 1; }
    
    
    public boolean isPressed() { return id == MouseEvent.MOUSE_PRESSED; }

    
    public boolean isReleased() { return id == MouseEvent.MOUSE_RELEASED; }
    
    
    /**
     * True when clickCount is 0, the code set when BUTTON1_MASK is present.
     */
    public boolean isRightClick() { return clickCount == 0; }
    
    
    public boolean hasMoved() { return getDeltaX() != 0 || getDeltaY() != 0; }

    
    public int getDeltaX() { return x - pressX; }

    
    public int getDeltaY() { return y - pressY; }

    
    /**
     * The click code sits in bits 30 and 31, the key from bit 4 up and the low four modifier bits
     * below it. Example: key 65 with modifiers 1 gives 65<<4 | 1 = 1041; with click code 2 bit 31
     * is also set.
     */
    private int combinedState() { return clickState() | keyState(); }
    
    
    private int clickState() { return clickCount << 30; }
    
    
    private int keyState() { return (key << 4) | (modifiers & 15); }
    

    public boolean hasPending() { return mouseQueue.getSize() != 0 || keyQueue.getSize() != 0; }

    
    public boolean matchesState(int aCombinedState) { return combinedState() == aCombinedState; }
    
    
    /**
     * The argument is compared unshifted, so it must already be the click code shifted left by 30.
     */
    public boolean matchesClick(int aClickCount) { return clickState() == aClickCount; }
    
    
    /**
     * Clears the argument's top two bits, so a combined state can be passed and only its key part
     * is compared.
     */
    public boolean matchesKey(int aKey) { return keyState() == ((aKey << 2) >>> 2); }


    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(String s) { 
        // Each character is XORed with key i mod 5; running the routine again restores the input.
        final char aKeys[] = new char[] { 'N', '/', '1', 'q', '\u0013' }; 
        char aChars[] = s.toCharArray(); 
        for (int i = 0, n = aChars.length; i < n; i++) { 
            char cKey = aKeys[i % aKeys.length]; 
            aChars[i] = (char) (aChars[i] ^ cKey); 
        } 
        return new String(aChars); 
    }
}
