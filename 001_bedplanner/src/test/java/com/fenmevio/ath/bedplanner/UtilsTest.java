/*
 * Checks how Utils reads yes and no words and how it counts and finds yes flags in a schedule
 * string.
 */
package com.fenmevio.ath.bedplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void readsYesAndNoWordsTrimmedAndInAnyCase() {
		for (String yes : new String[] { "Y", " j ", "1", "yes", "Oui", "TRUE", "ja" }) {
			assertTrue(yes, Utils.stringToBoolean(yes));
		}
		for (String no : new String[] { "N", "0", "no", "nee", "maybe", "", null }) {
			assertFalse(String.valueOf(no), Utils.stringToBoolean(no));
		}
		// A blank counts as a boolean string, while free text such as needs power does not.
		assertTrue(Utils.isBooleanString(" "));
		assertTrue(Utils.isBooleanString("Nee"));
		assertFalse(Utils.isBooleanString("needs power"));
		assertEquals("", Utils.stringToBooleanStr("no"));
		assertEquals("Ja", Utils.stringToBooleanStr("Ja"));
	}

	@Test
	public void countsAndFindsYesFlagsInASchedule() {
		// Y, J and 1 count as yes and N does not, giving 3.
		assertEquals(3, Utils.countYesInStr("YNJ1"));
		assertEquals(0, Utils.countYesInStr(null));
		assertEquals(2, Utils.firstYesInStr("NNYY"));
		assertEquals(-1, Utils.firstYesInStr("nnnn"));
		// An empty string gives 0, not the -1 that all-no flags give.
		assertEquals(0, Utils.firstYesInStr(""));
	}
}
