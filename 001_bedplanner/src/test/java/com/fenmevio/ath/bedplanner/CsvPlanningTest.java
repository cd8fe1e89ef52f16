/*
 * Writes a beds file and a persons file in the layout the shipped configuration reads. It runs
 * Startup.main once, with an output file for each of -r, -e, -u, -t, -o, -f, -l and -m, and keeps
 * the captured log. Each test reopens one output with StartupRun.csv and compares whole rows or,
 * through cells, only the columns that show where each person went.
 */
package com.fenmevio.ath.bedplanner;

import static com.fenmevio.ath.bedplanner.StartupRun.csv;
import static com.fenmevio.ath.bedplanner.StartupRun.path;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One run over CSV files in the shipped layout, with every output. Blue's three men fit the Men room, two of
 * them sharing a bed on other nights; Rita asks for bed 3; Pete needs power; Red's three women do not fit the
 * two-bed Women room as a team, so two are placed one by one and Cleo stays unplanned.
 */
public class CsvPlanningTest {
	private static String log;

	@BeforeClass
	public static void runOnce() throws Exception {
		// The file starts with a UTF-8 byte order mark. The Short row has two cells and the
		// Nowhere row no location, and both still count among the five loaded records.
		String beds = StartupRun.write("beds.csv", "\uFEFFLocation,Room,Gender,Power,Quiet,FirstBed,LastBed,BedPower\n" //
				+ "Camp,Men,M,,,1,3,\n" //
				+ "Camp,Women,F,,,11,12,\n" //
				+ "Camp,Power,M,Y,,21,22,\n" //
				+ "Camp,Short\n" //
				+ ",Nowhere,M,,,41,41,\n");
		// Schedules are eight flags, Saturday to Friday and a last one. Rita's Location holds a
		// bare bed number, which is found as Camp.Men.3.
		String persons = StartupRun.write("persons.csv", "Team,Number,Name,Gender,Power,Quiet,LowBed,Schedule,HomeSleeper,Location,Mixed\n" //
				+ "Blue,201,Carl Cole,M,,,,nnYYYYYn,,,\n" //
				+ "Blue,202,Dirk Dane,M,,,,nnYYnnnn,,,\n" //
				+ "Blue,203,Ed Eng,M,,,,nnnnYYYn,,,\n" //
				+ "Blue,204,Hugo Home,M,,,,nnYYYYYn,Y,,\n" //
				+ "Blue,205,Ned None,M,,,,nnnnnnnn,,,\n" //
				+ "Gold,401,Rita Req,M,,,,nnYYYYYn,,3,\n" //
				+ "Green,301,Pete Power,M,Y,,,nnYYYYYn,,,\n" //
				+ "Red,101,Ann Archer,F,,,,nnYYYYYn,,,\n" //
				+ "Red,102,Bea Baker,F,,,,nnYYYYYn,,,\n" //
				+ "Red,103,Cleo Cray,F,,,,nnYYYYYn,,,\n");
		// The '#' in -l and -m is replaced for each file, giving team-Blue.csv and
		// room-Camp-Men.csv as asserted below.
		log = StartupRun.run("-b", beds, "-p", persons, "-r", path("out/planned.csv"), "-e", path("out/sec.csv"), "-u", path("out/unplanned.csv"),
				"-t", path("out/teams.csv"), "-o", path("out/used.csv"), "-f", path("out/free.csv"), "-l", path("out/team-#.csv"), "-m",
				path("out/room-#-#.csv"));
	}

	/** The given cells of each record after the header, joined with "=". */
	private static List<String> cells(List<List<String>> rows, int... cols) {
		List<String> values = new ArrayList<>();
		// Starts at index 1 to skip the header row.
		for (List<String> row : rows.subList(1, rows.size())) {
			StringBuilder value = new StringBuilder();
			for (int col : cols) {
				// The separator goes only between cells, so cells(rows, 1, 9) gives
				// 201=Camp.Men.1.
				value.append(value.length() == 0 ? "" : "=").append(row.get(col));
			}
			values.add(value.toString());
		}
		return values;
	}

