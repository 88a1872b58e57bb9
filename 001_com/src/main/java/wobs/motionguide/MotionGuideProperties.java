/*
 * Holds the settings of a motion path made of anchor points and optional Bezier control points,
 * plus a motion time, a startup mode and a progress mode. writeExternal and readExternal persist
 * these fields after the superclass's state, using writePoints and readPoints for the two point
 * lists, and both must keep the same field order. writeData exports the path as a series of cubic
 * segments followed by the timing values. init turns off resizing of the operator area.
 */
package wobs.motionguide;

import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.util.Vector;

public class MotionGuideProperties extends com.galnotec.project.WobProperties implements Externalizable {

	public int getProgressMode() {
		return progressMode;
	}

	public void setProgressMode(int progressMode) {
		this.progressMode = progressMode;
	}

	public int getStartupMode() {
		return startupMode;
	}

	public void setStartupMode(int sm) {
		startupMode = sm;
	}

	public boolean isBezierMode() {
		return bezierMode;
	}

	public void setBezierMode(boolean bezierMode) {
		this.bezierMode = bezierMode;
	}

	public double getMotionTime() {
		return motionTime;
	}

	public void setMotionTime(double motionTime) {
		this.motionTime = motionTime;
	}

	public java.util.Vector getPoints()
	{
		return points;
	}

	public void setPoints(java.util.Vector points)
	{
		this.points = points;
	}

	public java.util.Vector getCPoints()
	{
		return cPoints;
	}

	public void setCPoints(java.util.Vector cPoints)
	{
		this.cPoints = cPoints;
	}

	public void init() {
		// remove resize handles
		_getWobModel().getOperatorAreaModel().setVerticallyResizable(false);
		_getWobModel().getOperatorAreaModel().setHorizontallyResizable(false);
	}

	// Point Vectors are written as a count followed by the x/y doubles of each point
	private void writePoints(java.util.Vector pts, java.io.ObjectOutputStream out) throws java.io.IOException {
		// The count comes first so readPoints knows how many x/y pairs follow; every element must
		// be a Point2D.Double or the cast fails.
		out.writeInt(pts.size()); 

		Point2D.Double pt;


		for (java.util.Enumeration e = pts.elements(); e.hasMoreElements();)
		{
			pt = (Point2D.Double)e.nextElement();
			out.writeDouble(pt.x);
			out.writeDouble(pt.y);
		}
	}

	/**
	 * Reads back what writePoints wrote: the count, then that many x, y double pairs, each pair
	 * becoming a new point in a fresh Vector.
	 */
	private java.util.Vector readPoints(java.io.ObjectInputStream in) throws java.io.IOException {
		int nPoints = in.readInt();

		double x1;
		double x2;

		java.util.Vector pts = new java.util.Vector();

		for (int i = 0; i < nPoints; i++)
		{
			x1 = in.readDouble();
			x2 = in.readDouble();

			pts.addElement(new Point2D.Double(x1, x2));
		}

		return pts;
	}

	public void writeExternal(java.io.ObjectOutput out) throws IOException {
		// Any failure, including a stream that is not an ObjectOutputStream, is printed and then
		// rethrown as an IOException.
		try
		{
			java.io.ObjectOutputStream o = (java.io.ObjectOutputStream)out;

			// Superclass state goes first, and readExternal reads the fields back in exactly this
			// order, so a new field must be added at the same position in both methods.
			super.writeExternal(o);

			writePoints(points, o);
			writePoints(cPoints, o);

			o.writeBoolean(bezierMode);
			o.writeDouble(motionTime);
			o.writeInt(startupMode);
			o.writeInt(progressMode);
		}
		catch (Exception e) { e.printStackTrace(); throw new IOException(e);}
	}

