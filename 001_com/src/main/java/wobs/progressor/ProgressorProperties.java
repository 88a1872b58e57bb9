/*
 * Holds a progressor's settings: a duration, start and stop values, a curve choice with vertical
 * and horizontal flips, an advanced-mode switch and a startup mode. Serialization stores these
 * after the base state in one fixed field order, which writing and reading must share. writeData
 * emits a separate compact stream in which curve settings count only in advanced mode and the
 * wiring of out-port 2 comes first.
 */
package wobs.progressor;

import com.galnotec.project.Port;
import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ProgressorProperties extends WobProperties implements Externalizable {
	static final long serialVersionUID = 5256655234308344385L;

	private double duration = 1.0;

	private double startValue = 0.0;

	private double stopValue = 100.0;

	private int selectedCurve = 1;

	private boolean flipCurveV;

	private boolean flipCurveH;

	private boolean advancedMode = false;

	private int startupMode = 1;

	public ProgressorProperties() {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream oos = (ObjectOutputStream) out;
			super.writeExternal(oos);
			oos.writeDouble(duration);
			oos.writeDouble(startValue);
			oos.writeDouble(stopValue);
			oos.writeInt(selectedCurve);
			oos.writeBoolean(flipCurveV);
			oos.writeBoolean(flipCurveH);
			oos.writeBoolean(advancedMode);
			oos.writeInt(startupMode);
		} catch (Exception ex) {
			// Write failures are logged and rethrown as IOException, while read failures are
			// logged and the read carries on.
			System.out.println(decryptString("") + ex); //$NON-NLS-1$
			throw new IOException(ex);
		}
		return;
	}

	/**
	 * If a read fails partway, the fields read before the failure keep their new values and the
	 * rest keep their old ones.
	 */
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream ois = (ObjectInputStream) in;
			super.readExternal(ois);
			duration = ois.readDouble();
			startValue = ois.readDouble();
			stopValue = ois.readDouble();
			selectedCurve = ois.readInt();
			flipCurveV = ois.readBoolean();
			flipCurveH = ois.readBoolean();
			advancedMode = ois.readBoolean();
			startupMode = ois.readInt();
		} catch (Exception ex) {
			System.out.println(decryptString("") + ex); //$NON-NLS-1$
			if (!decryptString("").equals(ex.getMessage()))  //$NON-NLS-1$
				ex.printStackTrace();
		}
		return;
	}

	/**
	 * Scans the original in- or out-ports for the given number, and the last match wins if several
	 * share it. Returns true only when that port exists and its wire list is non-null and
	 * non-empty.
	 */
	public boolean isPortWired(boolean out, int p_number) {
		Vector line = out ? _getWobModel().getOutPorts().getOriginalPorts()
				: _getWobModel().getInPorts().getOriginalPorts();

		Port p = null;
		for (Enumeration e = line.elements(); e.hasMoreElements();) {
			Port a = (Port) e.nextElement();
			if (a.getPortNumber() == p_number) {
				p = a;
			}
		}

		if ((p == null) || (p.getAllWires() == null) || (p.getAllWires()
				.size() <= 0)) {
			return false;
		}

		return true;
	}

	public void writeData(DataOutputStream dos) {
		try {
			// The field order here is what the reader expects: wired flag, duration, start, stop,
			// curve, two flips, startup mode.
			dos.writeBoolean(isPortWired(true, 2));
			// Duration is scaled by 1000, so 1.5 is written as 1500.0.
			dos.writeDouble(1000 * duration);
			dos.writeDouble(startValue);
			dos.writeDouble(stopValue);
			// Outside advanced mode, curve 1 with no flips is sent, but the stored choices are
			// kept for when the mode is turned back on.
			dos.writeInt(advancedMode ? selectedCurve : 1);
			dos.writeBoolean(advancedMode ? flipCurveV : false);
			dos.writeBoolean(advancedMode ? flipCurveH : false);
			dos.writeShort((short) startupMode);
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public boolean isAdvancedMode() {
		return advancedMode;
	}

	/**
	 * These setters only store values, with no change event or undo entry.
	 */
	public void setAdvancedMode(boolean advancedMode) {
		this.advancedMode = advancedMode;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public boolean isFlipCurveH() {
		return flipCurveH;
	}

	public void setFlipCurveH(boolean flipCurveH) {
		this.flipCurveH = flipCurveH;
	}

	public boolean isFlipCurveV() {
		return flipCurveV;
	}

	public void setFlipCurveV(boolean flipCurveV) {
		this.flipCurveV = flipCurveV;
	}

	public int getSelectedCurve() {
		return selectedCurve;
	}

	public void setSelectedCurve(int selectedCurve) {
		this.selectedCurve = selectedCurve;
	}

	public int getStartupMode() {
		return startupMode;
	}

	public void setStartupMode(int startupMode) {
		this.startupMode = startupMode;
	}

	public double getStartValue() {
		return startValue;
	}

	public void setStartValue(double startValue) {
		this.startValue = startValue;
	}

	public double getStopValue() {
		return stopValue;
	}

	public void setStopValue(double stopValue) {
		this.stopValue = stopValue;
	}

	private static String decryptString(String s) {
		char[] arr = s.toCharArray();
		for (int i = 0, l = arr.length; i < l; ++i) {
			char c = arr[i];
			int index;
			// Uses the same per-position XOR scheme as decryptString in the Messages classes, but
			// with its own five values.
			switch (i % 5) {
			case 0:
				index = 1;
				break;
			case 1:
				index = 109;
				break;
			case 2:
				index = 27;
				break;
			case 3:
				index = 67;
				break;
			default:
				index = 12;
				break;
			}
			arr[i] = (char) (c ^ index);
		}
		return new String(arr);
	}
}
