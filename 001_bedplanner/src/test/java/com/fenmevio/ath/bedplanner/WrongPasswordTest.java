/*
 * Opens the encrypted persons file of RightPasswordTest with a wrong -w value and expects the
 * password error in the log, no persons and no result file.
 */
package com.fenmevio.ath.bedplanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An XLSX persons file encrypted with the password "secret", opened with -w guess.
 */
public class WrongPasswordTest {
	private static String log;

	@BeforeClass
	public static void runOnce() throws Exception {
		log = RightPasswordTest.runWithPassword("guess");
	}

	@Test
	public void logsThePasswordErrorAndLoadsNoPerson() {
		assertTrue(log.contains("Password error: Password incorrect"));
		assertTrue(log.contains("Loaded 0 records from file"));
		assertTrue(log.contains("Total persons: 0"));
		assertFalse(new File(StartupRun.path("planned.csv")).exists());
	}
}
