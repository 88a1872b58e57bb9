package wobs.scene3d.gui.trees;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import wobs.scene3d.nodes.Group;
import wobs.scene3d.nodes.ScalarInterpolator;
import wobs.scene3d.nodes.TimeSensor;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class AnimationTreePanelTest {

	/** A field that reports the given routes (routes cannot be added here, see README "Known limits") */
	private static X3DField routed(final X3DField... routes) {
		return new X3DField(1, 0, new int[1]) {
			public int getRoutesCount() { return routes.length; }
			public X3DField getRouteAt(int index) { return routes[index]; }
		};
	}

	/** set_fraction field of a new interpolator whose value is routed nowhere */
	private static X3DField interpolatorInput() {
		X3DField[] fields = new X3DField[4];
		for (int i = 0; i < fields.length; i++) fields[i] = new X3DField(1, 0, new int[1]);
		return new ScalarInterpolator("I", fields).getField(0);
	}

	/** time sensor whose fraction (field 6) is routed to the given fields */
	private static TimeSensor sensor(X3DField... routes) {
		X3DField[] fields = new X3DField[TimeSensor.nrOfFields];
		for (int i = 0; i < fields.length; i++) fields[i] = new X3DField(1, 0, new int[1]);
		fields[TimeSensor.fraction] = routed(routes);
		return new TimeSensor("T", fields);
	}

	@Test
	public void sensorsSharingARouteEndUpInOneGroup() {
		X3DField i1 = interpolatorInput(), i2 = interpolatorInput();
		// b drives both interpolators, a shares the first, c the second
		X3DNode[] sensors = {sensor(i1), sensor(i1, i2), sensor(i2)};
		Group root = new Group("G", new X3DField[] {new X3DField(14, 0, sensors)});

		DefaultMutableTreeNode tree = AnimationTreePanel.createTree(root);

		assertEquals(1, tree.getChildCount());
		assertEquals(2, tree.getChildAt(0).getChildCount());
	}
}
