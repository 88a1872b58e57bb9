package wobs.math;

import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class MathProperties extends WobProperties implements Externalizable {
	static final long serialVersionUID = -2380997883639618270L;

	private int singleOpIndex;

	private int doubleOpIndex;

	private boolean singleOp = true;

	private int outputIndex = 0;

	private double operandA;

	private double operandB;

	private boolean sendAtStartup = false;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {

			ObjectOutputStream oos = (ObjectOutputStream) out;

			super.writeExternal(oos);

			oos.writeInt(this.singleOpIndex);
			oos.writeInt(this.doubleOpIndex);
			oos.writeInt(this.outputIndex);
			oos.writeBoolean(this.singleOp);
			oos.writeDouble(this.operandA);
			oos.writeDouble(this.operandB);
			oos.writeBoolean(this.sendAtStartup);
		} catch (Exception exe) {
			System.out.println(decode("") + exe);
			throw new IOException(exe);

		}

	}

	public void readExternal(ObjectInput in) {
		try {

			ObjectInputStream ois = (ObjectInputStream) in;

			super.readExternal(ois);
			this.singleOpIndex = ois.readInt();
			this.doubleOpIndex = ois.readInt();
			this.outputIndex = ois.readInt();
			this.singleOp = ois.readBoolean();
			this.operandA = ois.readDouble();
			this.operandB = ois.readDouble();
			this.sendAtStartup = ois.readBoolean();
		} catch (Exception exe) {
			System.out.println(decode("") + exe);
			if (!decode("").equals(exe.getMessage()))
				exe.printStackTrace();
		}
	}

	/**
	 * Writes the static settings to the given data stream.
	 * 
	 * @param dos
	 *            the stream the settings are written to
	 */
	public void writeData(DataOutputStream dos) {
		try {
			// send properties
			if (singleOp) {
				dos.writeInt(singleOpIndex);
			} else {
				dos.writeInt(doubleOpIndex + 15);
			}
			dos.writeInt(this.outputIndex);
			dos.writeDouble(this.operandA);
			dos.writeDouble(this.operandB);
			dos.writeBoolean(this.sendAtStartup);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * @return the operandA
	 */
	public double getOperandA() {
		return operandA;
	}

	/**
	 * @param operandA
	 *            the operandA to set
	 */
	public void setOperandA(double operandA) {
		this.operandA = operandA;
	}

	/**
	 * @return the operandB
	 */
	public double getOperandB() {
		return operandB;
	}

	/**
	 * @param operandB
	 *            the operandB to set
	 */
	public void setOperandB(double operandB) {
		this.operandB = operandB;
	}

	/**
	 * @return the sendAtStartup
	 */
	public boolean isSendAtStartup() {
		return sendAtStartup;
	}

	/**
	 * @param sendAtStartup
	 *            the sendAtStartup to set
	 */
	public void setSendAtStartup(boolean sendAtStartup) {
		this.sendAtStartup = sendAtStartup;
	}

	/**
	 * @return the doubleOpIndex
	 */
	public int getDoubleOpIndex() {
		return doubleOpIndex;
	}

	/**
	 * @param doubleOpIndex
	 *            the doubleOpIndex to set
	 */
	public void setDoubleOpIndex(int doubleOpIndex) {
		this.doubleOpIndex = doubleOpIndex;
	}

	/**
	 * @return the outputIndex
	 */
	public int getOutputIndex() {
		return outputIndex;
	}

	/**
	 * @param outputIndex
	 *            the outputIndex to set
	 */
	public void setOutputIndex(int outputIndex) {
		this.outputIndex = outputIndex;
	}

	/**
	 * @return the singleOp
	 */
	public boolean isSingleOp() {
		return singleOp;
	}

	/**
	 * @param singleOp
	 *            the singleOp to set
	 */
	public void setSingleOp(boolean singleOp) {
		this.singleOp = singleOp;
	}

	/**
	 * @return the singleOpIndex
	 */
	public int getSingleOpIndex() {
		return singleOpIndex;
	}

	/**
	 * @param singleOpIndex
	 *            the singleOpIndex to set
	 */
	public void setSingleOpIndex(int singleOpIndex) {
		this.singleOpIndex = singleOpIndex;
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 122;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 65;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 26;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
