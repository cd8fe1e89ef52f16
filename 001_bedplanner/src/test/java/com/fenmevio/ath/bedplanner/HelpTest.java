/*
 * Runs Startup.main three times, with help or a bad option, and checks the captured text. -? gives
 * the short usage, -h lists every option, and an unknown option logs the parse error before the
 * short usage.
 */
package com.fenmevio.ath.bedplanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Help never processes anything, so the three runs can share one JVM.
 */
public class HelpTest {

	@Test
	public void questionMarkShowsTheShortUsage() {
		String out = StartupRun.run("-?");
		assertTrue(out.contains("usage: BedPlanner -b <bedsfile> -p <personsfile>"));
		assertTrue(out.contains("[-w,-s,-r,-e,-t,-o,-f,-u,-l,-m,-c,-h/-?]"));
		assertTrue(out.contains("-m,--rooms <roomlistfile.ext>"));
		assertTrue(out.contains("NO action"));
		// Help stops before any configuration is loaded.
		assertFalse(out.contains("Loading configuration"));
	}

	@Test
	public void hShowsTheExtendedUsageWithEveryOption() {
		String out = StartupRun.run("-h");
		assertTrue(out.contains("usage: BedPlanner [-b <bedsfile>] [-p <personsfile>] [-w <password>]"));
		for (String option : new String[] { "-b,--beds", "-p,--persons", "-w,--personsPassword", "-s,--personsSheet", "-r,--result", "-e,--secresult",
				"-t,--teams", "-o,--output", "-f,--freebeds", "-u,--unplanned", "-l,--leads", "-m,--rooms", "-c,--config", "-h,--help", "-?" }) {
			assertTrue(option, out.contains(option));
		}
		assertTrue(out.contains("NO action"));
	}

	@Test
	public void anUnknownOptionLogsTheErrorAndShowsTheHelp() {
		String out = StartupRun.run("-x", "beds.csv");
		assertTrue(out.contains("Commandline parsing error"));
		assertTrue(out.contains("Unrecognized option: -x"));
		assertTrue(out.contains("usage: BedPlanner -b <bedsfile>"));
		// Nothing is planned after the error either.
		assertTrue(out.contains("NO action"));
	}
}
