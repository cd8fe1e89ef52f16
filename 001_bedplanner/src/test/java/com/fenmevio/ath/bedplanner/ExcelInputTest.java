/*
 * Builds both workbooks in memory with StartupRun.sheet, writes the beds as XLSX and the persons
 * as XLS, and runs Startup.main once. The configuration is the shipped BedPlanner.properties plus
 * two keys. The persons file is both the input (-p, sheet 1 by -s) and the result (-r), so the
 * tests reopen it with WorkbookFactory to see what changed, along with the teams and used-beds
 * workbooks.
 */
package com.fenmevio.ath.bedplanner;

import static com.fenmevio.ath.bedplanner.StartupRun.path;
import static com.fenmevio.ath.bedplanner.StartupRun.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One run with an XLSX beds file and the second sheet of an XLS persons file, with a service name column and
 * a power regex; the planned persons go back into the persons file itself.
 */
public class ExcelInputTest {
	private static String log;

	@BeforeClass
	public static void runOnce() throws Exception {
		// Read by a relative path, so the test must run with the module folder as its working
		// directory.
		String shipped = new String(Files.readAllBytes(Paths.get("BedPlanner.properties")), StandardCharsets.UTF_8);
		String config = StartupRun.write("excel.properties", shipped + "personsServiceNameColumn=L\npersonsPowerRegex=.*CPAP.*\n");
		Workbook beds = new XSSFWorkbook();
		// The Pwr row has no last bed, so it holds bed 5 only: 3 beds in all.
		sheet(beds, "Beds", new Object[] { "Location", "Room", "Gender", "Power", "Quiet", "First", "Last" }, //
				new Object[] { "Camp", "Main", "M", "", "", 1, 2 }, //
				new Object[] { "Camp", "Pwr", "M", "Y", "", 5, "" });
		Workbook persons = new HSSFWorkbook();
		// Sheet 0 holds a person row that -s 1 must keep out of the planning.
		sheet(persons, "Info", new Object[] { "Read me" }, //
				new Object[] { "X", 999, "Wrong Sheet", "M", "", "", "", "nnYYYYYn" });
		// Team is the number 3 in one row and 3.0 in the next, for the same team. Sam has no team
		// but a service, and Hank is a home sleeper by a boolean cell, which leaves three persons
		// to plan.
		sheet(persons, "Persons", new Object[] { "Team", "Number", "Name", "Gender", "Power", "Quiet", "Low", "Schedule", "Home", "Location", "Mixed",
				"Service" }, //
				new Object[] { 3, 501, "Max Mask", "M", "sleeps with a\nCPAP machine", "", "", "nnYYYYYn", "", "", "", "Kitchen" }, //
				new Object[] { 3.0, 502, "Nils Normal", "M", "no", "", "", "nnYYYYYn", "", "", "", "Kitchen" }, //
				new Object[] { "", 503, "Sam Service", "M", "", "", "", "nnYYYYYn", false, "", "", "Bar" }, //
				new Object[] { "Bar", 504, "Hank Home", "M", "", "", "", "nnYYYYYn", true, "", "", "" });
		String personsFile = StartupRun.write("persons.xls", persons);
		log = StartupRun.run("-c", config, "-b", StartupRun.write("beds.xlsx", beds), "-p", personsFile, "-s", "1", "-r", personsFile, "-t",
				path("out/teams.xlsx"), "-o", path("out/used.xls"));
	}

	@Test
	public void loadsBothWorkbooks() {
		assertTrue(log.contains("Loaded 2 records from file: " + path("beds.xlsx")));
		// The four records include Hank, who is left out later.
		assertTrue(log.contains("Loaded 4 records from file: " + path("persons.xls")));
		assertTrue(log.contains("Processing done. Beds available: 3 Persons to plan: 3 "));
		assertFalse(log.contains("Wrong Sheet"));
	}

	@Test
	public void updatesOnlyTheLocationColumnOfThePersonsWorkbook() throws Exception {
		try (Workbook wb = WorkbookFactory.create(new File(path("persons.xls")))) {
			assertEquals("Read me", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
			Sheet sheet = wb.getSheetAt(1);
			// Header plus four persons: rows are updated, none are added.
			assertEquals(5, sheet.getPhysicalNumberOfRows());
			// the power regex made Max an apnea sleeper: the bed with power
			assertEquals("Camp.Pwr.5", sheet.getRow(1).getCell(9).getStringCellValue());
			assertEquals("sleeps with a\nCPAP machine", sheet.getRow(1).getCell(4).getStringCellValue());
			// The team cell stays numeric.
			assertEquals(3.0, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
			assertEquals("Camp.Main.1", sheet.getRow(2).getCell(9).getStringCellValue());
			assertEquals("Camp.Main.2", sheet.getRow(3).getCell(9).getStringCellValue());
			// Hank, who is not planned, gets an empty location cell.
			assertEquals("", sheet.getRow(4).getCell(9).getStringCellValue());
		}
	}

	@Test
	public void namesANumericTeamAfterItsService() throws Exception {
		try (Workbook wb = WorkbookFactory.create(new File(path("out/teams.xlsx")))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("Bar", sheet.getRow(1).getCell(0).getStringCellValue());
			// Team 3 is named after its service: the service, two spaces, then the number without
			// a decimal part.
			assertEquals("Kitchen  3", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals("501", sheet.getRow(2).getCell(1).getStringCellValue());
			// Header plus the three planned persons.
			assertEquals(4, sheet.getPhysicalNumberOfRows());
		}
	}

	@Test
	public void writesUsedBedsAsXls() throws Exception {
		try (Workbook wb = WorkbookFactory.create(new File(path("out/used.xls")))) {
			// The .xls extension of -o gives the older HSSF format.
			assertTrue(wb instanceof HSSFWorkbook);
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("Camp.Pwr.5", sheet.getRow(3).getCell(0).getStringCellValue());
			assertEquals("501 Max Mask[M].Kitchen  3.[5]", sheet.getRow(3).getCell(5).getStringCellValue());
		}
	}
}
