package wobs.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import wobs.math.player.MathWob;
import wobs.number.player.NumberWob;

/** The math wob's editor state: saved with the project and published for the player. */
public class MathPropertiesTest {

	private static MathProperties subtractOnFirstInput() {
		MathProperties props = new MathProperties();
		props.setSingleOp(false);
		props.setDoubleOpIndex(1); // subtract
		props.setOutputIndex(1); // compute when the first operand arrives
		props.setOperandA(10);
		props.setOperandB(4);
		return props;
	}

	/** writeData is what the player's readData reads: the published wob computes A - B. */
	@Test
	public void publishedDataDrivesThePlayer() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		subtractOnFirstInput().writeData(new DataOutputStream(bytes));

		final double[] sent = new double[1];
		MathWob wob = new MathWob() {
			public void sendNumber(double value, int port) {
				sent[0] = value;
			}
		};
		wob.readData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		wob.processInportEvent(new NumberWob(10), 1);
		assertEquals(6.0, sent[0], 0.0);
	}

	/** A single operation is published as its own index, so a negation sends -A. */
	@Test
	public void singleOperationIsPublishedBelowTheBinaryOnes() throws Exception {
		MathProperties props = subtractOnFirstInput();
		props.setSingleOp(true);
		props.setSingleOpIndex(0); // negate
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		props.writeData(new DataOutputStream(bytes));

		final double[] sent = new double[1];
		MathWob wob = new MathWob() {
			public void sendNumber(double value, int port) {
				sent[0] = value;
			}
		};
		wob.readData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		wob.processInportEvent(new NumberWob(3), 1);
		assertEquals(-3.0, sent[0], 0.0);
	}

	/** writeExternal/readExternal keep every setting through a project save and load. */
	@Test
	public void savedSettingsLoadBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(subtractOnFirstInput());
		out.close();

		MathProperties loaded = (MathProperties) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertFalse(loaded.isSingleOp());
		assertEquals(1, loaded.getDoubleOpIndex());
		assertEquals(1, loaded.getOutputIndex());
		assertEquals(10.0, loaded.getOperandA(), 0.0);
		assertEquals(4.0, loaded.getOperandB(), 0.0);
	}
}
