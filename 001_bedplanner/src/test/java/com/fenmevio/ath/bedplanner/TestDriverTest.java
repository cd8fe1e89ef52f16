package com.fenmevio.ath.bedplanner;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenmevio.ath.bedplanner.models.BedPlanner;

public class TestDriverTest {

	@Test
	public void plansTheBuiltInSampleAndLogsPersonsAndBeds() {
		// Runs with no arguments and no input files.
		String log = StartupRun.capture(() -> BedPlanner.main(new String[0]));
		assertTrue(log.contains("----- Start UN-Planned Persons: -----: 0"));
		// the three one-night women of Team A share one bed on their own nights
		assertTrue(log.matches("(?s).*1204 Edy Elias\\[F\\]\\.Team A\\.\\[652\\] +mo:Y .*"));
		assertTrue(log.matches("(?s).*1205 Lidia Lind\\[F\\]\\.Team A\\.\\[652\\] .*"));
		assertTrue(log.matches("(?s).*1206 Mindy Mode\\[F\\]\\.Team A\\.\\[652\\] .*"));
		// the apnea man gets a bed with power
		assertTrue(log.matches("(?s).*Sportcentrum\\.achterste zaal\\.511 +M Y Y Y 1200 Art Abrahams.*"));
		assertTrue(log.contains("Schouwburg.kleine zaal.51                     F Y Y Y 1210 Francesca Franks"));
		assertTrue(log.contains("----- Start Available Beds: -----"));
		assertTrue(log.contains("Team: Team A size: 7"));
	}
}
