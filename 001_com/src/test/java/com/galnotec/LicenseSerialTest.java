package com.galnotec;

import static org.junit.Assert.assertFalse;

import com.galnotec.sdk.DefaultValidate;

import org.junit.Test;

/** The serial checks refuse serials that were not made by the vendor (no valid serial is made here). */
public class LicenseSerialTest {

	@Test
	public void wrongSerialIsRefused() {
		// right shape (date, edition 24, 16 base-18 chars), made-up random part
		String wrong = "20250101-00024-0123456789ABCDEF";
		assertFalse(License.isValidSerial(wrong));
		assertFalse(DefaultValidate.validateSerialNumber(wrong, 24));
	}

	@Test
	public void unknownEditionAndMalformedSerialAreRefused() {
		assertFalse(License.isValidSerial("20250101-00027-0123456789ABCDEF"));
		assertFalse(License.isValidSerial("not a serial"));
		assertFalse(DefaultValidate.validateSerialNumber("20250101-00024-0123456789ABCDEF", 25));
	}
}