	public void readExternal(java.io.ObjectInput in) {
		try
		{
			java.io.ObjectInputStream i = (java.io.ObjectInputStream)in;

			super.readExternal(i);

			points = readPoints(i);
			cPoints = readPoints(i);

			bezierMode = i.readBoolean();
			motionTime = i.readDouble();
			startupMode = i.readInt();
			progressMode = i.readInt();
		}
		catch (Exception e) { 
			// Read failures are not rethrown: fields read before the failure keep their new values
			// and the rest keep their old ones. The stack trace is printed only when the message
			// differs from the decoded constant.
			String ex_msg = e.getMessage();
			if(!decryptString("").equals(ex_msg))
				e.printStackTrace();
		} 
	}

	public void writeData(java.io.DataOutputStream out) {
		try {
			// With fewer than two points the path is one degenerate segment: the single point, or
			// the origin when the list is empty, is written four times.
			if (points.size() < 2) {
				out.writeInt(1); // singular segment
				Point2D.Double pt1 = new Point2D.Double();
				if (points.size() == 1)
				{
					pt1 = (Point2D.Double)points.elementAt(0);
				}
				for (int i = 0; i < 4; i++) {
					out.writeFloat((float)pt1.getX());
					out.writeFloat((float)pt1.getY());
				}
			} else { // one bezier segment per pair of consecutive points
				// For three points n is 2; each segment writes its start and two control points,
				// and only the last also writes its end, giving 2*6+2 = 14 floats. In Bezier mode
				// cPoints must hold 2n entries; otherwise the anchors stand in as controls, which
				// gives straight segments.
				int n = points.size() - 1; // num segments
				out.writeInt(n);

				for (int i = 0; i < n; i++) {
					Point2D.Double pt1 = (Point2D.Double)points.elementAt(i);
					Point2D.Double pt2 = (Point2D.Double)points.elementAt(i + 1);
					Point2D.Double ptr1 = bezierMode ? (Point2D.Double)cPoints.elementAt(2 * i) : pt1;
					Point2D.Double ptr2 = bezierMode ? (Point2D.Double)cPoints.elementAt(2 * i + 1) : pt2;

					out.writeFloat((float)pt1.getX());
					out.writeFloat((float)pt1.getY());
					out.writeFloat((float)ptr1.getX());
					out.writeFloat((float)ptr1.getY());
					out.writeFloat((float)ptr2.getX());
					out.writeFloat((float)ptr2.getY());
					if (i == n - 1) {
						out.writeFloat((float)pt2.x);								
						out.writeFloat((float)pt2.y);
					}
				}
			}
			// write bezier time, etc...
			out.writeDouble(motionTime * 1000d); // ms
			out.writeInt(progressMode);
			out.writeShort((short)startupMode);
		} catch (IOException e) { System.out.println("" + e);}
	}

	static final long serialVersionUID = -2550074136761636761L;

	/**
	 * Anchor points of the path, one more than the number of segments that writeData emits.
	 */
	private Vector points = new Vector();
	/**
	 * Two control points per segment, at indices 2i and 2i+1 for segment i.
	 */
	private Vector cPoints = new Vector();
	private boolean bezierMode = true;
	private double motionTime = 1.0d;
    private int startupMode = 1;
    private int progressMode = 0;

    /**
	 * XOR-decodes a string with a repeating five-character key.
	 */
	private static String decryptString(String str)
	{
		char[] encchars = str.toCharArray();
		int len = encchars.length;
		// Each character is XORed with the key character picked by its index mod 5, so index 7
		// uses '}'. Because XOR undoes itself, the same call both encodes and decodes.
		for(int c=0;c<len;c++)
			switch(c%5)
			{
				case 0: encchars[c] = (char) (encchars[c] ^ 'v');
					break;
				case 1: encchars[c] = (char) (encchars[c] ^ 'D');
					break;
				case 2: encchars[c] = (char) (encchars[c] ^ '}');
					break;
				case 3: encchars[c] = (char) (encchars[c] ^ ',');
					break;
				default: encchars[c] = (char) (encchars[c] ^ 'q');
					break; 		  		
			}
		return new String(encchars);
	}

}