	@Test
	public void loadsBedRangesAndSkipsIncompleteRows() throws Exception {
		assertTrue(log.contains("Loaded 5 records from file"));
		// The BedPower column is optional, so a bed row needs 7 or 8 cells; the Short row has 2.
		assertTrue(log.contains("has missing column(s), expected: 7 to 8 found: 2"));
		// 3 + 2 + 2 beds; the row without location adds none
		assertTrue(log.contains("Processing done. Beds available: 7 "));
	}

	@Test
	public void leavesOutHomeSleepersAndPersonsWithoutNights() {
		// Ten rows less Hugo, a home sleeper, and Ned, with no night, leave 8.
		assertTrue(log.contains("Total persons: 8, Females: 3, Males: 5, Unaccounted: 0"));
		assertFalse(log.contains("Hugo Home"));
		assertFalse(log.contains("Ned None"));
	}

	@Test
	public void writesPlannedPersons() throws Exception {
		List<List<String>> rows = csv("out/planned.csv", ',');
		// The header uses the planner's names in the input's column order: Team becomes TeamName
		// and Number becomes PersonNumber.
		assertEquals(Arrays.asList("TeamName", "PersonNumber", "PersonFullName", "Gender", "Power", "Quiet", "LowBed", "Schedule", "homeSleeper",
				"LocationBed", "MixedSleeper"), rows.get(0));
		// Dirk (Monday, Tuesday) and Ed (Wednesday to Friday) share Camp.Men.2 because their
		// nights do not overlap; Cleo, unplanned, has no row.
		assertEquals(Arrays.asList("201=Camp.Men.1", "202=Camp.Men.2", "203=Camp.Men.2", "401=Camp.Men.3", "301=Camp.Power.21", "101=Camp.Women.11",
				"102=Camp.Women.12"), cells(rows, 1, 9));
		assertEquals(Arrays.asList("Green", "301", "Pete Power", "M", "Y", "", "", "nnYYYYYn", "", "Camp.Power.21", ""), rows.get(5));
	}

	@Test
	public void writesSecondaryPlannedPersons() throws Exception {
		List<List<String>> rows = csv("out/sec.csv", ',');
		assertEquals(Arrays.asList("TeamName", "PersonNumber", "PersonFullName", "LocationBed", "Schedule", "Attributes"), rows.get(0));
		// The schedule shows each night as Y or -, then the count of nights, and Attributes sums
		// up the person's flags.
		assertEquals(Arrays.asList("Blue", "202", "Dirk Dane", "Camp.Men.2", "sa:- su:- mo:Y tu:Y we:- th:- fr:-  2", "Gen:M Pwr:- Low:- Quiet:- Mix:no"),
				rows.get(2));
		// Header plus the seven planned persons.
		assertEquals(8, rows.size());
	}

	@Test
	public void writesUnplannedPersons() throws Exception {
		List<List<String>> rows = csv("out/unplanned.csv", ',');
		assertEquals(2, rows.size());
		assertEquals(Arrays.asList("Red", "103", "Cleo Cray", "F", "", "", "", "nnYYYYYn", "", "", ""), rows.get(1));
	}

	@Test
	public void writesTeams() throws Exception {
		List<List<String>> rows = csv("out/teams.csv", ',');
		assertEquals(Arrays.asList("Team", "Person", "PersonFullname", "Bed"), rows.get(0));
		// The Bed column describes the bed: Camp.Men.1 has an odd number and is low, like bed 21
		// and unlike bed 2.
		assertEquals(Arrays.asList("Blue", "201", "Carl Cole", "bed loc:Camp.Men.1 Gen:MALE Pwr:- Low:YES Q:no"), rows.get(1));
		assertEquals(8, rows.size());
	}

