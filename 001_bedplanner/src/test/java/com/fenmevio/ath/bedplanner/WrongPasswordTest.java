package com.fenmevio.ath.bedplanner;

import static com.fenmevio.ath.bedplanner.StartupRun.sheet;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An XLSX persons file encrypted with the password "secret", opened with -w guess.
 */
public class WrongPasswordTest {
	private static String log;

	@BeforeClass
	public static void runOnce() throws Exception {
		String beds = StartupRun.write("beds.csv", "Location,Room,Gender,Power,Quiet,FirstBed,LastBed\nCamp,Main,M,,,1,1\n");
		XSSFWorkbook persons = new XSSFWorkbook();
		sheet(persons, "Persons", new Object[] { "Team", "Number", "Name", "Gender", "Power", "Quiet", "Low", "Schedule" }, //
				new Object[] { "Blue", "201", "Carl Cole", "M", "", "", "", "nnYYYYYn" });
		String personsFile = StartupRun.writeEncrypted("persons.xlsx", persons, "secret");
		log = StartupRun.run("-b", beds, "-p", personsFile, "-w", "guess", "-r", StartupRun.path("planned.csv"));
	}

	@Test
	public void logsThePasswordErrorAndLoadsNoPerson() {
		assertTrue(log.contains("Password error: Password incorrect"));
		assertTrue(log.contains("Loaded 0 records from file"));
		assertTrue(log.contains("Total persons: 0"));
		assertFalse(new File(StartupRun.path("planned.csv")).exists());
	}
}
