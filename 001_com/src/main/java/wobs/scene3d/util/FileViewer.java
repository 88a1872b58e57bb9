/*
 * Shows a chosen file as text, 500 bytes at a time, in a read-only, line-wrapped text area that
 * the keyboard pages through. The constructor asks for a file with a chooser, opens it for random
 * access and fills the shared buffer from the start. keyPressed then moves the same file pointer:
 * 'a' reads the next block, and 'q' seeks back two blocks before reading, so the previous block is
 * shown. After each key the title shows the current pointer and the file length. Closing the
 * window ends the JVM.
 */
package wobs.scene3d.util;

import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FileViewer extends JFrame implements KeyListener, WindowFocusListener,
		WindowListener {
	private static final long serialVersionUID = 92536644993532334L;

	private JTextArea textArea;

	private File file;
	
	RandomAccessFile randomAccessFile;
	
	/**
	 * The constructor and keyPressed share this buffer, and each read fills it from the current
	 * file pointer. Its length of 500 sets both the page size and the 1000-byte backward step of
	 * 'q'. A read writes only the bytes it gets, so a read shorter than 500 bytes leaves the tail
	 * of the earlier page in place.
	 */
	private byte[] buffer = new byte[500];

	public static void main(String args[]) {
		new FileViewer().setVisible(true);
	}

	public FileViewer() {
		JFileChooser jfc = new JFileChooser();
		jfc.setVisible(true);
		// The text area is set up only when the user approves a file. On cancel, file,
		// randomAccessFile and textArea all stay null.
		if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			file = jfc.getSelectedFile();
			try {
				randomAccessFile = new RandomAccessFile(file, "");
				randomAccessFile.read(buffer);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			textArea = new JTextArea();
			textArea.setLineWrap(true);
			textArea.setEditable(false);
			// new String(buffer) decodes with the platform default charset, so a multi-byte
			// character split across a 500-byte boundary shows as broken characters on both pages.
			textArea.setText(new String(buffer));
		}
		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JScrollPane(textArea));

		JButton button = new JButton(decode(""));
		this.getContentPane().add(p);
		button.addMouseListener(new ClickPrinter(this));
		this.setSize(600, 600);
		this.setFocusable(true);
		this.requestFocus();
		this.enableEvents(KeyEvent.KEY_EVENT_MASK);

		// The frame listens to its own keys, so keyPressed only sees them while the frame has
		// focus, which windowGainedFocus keeps taking back.
		this.addKeyListener(this);
		this.addWindowFocusListener(this);
		this.addWindowListener(this);

		try {
			// Skipped when no file was opened, since randomAccessFile is then null.
			if (randomAccessFile != null)
				setTitle("" + randomAccessFile.getFilePointer() + "" + randomAccessFile.length());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void keyPressed(final KeyEvent e) {
		// Without an open file there is nothing to page, and the calls below would dereference
		// null.
		if (randomAccessFile == null)
			return;
		if (e.getKeyChar() == 'q') {
			try {
				// After a read the pointer sits at the end of the page on screen, so stepping back
				// two buffer lengths lands on the start of the page before it. For example, at
				// 1500 it seeks to 500 and the read shows bytes 500 to 999. Math.max clamps at 0,
				// so from 500 it re-reads the first page.
				randomAccessFile.seek(Math.max(0, randomAccessFile.getFilePointer() - (2 * buffer.length)));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				randomAccessFile.read(buffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			textArea.setText(new String(buffer));
		}
		if (e.getKeyChar() == 'a') {
			try {
				// Continues from the current pointer. At end of file read returns -1 and leaves
				// the buffer as it was, so the last page stays on screen.
				randomAccessFile.read(buffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			textArea.setText(new String(buffer));
		}
		try {
			// Runs after every key press, including keys other than 'q' and 'a', so the title
			// follows the pointer.
			setTitle("" + randomAccessFile.getFilePointer() + "" + randomAccessFile.length());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void windowGainedFocus(WindowEvent e) {
		System.out.println(decode(""));
		// Takes keyboard focus back for the frame so that key presses keep reaching keyPressed.
		this.requestFocus();
	}

	public void windowLostFocus(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
		System.out.println(decode(""));
		// Ends the whole JVM with status 0 once the window has been closed.
		System.exit(0);
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	// Decodes an obfuscated string literal.
	private static String decode(String x) {
		// XORs each character with one of five keys chosen by its index mod 5, so index 6 uses 34.
		// Running the result through again gives back the input.
		char[] chars = x.toCharArray();
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 57;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 49;
				break;
			}
			chars[i] ^= key;
		}

		return new String(chars);
	}

	private static final class ClickPrinter
	    implements MouseListener
	{

	    public void mouseClicked(MouseEvent e)
	    {
	        System.out.println(decode("") + e.getX() + decode("") + e.getY());
	    }

	    public void mouseEntered(MouseEvent mouseevent)
	    {
	    }

	    public void mouseExited(MouseEvent mouseevent)
	    {
	    }

	    public void mousePressed(MouseEvent mouseevent)
	    {
	    }

	    public void mouseReleased(MouseEvent mouseevent)
	    {
	    }

	    final FileViewer viewer;

	    ClickPrinter(FileViewer fileviewer)
	    {
	        viewer = fileviewer;
	    }
    
    private static String decode(String s)
    {
        // Uses the same scheme as the outer method but with its own five keys, e.g. index 0 uses
        // 108. Calls inside this nested class resolve to this method, not the outer one.
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            char c = ac[i];
            int j;
            switch(i % 5)
            {
            case 0: // '\0'
                j = 108;
                break;

            case 1: // '\001'
                j = 80;
                break;

            case 2: // '\002'
                j = 101;
                break;

            case 3: // '\003'
                j = 66;
                break;

            default:
                j = 11;
                break;
            }
            ac[i] = (char)(c ^ j);
        }

        return new String(ac);
    }
	}

}