	@Test
	public void writesUsedBedsWithTheirPersonsAndNights() throws Exception {
		List<List<String>> rows = csv("out/used.csv", ',');
		assertEquals(Arrays.asList("BedLocation", "RoomGender", "Power", "LowBed", "Quiet", "Person", "Schedule"), rows.get(0));
		// A bed has one row per person on it, here Camp.Men.2 twice. The schedule column leaves a
		// blank gap for each night the person is away and ends with the night count.
		assertEquals(Arrays.asList("Camp.Men.2", "M", "-", "-", "-", "202 Dirk Dane[M].Blue.[2]", "          mo:Y tu:Y                 2"), rows.get(2));
		assertEquals(Arrays.asList("Camp.Men.2", "M", "-", "-", "-", "203 Ed Eng[M].Blue.[2]", "                    we:Y th:Y fr:Y  3"), rows.get(3));
		assertEquals(Arrays.asList("Camp.Power.21", "M", "Y", "Y", "-", "301 Pete Power[M].Green.[21]", "          mo:Y tu:Y we:Y th:Y fr:Y  5"),
				rows.get(5));
		// Seven person rows: Men.1, Men.2 twice, Men.3, Power.21, Women.11 and Women.12.
		assertEquals(8, rows.size());
	}

	@Test
	public void writesFreeBeds() throws Exception {
		List<List<String>> rows = csv("out/free.csv", ',');
		assertEquals(2, rows.size());
		assertEquals("Camp.Power.22", rows.get(1).get(0));
		// Camp.Power.22 is the one bed nobody sleeps in, so every night shows _ and the count is
		// 0.
		assertEquals("sa:_ su:_ mo:_ tu:_ we:_ th:_ fr:_  0", rows.get(1).get(6));
	}

	@Test
	public void writesOneFileATeam() throws Exception {
		for (String team : new String[] { "Blue", "Gold", "Green", "Red" }) {
			assertTrue(team, new File(path("out/team-" + team + ".csv")).exists());
		}
		List<List<String>> red = csv("out/team-Red.csv", ',');
		// The team file keeps Cleo, with an empty location.
		assertEquals(Arrays.asList("101=Camp.Women.11", "102=Camp.Women.12", "103="), cells(red, 1, 3));
	}

	@Test
	public void writesOneFileARoom() throws Exception {
		// A room file has one row per person on a bed, and lists free beds as well, such as
		// Camp.Power.22.
		assertEquals(Arrays.asList("Camp.Men.1", "Camp.Men.2", "Camp.Men.2", "Camp.Men.3"), cells(csv("out/room-Camp-Men.csv", ','), 0));
		assertEquals(Arrays.asList("Camp.Power.21", "Camp.Power.22"), cells(csv("out/room-Camp-Power.csv", ','), 0));
		assertTrue(new File(path("out/room-Camp-Women.csv")).exists());
	}

	@Test
	public void reportsThePlanningInTheLog() {
		assertTrue(log.contains("+++++ Start Planned Teams: +++++"));
		// (?s) lets .* span lines, so the pattern finds Dirk's line anywhere in the log.
		assertTrue(log.matches("(?s).*Blue +Dirk Dane .*mo:Y tu:Y we:- th:- fr:-  2 +Camp\\.Men\\.2.*"));
		assertTrue(log.contains("----- Start UN-Planned Persons: -----: 1"));
		assertTrue(log.matches("(?s).*103 +103 Cleo Cray\\[F\\]\\.Red .* no +sa:- su:- mo:Y.*"));
		assertTrue(log.contains("----- Start Available Beds: -----: 1"));
		assertTrue(log.contains("+++++ Start Reserved rooms and persons: +++++"));
		assertTrue(log.contains("Team: Blue size: 3"));
		assertTrue(log.matches("(?s).*Males +3 +3 +5\n.*"));
	}
}
