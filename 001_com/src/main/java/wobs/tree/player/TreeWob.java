package wobs.tree.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.numberarray.player.NumberArrayWob;

public class TreeWob extends Wob{

	/**
	* Current position in the menu tree
	**/
	NumberArrayWob state;

	/**
	* The root node of the menu tree
	**/
	Menu root;
	Menu current; 

	boolean running;
	
	private boolean pulsed;

	public TreeWob() {
		// initialise all internal class variables
		state = new NumberArrayWob();
		root = new Menu(-1, null); // the root node doesn't have a parent
		current = root; // initially the current menu is set to the root
		running = false; // the first value of the data stream sets whether the menu is running
		pulsed = true;
	}
	
	@Override
	public void init(){
		state.array = new double[1];
		state.array[0] = 1; // initially the state is set to the first item on the root menu
		_enableSysEv(1); // enable the system event handler
	}
	
	@Override
	public void _handleSysEv(Event ev) {
		if(ev.id == 1) { // system event 1
			if (running) { // if we're running
				send(state, 2); // send the state of the menu
				sendPulse(5); // and pulse outport 5
			}
		}
	}

	@Override
	public void readData(DataInputStream stream) {
		// recreate the menu tree on the build
		try {
			// this reads in the data stream and rebuilds the menu tree below 'root'
			Menu p = root; // 'p' for parent
			Menu c; // 'c' for child
			int i, depth = 0; // depth is increased for each child read and decreased for each -1; the loop ends when it drops below zero
			running = stream.readBoolean(); // read the first value ('true' = running, 'false' = not-running)
			do {
				i = stream.readInt(); // read in the info 
				if(i == -1) { // if we close a menu branch
					depth--; // we close a menu branch. the depth counter makes sure we don't quit the do loop too early
					p = p.parent; // then we set the parent to equal this new menu (which we've just returned to)
				} else {
					c = new Menu(i, p); // construct the new child node
					p.children.addElement(c); // add this child to the parent's vector of children
					depth++; // increase the depth
					p = c; // and set parent to look at this child for the next loop
				}
			} while (depth != -1); // keep looping until we have closed a menu entry that doesn't have a parent
			if(root.children.size() > 0) { // if the root contains at least one entry
				current = (Menu)root.children.elementAt(0); // then set current to the first of these entries
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

  /**
	* The event handler
	**/
	@Override
	public void processInportEvent(Wob sender, int inport) {
		NumberArrayWob temp, before, ph, closing; // output arrays built by this event
		boolean change = false; // flag used when there is an change that needs propagating
		temp = new NumberArrayWob(); // the new state, sent and stored in 'state' when a change is propagated
		before = new NumberArrayWob(); // a state marked with -3
		ph = new NumberArrayWob(); // a state marked with -2
    	closing = new NumberArrayWob(); // the old state marked with -1 (menu closing)
		if (running) { // navigation is only allowed when running

			if (inport == 1) { // '-1'
				if (state.array.length != 1) { // only go 'back' if we're not already at the root
					if (state.array.length == 2) { // returning to the root level: pulse outport 5
						sendPulse(5);
						pulsed = true;
					} else { // otherwise send the state of the parent menu
						ph.array = new double[state.array.length - 1]; // create a new array to hold the current state minus one level
						System.arraycopy(state.array,0,ph.array,0,ph.array.length); // copy the current state to this array, skipping the last element
						ph.array[ph.array.length - 1] = -2; // set the last value to negative two for a previous sub menu
						send(ph, 2); // send this new value
					}
					before.array = new double[state.array.length]; // create a copy of the current state
					System.arraycopy(state.array,0,before.array,0,before.array.length); // copy the current array to the temporary array 
					before.array[before.array.length - 1] = -3; // set the last array value to -3
					send(before, 2); // send this on
					current = current.parent; // navigate to the parent menu item
					temp.array = new double[state.array.length - 1]; // create a temporary array of state size -1
					System.arraycopy(state.array, 0, temp.array, 0, temp.array.length); // copy this over from the current state, removing the entry for current level
					change = true; // flag we have changed (so we can send this new state and delete the last entry too)
				}
			} else if (inport == 2) { // '+1'
				if (current.children.size() != 0) { // only go 'forward' if the current menu has sub items
					current = (Menu)current.children.elementAt(0); // navigate down to the child level, the 1st item in this sub menu
					temp.array = new double[state.array.length + 1]; // create a new temporary array one bigger than the current
					System.arraycopy(state.array, 0, temp.array, 0, state.array.length); // copy this over
					temp.array[state.array.length] = 1; // set the last entry to 1
					change = true; // this is an change anyway, so flag up and prepare to send pulses
					ph.array = new double[temp.array.length]; // copy of the new state to be marked with -2
					System.arraycopy(temp.array, 0, ph.array, 0 , temp.array.length); // copy over
					ph.array[ph.array.length - 1] = -2; // and set the last value to -2 as in 'back'
					send(ph, 2); // send it off
					if (state.array.length == 1) { // leaving the root level: pulse outport 6
						pulsed = false;
						sendPulse(6);
					} else {
						before.array = new double[temp.array.length - 1]; // set the array to be the same size as state (less than temp) 
						System.arraycopy(temp.array,0,before.array,0,before.array.length); // copy over all but the last value too
						before.array[before.array.length - 1] = -3; // set the last array value to -3
						send(before, 2); // and send it off
					}
				}else { // otherwise the item has no sub items, so send -2 one level below it
					ph.array = new double[state.array.length+1];
					System.arraycopy(state.array,0,ph.array,0,state.array.length);
					ph.array[state.array.length] = -2;
					send(ph,2);
				}
			} else if (inport == 3) { // next on this menu level
				Menu parent = current.parent; // navigate to the parent of the current menu item
				if(parent.children.size() != 1) { // if there is a list of more than one item
					int index = parent.children.indexOf(current) + 1; // one-based position of the current item
					temp.array = new double[state.array.length]; // temp array to send out is the same size as state
					System.arraycopy(state.array,0,temp.array,0,state.array.length - 1); // copy over the current state, except the last value
					if(index >= parent.children.size()) { // if index is bigger than the vector size (out of bounds)
						current = (Menu)parent.children.elementAt(0); // loop back to "first" element:
						temp.array[state.array.length - 1] = 1; // send the first element
					} else {
						current = (Menu)parent.children.elementAt(index); // simple selection of next button
						temp.array[state.array.length - 1] = index + 1; // select the next option
					}
					change = true; // flag to say that this is an change worth sending
				}
			} else if (inport == 4) { // previous on this menu level
				Menu parent = current.parent; // parent of 'current'
				if(parent.children.size() != 1) { // only do this if more than one item on list
					int index = parent.children.indexOf(current) + 1; // one-based position of the current item
					temp.array = new double[state.array.length]; // create temp array of state size
					System.arraycopy(state.array,0,temp.array,0,state.array.length - 1); // copy over the data (all but last array value)
					if(index == 1) { // if we are on the first option
						current = (Menu)parent.children.elementAt(parent.children.size() - 1); 	// set 'current' to be the last option on this level
						temp.array[state.array.length - 1] = parent.children.size(); // return this value to the last array index
					} else { // otherwise
						current = (Menu)parent.children.elementAt(index - 2);			 // previous option
						temp.array[state.array.length - 1] = index - 1;
					}
					change = true; // flag for sending
				}
			} else if (inport == 5) { // jump to button: jumps to an absolute position on the current menu level
				int jtb = (int)((NumberWob)sender)._value + 1;  // cast inport info ('+ 1' converts the zero-based value to a one-based position)
				Menu parent = current.parent; // the menu holding the current level
				int i = parent.children.indexOf(current) + 1; // one-based position of the current item
				if(jtb >= 1 && jtb <= parent.children.size() && i != jtb) { // if jtb is in range and differs from the current item
					temp.array = new double[state.array.length]; // create temp array of state size
					System.arraycopy(state.array,0,temp.array,0,state.array.length); // copy over state
					temp.array[temp.array.length - 1] = jtb; // set last value to user request
					current = (Menu)parent.children.elementAt(jtb - 1); // navigate to the selected option
					change = true; // and send on
				}
			}
		}
		if(inport == 6) { // jump to an absolute path in the tree
			// convert the zero-based path to one-based positions
			double[] jts =	((NumberArrayWob)sender).array;
			temp.array = new double[jts.length];
			for(int i = 0; i < temp.array.length; i++) {
				temp.array[i] = jts[i] + 1;
			}
			if(!state.equals(temp)) { 
				// follow the path down from the root
				Menu jst = root;
				for(int i = 0; i < temp.array.length; i++) {
					int index = (int)temp.array[i] - 1;
					if (index < 0 || index >= jst.children.size()) { // the path doesn't exist in the tree
						jst = null;
						break;
					}
					jst = (Menu)jst.children.elementAt(index);
				}
				if (jst != null) {
					// the path resolved to a menu item
					current = jst;
					change = true; // therefore sensing this change
					if (!running) {
						state = temp;
					} else {
						if (state.array.length == 1 && pulsed) { // leaving the root level
							sendPulse(6);
							pulsed = false;
						} else {
							before.array = new double[state.array.length -1];
							System.arraycopy(state.array, 0, before.array, 0, before.array.length);
							before.array[before.array.length -1] = -3;
							send(before, 2);
						}
						
						if (temp.array.length == 1 && !pulsed) { // arriving at the root level
							sendPulse(5);
							pulsed = true;
						} else {
							ph.array = new double[temp.array.length];
							System.arraycopy(temp.array, 0, ph.array, 0, ph.array.length);
							ph.array[ph.array.length - 1] = -2;
							send(ph, 2);
						}
					}
				}
			}
		} else if (inport == 7) { // on inport, send out menu on run state
			if (running == false) {
				running = true;
				send(state,2);
			}
		} else if (inport == 8) { // off inport, send out menu off state
			if (running == true) {
				running = false;
				if (this.state.array.length > 0) {
					closing.array = new double[this.state.array.length + 1]; // go out at one level bigger 
					System.arraycopy(this.state.array, 0, closing.array, 0, this.state.array.length); // copy over data
					closing.array[this.state.array.length] = -1; // sending a -1 lets the following wob know that the menu is closing
					send(closing, 2);
				}
			}
		}

		if (running && change) { // Command to actually "send the data":
			if (this.state.array.length > 0) {
				closing.array = new double[this.state.array.length + 1]; // go out at one level bigger 
				System.arraycopy(this.state.array, 0, closing.array, 0, this.state.array.length); // copy over data
				closing.array[this.state.array.length] = -1; // sending a -1 lets the following wob know that the menu is closing
				send(closing, 2);
			}
			// send on the new state
			send(temp, 2);
			//update state
			state = temp;
		}
		// call the parent method of this class
		super.processInportEvent(sender, inport);
	}

} // EOF
