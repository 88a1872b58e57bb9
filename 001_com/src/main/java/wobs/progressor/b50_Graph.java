package wobs.progressor;

import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Component for editing a curve made of Bezier segments or straight lines
 * between points placed with the mouse.
 */
public class b50_Graph extends JComponent implements Serializable, MouseMotionListener, MouseListener {
	static final long serialVersionUID = 6018148806305362303L;

	public Vector nodes;
	public Vector controls;
	public Rectangle bounds;
	public JLabel xLabel;
	public JLabel yLabel;

	Rectangle selected = null;
	Rectangle dragged = null;
	Rectangle prevControl = null;
	Rectangle nextControl = null;

	static int MODE_BEZIER = 0;
	static int MODE_LINE = 1;
	int mode = MODE_BEZIER;

	// backup copies used by restore()
	Vector savedNodes;
	Vector savedControls;
	int savedMode;

	/**
	 * Removes the selected point.
	 */
	public void removeSelected() {
		if (this.selected == null) {
			JOptionPane.showMessageDialog(null, Messages.getString(decode("")), 
					WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
			return;
		}
		int where = nodes.indexOf(this.selected);
		if (nodes.size() > 1) {
			if (where == 0) { // selected the first one
				controls.remove(0);
				controls.remove(0);
			} else {
				if (where == nodes.size() - 1) { // last one
					controls.remove(2 * where - 2);
					controls.remove(2 * where - 2);
				} else { // some point in the middle
					controls.remove(2 * where - 1);
					controls.remove(2 * where - 1);
				}
			}
		}
		nodes.remove(where);
		selected = null;
		prevControl = null;
		nextControl = null;
		repaint();
	}

	/**
	 * Back up all the current Vectors in our class in case we need to
	 * reverse the changes.
	 */
	public void backup() {
		// Make a backup of all the vectors. Because the vectors contain
		// rectangles, we have to go through each vector, cloning each
		// individual rectangle
		savedNodes = new Vector();
		Rectangle rect;
		Enumeration logKeys = this.nodes.elements();
		while (logKeys.hasMoreElements()) {
			rect = (Rectangle) logKeys.nextElement();
			savedNodes.add(rect.clone());
		}
		savedControls = new Vector();
		logKeys = this.controls.elements();
		while (logKeys.hasMoreElements()) {
			rect = (Rectangle) logKeys.nextElement();
			savedControls.add(rect.clone());
		}
		savedMode = this.mode;
	}
	
	/**
	 * Restore all the live Vectors in this class from the backup copies.
	 */
	public void restore() {
		this.nodes = savedNodes;
		this.controls = savedControls;
		this.mode = savedMode;
		this.selected = this.dragged = this.prevControl = this.nextControl = null;
	}

	/** 
	 * Return the length of the parametric curve defined by the specified points 
	 * @param rect1 first point 
	 * @param rect2 second point 
	 * @param rect3 third point 
	 * @param rect4 fourth point 
	 * @return the length 
	 */
	public double curveLength(Rectangle rect1, Rectangle rect2, Rectangle rect3, Rectangle rect4) {
		double t, cx, cy;

		double len = 0.0;
		double x1 = rect1.x;
		double y1 = rect1.y;
		for (int i = 0; i <= 500; i++) {
			t = ((double) i / 500.0);

			double w = (rect1.x + 2.0);
			double x = (rect2.x + 2.0);
			double y = (rect3.x + 2.0);
			double z = (rect4.x + 2.0);

			double a = (rect1.y + 2.0);
			double b = (rect2.y + 2.0);
			double c = (rect3.y + 2.0);
			double d = (rect4.y + 2.0);

			cx = w * (1 - t) * (1 - t) * (1 - t) + x * 3 * t * (1 - t) * (1 - t) + y * 3 * t * t * (1 - t) + z * t * t * t;
			cy = a * (1 - t) * (1 - t) * (1 - t) + b * 3 * t * (1 - t) * (1 - t) + c * 3 * t * t * (1 - t) + d * t * t * t;
			double dx = cx - x1;
			double dy = cy - y1;
			len = len + Math.sqrt(dx * dx + dy * dy);
			x1 = cx;
			y1 = cy;
		}
		return len;
	}

	/**
	 * This saves all the curve segments to an output stream.
	 * The first integer is the number of segments. Coordinates are written
	 * relative to the origin at (1000, 1000).
	 * With fewer than two points a single segment is written whose four
	 * points are all the same point.
	 * Otherwise each segment writes its start point and both control points,
	 * and the last segment also writes its end point. In line mode the
	 * control points are the segment's own end points.
	 * 
	 * @param os output stream to which the information is written
	 */
	public void writeData(DataOutputStream os) {
		Rectangle node1, node2;
		try {
			if (nodes.size() < 2) {
				os.writeInt(1); // a single degenerate segment
				Rectangle p = new Rectangle();
				if (nodes.size() == 1) {
					p = (Rectangle) (nodes.elementAt(0));
				}
				for (int ix = 0; ix < 4; ix++) {
					os.writeInt(p.x - 1000);
					os.writeInt(p.y - 1000);
				}
				return;
			}
			int nSegs = nodes.size() - 1;
			os.writeInt(nSegs);
			for (int i = 0; i < nSegs; i++) {
				node1 = (Rectangle) nodes.elementAt(i);
				node2 = (Rectangle) nodes.elementAt(i + 1);
				Rectangle node1ctl = (mode == MODE_BEZIER ? (Rectangle) controls.elementAt(2 * i) : node1);
				Rectangle node2ctl = (mode == MODE_BEZIER ? (Rectangle) controls.elementAt(2 * i + 1) : node2);
				os.writeInt(node1.x - 1000);
				os.writeInt(node1.y - 1000);
				os.writeInt(node1ctl.x - 1000);
				os.writeInt(node1ctl.y - 1000);
				os.writeInt(node2ctl.x - 1000);
				os.writeInt(node2ctl.y - 1000);
				if (i == nSegs - 1) { // if we're on the last node, write the last
										// node
					os.writeInt(node2.x - 1000);
					os.writeInt(node2.y - 1000);
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Clear everything from the graph area.
	 */
	public void clear() {
		nodes.removeAllElements();
		controls.removeAllElements();
		selected = null;
		dragged = null;
		prevControl = null;
		nextControl = null;
		repaint();
	}

	/**
	 * Set the mode to either curve or straight line
	 * 
	 * @param m either MODE_BEZIER or MODE_LINE.
	 */
	public void setMode(int m) {
		mode = m;
		repaint();
	}

	/**
	 * Constructor
	 * 
	 * @param xValueLabel
	 *            label used to display the x-value
	 * @param yValueLabel
	 *            label used to display the y-value
	 */
	public b50_Graph(JLabel xValueLabel, JLabel yValueLabel) {
		xLabel = xValueLabel;
		yLabel = yValueLabel;
		nodes = new Vector();
		controls = new Vector();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Draw a single segment curve or line
	 * 
	 * @param g
	 *            graphics context to be drawn onto
	 * @param node1
	 *            the position of the first point
	 * @param node1ctl
	 *            the position of the first control point
	 * @param node2ctl
	 *            the position of the second control point
	 * @param node2
	 *            the position of the second point
	 */
	public void drawCurve(Graphics g, Rectangle node1, Rectangle node1ctl, Rectangle node2ctl, Rectangle node2) {
		final int N_SEGS = 20;
		g.setColor(Color.black);
		if (mode == MODE_LINE) {
			g.drawLine(node1.x + 2, node1.y + 2, node2.x + 2, node2.y + 2);
		} else {
			int xPoints[] = new int[N_SEGS + 1];
			int yPoints[] = new int[N_SEGS + 1];
			double t, cx, cy;
			for (int i = 0; i <= N_SEGS; i++) {
				t = ((double) i / (double) N_SEGS);

				double w = (node1.x + 2.0);
				double x = (node1ctl.x + 2.0);
				double y = (node2ctl.x + 2.0);
				double z = (node2.x + 2.0);

				double a = (node1.y + 2.0);
				double b = (node1ctl.y + 2.0);
				double c = (node2ctl.y + 2.0);
				double d = (node2.y + 2.0);

				cx = w * (1 - t) * (1 - t) * (1 - t) + x * 3 * t * (1 - t) * (1 - t) + y * 3 * t * t * (1 - t) + z * t * t * t;
				cy = a * (1 - t) * (1 - t) * (1 - t) + b * 3 * t * (1 - t) * (1 - t) + c * 3 * t * t * (1 - t) + d * t * t * t;
				xPoints[i] = (int) cx;
				yPoints[i] = (int) cy;
			}
			g.drawPolyline(xPoints, yPoints, N_SEGS + 1);
		}
	}

	/**
	 * Return the preferred size of the component.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(2000, 2000);
	}

	/**
	 * Paint all the graph points and handle the selected point
	 * 
	 * @param g
	 *            graphics context to paint onto
	 */
	@Override
	public synchronized void paint(Graphics g) {
		if (g == null || nodes == null) {
			super.paint(g);
			return;
		}
		g.setColor(Color.gray);
		g.fillRect(0, 0, 3000, 3000);
		// draw active area
		g.setColor(Color.white);
		if (bounds != null) {
			g.fillRect(1000, 1000, bounds.width, bounds.height);
		}
		// draw zero cross
		g.setColor(Color.black);
		g.drawLine(990, 1000, 1010, 1000);
		g.drawLine(1000, 990, 1000, 1010);
		if (nodes.size() < 1) {
			super.paint(g);
			return;
		} // at least one point in the model?
		int svSz = nodes.size() - 1;
		for (int i = 0; i < svSz; i++) {
			Rectangle node1 = (Rectangle) nodes.elementAt(i);
			Rectangle node2 = (Rectangle) nodes.elementAt(i + 1);
			Rectangle node1ctl = (Rectangle) controls.elementAt(2 * i);
			Rectangle node2ctl = (Rectangle) controls.elementAt(2 * i + 1);
			drawCurve(g, node1, node1ctl, node2ctl, node2);
		} // calculate and draw as little line segments
		Enumeration logKeys = nodes.elements();
		Rectangle rect;
		while (logKeys.hasMoreElements()) {
			rect = (Rectangle) logKeys.nextElement();
			// draw selected point in another color
			if (selected != null && rect == selected) {
				g.setColor(Color.blue);
			} else {
				g.setColor(Color.black);
			}
			g.drawRect(rect.x, rect.y, rect.width, rect.height);
		}
		if (mode == MODE_BEZIER) {
			// draw controls and lines
			if (prevControl != null) {
				g.setColor(Color.red);
				g.drawRect(prevControl.x, prevControl.y, prevControl.width, prevControl.height);
				g.drawLine(prevControl.x + prevControl.width / 2, prevControl.y + prevControl.height / 2, selected.x + selected.width / 2, selected.y + selected.height
						/ 2);
			}
			if (nextControl != null) {
				g.setColor(Color.red);
				g.drawRect(nextControl.x, nextControl.y, nextControl.width, nextControl.height);
				g.drawLine(nextControl.x + nextControl.width / 2, nextControl.y + nextControl.height / 2, selected.x + selected.width / 2, selected.y + selected.height
						/ 2);
			}
		}
		super.paint(g);
	}

	/**
	 * Check if clicked on one of the points
	 * 
	 * @param point
	 *            point which was clicked on
	 * @return true if close enough
	 */
	public boolean hitTest(Point point) {
		Enumeration logKeys = nodes.elements();
		Rectangle rect;
		while (logKeys.hasMoreElements()) {
			rect = (Rectangle) logKeys.nextElement();
			if (rect.contains(point)) {
				return true;
			}
		}
		logKeys = controls.elements();
		while (logKeys.hasMoreElements()) {
			rect = (Rectangle) logKeys.nextElement();
			if (rect.contains(point)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when the mouse is clicked. Not used.
	 * 
	 * @param event
	 *            describes mouse event
	 */
	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * This method is called when the mouse enters the component. Not used.
	 * @param event
	 *            describes mouse event
	 */
	public void mouseEntered(MouseEvent event) {
		
	}

	/**
	 * Formats the x value for display.
	 * @param passedValue	the value to format
	 * @return				the formatted text
	 */
	static private String formatX(String passedValue){
		return WFUtils.format(Messages.getString(decode("")), new Object[]{passedValue});
	}
	/**
	 * Formats the y value for display.
	 * 
	 * @param passedValue	the value to format
	 * @return				the formatted text
	 */
	static private String formatY(String passedValue){
		return WFUtils.format(Messages.getString(decode("")), new Object[]{passedValue});
	}
	/**
	 * This method is called when the mouse exits the component.
	 * @param event
	 *            describes mouse event
	 */
	public void mouseExited(MouseEvent event) {
		String noPosition = Messages.getString(decode(""));
		xLabel.setText(formatX(noPosition));
		yLabel.setText(formatY(noPosition));
	}

	/**
	 * Called when a mouse button is pressed. Determine if clicked on graph
	 * point, if not add a new point
	 * @param event
	 *            describes the mouse event
	 */
	public void mousePressed(MouseEvent event) {
		dragged = null;
		Rectangle rect;
		Enumeration logKeys = nodes.elements();
		int nodeCnt = 0;
		while (logKeys.hasMoreElements()) {
			nodeCnt++;
			rect = (Rectangle) logKeys.nextElement();
			if (rect.contains(event.getPoint())) {
				selected = rect;
				dragged = rect;
				break;
			}
		}
		if (dragged != null) { // checks on controls if there is a dragged obj.
			prevControl = null;
			nextControl = null;
			int prevCtlIx = (nodeCnt - 1) * 2 - 1, nextCtlIx = prevCtlIx + 1;
			if (prevCtlIx >= 0) {
				prevControl = (Rectangle) controls.elementAt(prevCtlIx);
			}
			if (nextCtlIx < controls.size()) {
				nextControl = (Rectangle) controls.elementAt(nextCtlIx);
			}
		}
		if (prevControl != null && prevControl.contains(event.getPoint())) {
			dragged = prevControl;
		} // clicked on a control?
		if (nextControl != null && nextControl.contains(event.getPoint())) {
			dragged = nextControl;
		}
		if (dragged == null) { // nothing selected - so create a new node
			Rectangle newRnd = new Rectangle(event.getX(), event.getY(), 5, 5);
			nodes.addElement(newRnd);
			Rectangle prevNode = null;
			if (nodes.size() > 1) {
				prevNode = (Rectangle) nodes.elementAt(nodes.size() - 2);
			}
			if (prevNode != null) { // create controls for the line
				double dx = newRnd.x - prevNode.x, dy = newRnd.y - prevNode.y;
				double dL = Math.sqrt(dx * dx + dy * dy);
				double dLx = dx / dL, dLy = dy / dL;
				int x1 = (int) (dLx * 20. + prevNode.x);
				int y1 = (int) (dLy * 20. + prevNode.y);
				int x2 = (int) (-dLx * 20. + newRnd.x);
				int y2 = (int) (-dLy * 20. + newRnd.y);
				controls.addElement(new Rectangle(x1, y1, 5, 5));
				controls.addElement(new Rectangle(x2, y2, 5, 5));
			}
			mousePressed(event);
		}
		repaint();
	}

	/**
	 * Called when a mouse button is released. No need to be notified.
	 * @param event
	 *            describes mouse event
	 */
	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * Called when the mouse is moved in the test area. Change the cursor if it is pointing on the graph point
	 * @param event
	 *            describes mouse event
	 */
	public void mouseMoved(MouseEvent event) {
		xLabel.setText(formatX(String.valueOf(event.getX() - 1000)));
		yLabel.setText(formatY(String.valueOf(event.getY() - 1000)));
		if (hitTest(event.getPoint())) {
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Called when a mouse button is pressed and mouse is dragged. Moves the graph point with the mouse and change the curve
	 * @param event
	 *            describes the mouse event
	 */
	public void mouseDragged(MouseEvent event) {
		xLabel.setText(formatX(String.valueOf(event.getX() - 1000)));
		yLabel.setText(formatY(String.valueOf(event.getY() - 1000)));
		if (dragged == null) {
			return;
		}
		if (dragged != prevControl && dragged != nextControl) {
			int dx = dragged.x, dy = dragged.y;
			dragged.setLocation(event.getPoint());
			dx = dragged.x - dx;
			dy = dragged.y - dy;
			if (prevControl != null) {
				prevControl.translate(dx, dy);
			}
			if (nextControl != null) {
				nextControl.translate(dx, dy);
			}
		} else {
			dragged.setLocation(event.getPoint());
		}
		repaint();
	}

	/**
	 * XOR-decodes an obfuscated string with a repeating five-character key.
	 *
	 * @param value containing encoded string to be decoded
	 * @return the decoded string
	 */
	private static String decode(String value) {
		char[] c = value.toCharArray();
		int length = c.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
			case 0:
				c[i] ^= 'P';
				break;
			case 1:
				c[i] ^= '~';
				break;
			case 2:
				c[i] ^= '\002';
				break;
			case 3:
				c[i] ^= '?';
				break;
			default:
				c[i] ^= '2';
				break;
			}
		}
		return new String(c);
	}
}
