/*
 * Encrypts a one-person XLSX persons file with the password secret and runs Startup.main once with
 * -w. It checks that Carl is read and planned in the only bed.
 */
package com.fenmevio.ath.bedplanner;

import static com.fenmevio.ath.bedplanner.StartupRun.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An XLSX persons file encrypted with the password "secret", opened with -w secret.
 */
public class RightPasswordTest {
	private static String log;

	@BeforeClass
	public static void runOnce() throws Exception {
		// WrongPasswordTest calls the same method with another password.
		log = runWithPassword("secret");
	}

	/** Runs the planner on the encrypted persons file, opened with the given password. */
	static String runWithPassword(String password) throws Exception {
		String beds = StartupRun.write("beds.csv", "Location,Room,Gender,Power,Quiet,FirstBed,LastBed\nCamp,Main,M,,,1,1\n");
		XSSFWorkbook persons = new XSSFWorkbook();
		sheet(persons, "Persons", new Object[] { "Team", "Number", "Name", "Gender", "Power", "Quiet", "Low", "Schedule" }, //
				new Object[] { "Blue", "201", "Carl Cole", "M", "", "", "", "nnYYYYYn" });
		// The file is always encrypted with secret; only the -w value varies.
		String personsFile = StartupRun.writeEncrypted("persons.xlsx", persons, "secret");
		// -r asks for planned.csv, which WrongPasswordTest expects to be absent.
		return StartupRun.run("-b", beds, "-p", personsFile, "-w", password, "-r", StartupRun.path("planned.csv"));
	}

	@Test
	public void loadsAndPlansTheEncryptedPersons() throws Exception {
		assertTrue(log.contains("Loaded 1 records from file"));
		List<String> carl = StartupRun.csv("planned.csv", ',').get(1);
		// Cell 9 is LocationBed.
		assertEquals(Arrays.asList("Blue", "201", "Carl Cole", "Camp.Main.1"), Arrays.asList(carl.get(0), carl.get(1), carl.get(2), carl.get(9)));
	}
}
