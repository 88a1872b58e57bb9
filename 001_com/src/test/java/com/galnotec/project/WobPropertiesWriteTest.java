package com.galnotec.project;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.junit.Test;

import wobs.number.NumberProperties;

/** Writing a wob's properties as the project save does. */
public class WobPropertiesWriteTest {

	/** The model's write meets its unset name: the failure reaches the caller instead of a cut stream passing as written. */
	@Test(expected = IOException.class)
	public void failedModelWriteReachesTheCaller() throws Exception {
		WobModel model = new WobModel();
		NumberProperties props = new NumberProperties();
		model.setWobProperties(props);
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(props);
	}
}
