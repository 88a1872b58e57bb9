/*
 * Opens an AWT window that hosts a ComponentPlayer and starts it. The constructor reads a
 * properties resource and uses one property to choose between creating the player by class name,
 * which sets applet mode, and creating a plain ComponentPlayer. It then lays the player out
 * full-screen or centred, starts it and shows the frame. A background thread then runs run(),
 * which watches standard input for a marker text and ends the process when it appears. Closing the
 * window or receiving the old-style destroy event also exits.
 */
package com.galnotec.player;

public class ComponentPlayerFrame extends java.awt.Frame implements java.awt.event.WindowListener, java.awt.event.ComponentListener, Runnable {

	ComponentPlayer player;
	/**
	 * Set true only on the reflective branch of the constructor; run() reads it and skips the
	 * standard-input watch when it is set.
	 */
	private boolean appletMode = false;

	public ComponentPlayerFrame() {
		this(false);
	}
	
	/**
	 * AWT's inherited update clears the background before painting; calling paint directly skips
	 * that clear.
	 */
	public void update(java.awt.Graphics g) {
		paint(g);
	}
	
	public ComponentPlayerFrame(boolean boo) {
		
		java.util.Properties prop = new java.util.Properties();
		try {
			
			// The Class used to look up the resource is loaded once and cached in the static
			// resourceClass.
			java.io.InputStream is = 
				(resourceClass == null ? resourceClass = loadClassByName(decodeString("")) : resourceClass).getResourceAsStream(decodeString(""));
			prop.load(is);

		} catch (Exception ex) {
			// If the resource is missing or unreadable, prop stays empty and the getProperty
			// default below decides the branch.
			ex.printStackTrace();
		}
		
		if (prop.getProperty(decodeString(""), decodeString("")).equals(decodeString(""))) {

			try {
				appletMode = true;
				player = (ComponentPlayer) Class.forName(decodeString("")).newInstance();
				setResizable(false);
			} catch (Exception ex) {
			
			}
		} else {
			player = new ComponentPlayer();
		}
		setTitle(player.getParameter(decodeString("")).replace('_', ' '));
		
		// True gives a screen-sized black frame whose FlowLayout keeps the player at its preferred
		// size; false packs the frame to the player and centres it.
		if (boo) {
			setLayout(new java.awt.FlowLayout());
			add(player);
			setSize(getToolkit().getScreenSize());
			setBackground(java.awt.Color.black);
			setResizable(false);
		} else {
			setLayout(new java.awt.BorderLayout());
			add(decodeString(""), player);
			pack();
			// Centring example: screen 1920x1080 and packed frame 800x600 give location (560,
			// 240).
			setLocation((getToolkit().getScreenSize().width - getSize().width) / 2, 
				(getToolkit().getScreenSize().height - getSize().height) / 2);
		}	
		player.start();
		setIconImage(player.getImage(decodeString("")));
		setVisible(true);
		player.requestFocus();
		addWindowListener(this);
		addComponentListener(this);
		// Watching runs on its own thread so the blocking System.in reads never hold up the
		// constructor.
		new Thread(this).start();
	}

	// Reads standard input and shuts the player down once the marker text appears
	public void run() {

		String path = "" + 
			getClass().getName().replace('.', '/') + decodeString("");
		// Looks up the class's own resource URL and tests its text for a marker; a match disables
		// the standard-input watch.
		boolean web = getClass().getResource(path).toExternalForm().indexOf(decodeString("")) != -1;
		if (!appletMode && !web) {
	
			try {
				String msg = "";
				int data;
				while ((data = System.in.read()) != -1) {
					// Each character is appended and the whole text so far is searched, so a
					// marker split across reads is still found.
					msg += (char) data;		
					if (msg.indexOf(decodeString("")) != -1) {
						player.stop();
						dispose();
						System.exit(0);
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void windowOpened(java.awt.event.WindowEvent we) {
	}

	public void windowClosing(java.awt.event.WindowEvent we) {
		player.stop();
		System.exit(0);
	}
	
	public void windowClosed(java.awt.event.WindowEvent we) {
	}

	public void windowIconified(java.awt.event.WindowEvent we) {
	}

	public void windowDeiconified(java.awt.event.WindowEvent we) {
	}

	public void windowActivated(java.awt.event.WindowEvent we) {
	}

	public void windowDeactivated(java.awt.event.WindowEvent we) {
	}

	public void componentResized(java.awt.event.ComponentEvent ce) {
		// Calls the inherited update, which clears before painting, so a resize leaves no stale
		// area.
		super.update(getGraphics());
	}

	public void componentMoved(java.awt.event.ComponentEvent ce) {
	}

	public void componentShown(java.awt.event.ComponentEvent ce) {
	}

	public void componentHidden(java.awt.event.ComponentEvent ce) {
	}
	
	public boolean handleEvent(java.awt.Event evt) {
		// 201 is java.awt.Event.WINDOW_DESTROY in the old AWT event model.
		if (evt.id == 201) {
			System.exit(0);
		}
		return super.handleEvent(evt);
	}
	
	/**
	 * Linear case-insensitive scan; an empty array returns false.
	 */
	private static boolean containsIgnoreCase(String[] array, String str) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}
	
	public static void main(String[] arg) {
		new ComponentPlayerFrame(containsIgnoreCase(arg, decodeString("")));
	}
	
	static Class resourceClass;

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked error so the lookup can sit inside
	 * an expression.
	 */
	static Class loadClassByName(String s) {
		try {
			return Class.forName(s); 
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s) {
		final char[] input = s.toCharArray();
		for (int i = 0, length = input.length; i < length; ++i) {
			// The key byte repeats every five positions, e.g. index 7 uses 7 % 5 = 2, so 124. XOR
			// undoes itself, so this same routine also encodes.
			input[i] ^= i % 5 == 0 ? 49 : i % 5 == 1 ? 22 : i % 5 == 2 ? 124 : i % 5 == 3 ? 16 : 100;
		}
		return new String(input);
	}

}
