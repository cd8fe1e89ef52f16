/*
 * Runs Startup.main once, before any test, with a properties file passed by -c. That file moves
 * every input column, switches to ';' and turns on reservations, a single night location, a
 * non-sleeper location and the keeping of non-sleepers. The inputs and the configuration go into
 * the temporary folder of StartupRun, and the captured log is kept in a static field. Each test
 * only reads that log or the files the run wrote, so the tests do not depend on each other's
 * order.
 */
package com.fenmevio.ath.bedplanner;

import static com.fenmevio.ath.bedplanner.StartupRun.csv;
import static com.fenmevio.ath.bedplanner.StartupRun.path;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One run with another configuration (-c): column letters, ';' as separator, a column a day, room
 * reservations, a single night location, a non-sleeper location and non-sleepers kept; output names from
 * the configuration, one of them overridden by an option.
 */
public class ConfigurationTest {
	/**
	 * What a free bed shows in its person column in the free-beds file.
	 */
	private static final String UNDERSCORES = "________________________________________";
	private static String log;

	@BeforeClass
	public static void runOnce() throws Exception {
		// Columns are given by spreadsheet letter, A being the first. The Las column adds an
		// eighth schedule flag after Friday, and nonSleeperLocation names two locations separated
		// by a comma.
		String config = StartupRun.write("other.properties", "CSVSeparator=;\n" //
				+ "bedsRoomGenderColumn=A\nbedsRoomColumn=B\nbedsLocationColumn=C\nbedsBedFirstColumn=D\nbedsBedLastColumn=E\n" //
				+ "bedsReservationColumn=F\n" //
				+ "personsPersonNumberColumn=A\npersonsTeamNameColumn=B\npersonsFullNameColumn=C\npersonsGenderColumn=D\n" //
				+ "personsLocationBedColumn=E\npersonsReservationColumn=F\n" //
				+ "personsScheduleSatColumn=G\npersonsScheduleSunColumn=H\npersonsScheduleMonColumn=I\npersonsScheduleTueColumn=J\n" //
				+ "personsScheduleWedColumn=K\npersonsScheduleThuColumn=L\npersonsScheduleFriColumn=M\npersonsScheduleLasColumn=N\n" //
				+ "singleNightLocation=Annex\nnonSleeperLocation=Motel, Hotel\nincludeNonSleepers=true\n" //
				+ "outputPlannedTeamsFile=" + path("out/teams-config.csv") + "\n" //
				+ "outputFreeBedsFile=" + path("out/free-config.csv") + "\n");
		// The Bunks row has an empty last-bed cell, so Annex gets bed 1 only; VIP is reserved for
		// crew.
		String beds = StartupRun.write("beds.csv", "Gender;Room;Location;First;Last;Reservation\n" //
				+ "M;Dorm;Camp;1;2;\n" //
				+ "B;VIP;Camp;5;6;crew\n" //
				+ "B;Bunks;Annex;1;;\n");
		String persons = StartupRun.write("persons.csv", "Number;Team;Name;Gender;Location;Reservation;Sa;Su;Mo;Tu;We;Th;Fr;La\n" //
				+ "1;Alpha;Al;M;;;n;n;Y;Y;Y;Y;Y;n\n" //
				+ "2;Alpha;Bo;M;;crew;n;n;Y;Y;Y;n;n;n\n" //
				+ "3;Alpha;Cy;M;;;n;n;n;n;n;Y;n;n\n" //
				+ "4;Beta;Di;F;Hotel;;J;J;J;J;J;J;J;J\n" //
				+ "5;Beta;Ed;M;;;n;n;n;n;n;n;n;n\n");
		// -t overrides outputPlannedTeamsFile from the configuration, while outputFreeBedsFile has
		// no matching option here and so is used as configured.
		log = StartupRun.run("-c", config, "-b", beds, "-p", persons, "-r", path("out/planned.csv"), "-t", path("out/teams.csv"), "-u",
				path("out/unplanned.csv"));
	}

	@Test
	public void readsTheOtherLayoutAndPlansByItsRules() throws Exception {
		assertTrue(log.contains("Loading alternate settings from " + path("other.properties")));
		List<List<String>> rows = csv("out/planned.csv", ';');
		// The header uses the planner's own column names in the configured order, not the input
		// header, and adds onLas for the eighth flag.
		assertEquals(Arrays.asList("PersonNumber", "TeamName", "PersonFullName", "Gender", "LocationBed", "RESERVATION", "onSat", "onSun", "onMon",
				"onTue", "onWed", "onThu", "onFri", "onLas"), rows.get(0));
		// Schedule flags come back as Ja for yes and empty for no, whatever letter the input used:
		// Al's n,n,Y,Y,Y,Y,Y,n becomes two blanks, five Ja and one blank.
		assertEquals(Arrays.asList("1", "Alpha", "Al", "M", "Camp.Dorm.1", "", "", "", "Ja", "Ja", "Ja", "Ja", "Ja", ""), rows.get(1));
		// a reserved room takes only the persons with its reservation, in the room
		assertEquals(Arrays.asList("2", "Alpha", "Bo", "M", "Camp.VIP", "crew"), rows.get(2).subList(0, 6));
		// one night: planned in the single night location, back in its own team
		assertEquals(Arrays.asList("3", "Alpha", "Cy", "M", "Annex.Bunks.1"), rows.get(3).subList(0, 5));
		// a non-sleeper location is planned there by reservation
		assertEquals(Arrays.asList("4", "Beta", "Di", "F", "hotel.slaper", "Hotel", "Ja"), rows.get(4).subList(0, 7));
		// Cell 13 is onLas: Di's J there also becomes Ja.
		assertEquals("Ja", rows.get(4).get(13));
		// kept without a night, and counted as planned
		assertEquals(Arrays.asList("5", "Beta", "Ed", "M", ""), rows.get(5).subList(0, 5));
		// Header plus all five persons.
		assertEquals(6, rows.size());
	}

	@Test
	public void optionsOverrideTheConfiguredFileNames() throws Exception {
		assertFalse(new File(path("out/teams-config.csv")).exists());
		assertEquals(Arrays.asList("Alpha", "2", "Bo", "Camp.VIP"), csv("out/teams.csv", ';').get(2));
		List<List<String>> free = csv("out/free-config.csv", ';');
		assertEquals(3, free.size());
		// Bed 1 of Annex is a low bed and is still listed, with Cy's Thursday marked Y and a count
		// of 1.
		assertEquals(Arrays.asList("Annex.Bunks.1", "B", "-", "Y", "-", UNDERSCORES, "sa:_ su:_ mo:_ tu:_ we:_ th:Y fr:_  1"), free.get(1));
		assertEquals("Camp.Dorm.2", free.get(2).get(0));
	}

	@Test
	public void writesNoUnplannedFileWhenEveryoneIsPlanned() {
		assertTrue(log.contains("Unplanned persons: 0"));
		assertFalse(new File(path("out/unplanned.csv")).exists());
	}

	@Test
	public void reportsReservedRoomsWithTheirPersons() {
		assertTrue(log.matches("(?s).*Camp\\.VIP .*2 beds, planned: 1 +crew.*\n[^\n]*2 +Bo\\[M\\]\\.Alpha .*Camp\\.VIP.*"));
		// The non-sleeper location shows up as its own hotel.slaper room with one bed, holding Di
		// by the reservation taken from her location cell.
		assertTrue(log.matches("(?s).*hotel\\.slaper .*1 beds, planned: 1 +hotel.*\n[^\n]*4 +Di\\[F\\]\\.Beta .*hotel\\.slaper.*"));
	}
}
