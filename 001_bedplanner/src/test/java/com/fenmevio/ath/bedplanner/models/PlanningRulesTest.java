/*
 * Builds a fresh BedPlanner with seven beds before each test and checks single planning rules on
 * it: column indexes, genders, selection matching, reservations, night overlap, bed lookup,
 * requested beds, low beds and schedules. Persons are added through addPerson, with the team and
 * person maps that BedPlanner.toTeamMap and toPersonMap make from one string array, as from a read
 * row. Settings holds static flags, so @Before resets the two a test may change before the beds
 * are built.
 */
package com.fenmevio.ath.bedplanner.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the planning rests on, on a planner built as Startup builds it.
 */
public class PlanningRulesTest {
	private BedPlanner planner;

	@Before
	public void beds() {
		// Reset here because givesARequestedBedToItsPerson and lowBedsFollowTheNumberParity turn
		// these on, and the flags would otherwise carry into the next test.
		Settings.setBedsFqnNotationReverse(false);
		Settings.setLowBedEvenNumbers(false);
		planner = new BedPlanner();
		for (String bed : new String[] { "1", "2", "3", "4" }) {
			// The sixth argument is the bed number and the last one the reservation; the Y in
			// Women's fifth argument makes that bed quiet.
			planner.addBed("Camp", "Men", "M", "", "", bed, null, null);
		}
		planner.addBed("Camp", "Women", "F", "", "Y", "12", null, null);
		planner.addBed("Camp", "VIP", "B", "", "", "5", null, "crew");
		// A second bed 2, in Annex, for the bare-number lookup below.
		planner.addBed("Annex", "Men", "M", "", "", "2", null, null);
	}

	/** team, name, full name, gender, power, quiet, low bed, schedule, location, mixed sleeper, reservation */
	private Person person(String... line) {
		// Both maps come from the same array, in the field order given above.
		return planner.addPerson(BedPlanner.toTeamMap(line), BedPlanner.toPersonMap(line));
	}

	private Person person(String name, String gender, String schedule) {
		return person("Team", name, name, gender, "", "", "", schedule, null, null, null);
	}

	@Test
	public void turnsColumnNamesIntoIndexes() {
		assertEquals(0, Settings.excelColumnOrIndex2Index("A"));
		// Letters are zero-based with spreadsheet carry, so AB is 26 + 1 = 27. Digits are taken as
		// the index itself, and blank or null give 0.
		assertEquals(25, Settings.excelColumnOrIndex2Index("z"));
		assertEquals(27, Settings.excelColumnOrIndex2Index(" AB "));
		assertEquals(7, Settings.excelColumnOrIndex2Index("7"));
		assertEquals(-1, Settings.excelColumnOrIndex2Index("-1"));
		assertEquals(0, Settings.excelColumnOrIndex2Index(""));
		assertEquals(0, Settings.excelColumnOrIndex2Index(null));
	}

	@Test
	public void parsesAndMatchesGenders() {
		assertEquals(Gender.FEMALE, Gender.parse("Female"));
		assertEquals(Gender.FEMALE, Gender.parse(" vrouw"));
		// Anything not read as female or both, even Q or a blank, parses as male.
		assertEquals(Gender.BOTH, Gender.parse("x"));
		assertEquals(Gender.BOTH, Gender.parse("B"));
		assertEquals(Gender.MALE, Gender.parse("Q"));
		assertEquals(Gender.MALE, Gender.parse(" "));
		assertTrue(Gender.isMatch(Gender.BOTH, Gender.FEMALE));
		assertFalse(Gender.isMatch(Gender.MALE, Gender.FEMALE));
		// a room for both takes only mixed sleepers in the strict form
		assertFalse(Gender.isMatch(Gender.BOTH, Gender.FEMALE, false));
		assertTrue(Gender.isMatch(Gender.BOTH, Gender.FEMALE, true));
		assertTrue(Gender.isMatch(Gender.MALE, Gender.MALE, false));
	}

	@Test
	public void matchesSelectionFlagsAndReservations() {
		Selection wanted = new Selection();
		wanted.setGender("M");
		wanted.setPowerOutlet(true);
		Selection candidate = new Selection();
		candidate.setGender("M");
		// A wanted flag the candidate lacks gives NO; setting it, here with the string Y, gives
		// YES.
		assertEquals(MatchResult.NO, Selection.matchSelection(wanted, candidate, null));
		candidate.setPowerOutlet("Y");
		assertEquals(MatchResult.YES, Selection.matchSelection(wanted, candidate, null));
		candidate.setGender("F");
		assertEquals(MatchResult.NO, Selection.matchSelection(wanted, candidate, null));

		Selection quiet = new Selection();
		quiet.setQuiet(true);
		assertEquals(MatchResult.NO, Selection.matchSelection(quiet, new Selection(), null));
		assertEquals(MatchResult.YES, Selection.matchSelection(quiet, planner.findBed("Camp.Women.12").getSelection(), null));

		quiet.setReqReservation("crew");
		Selection reserved = new Selection();
		reserved.setQuiet(true);
		reserved.setReqReservation("CREW");
		// Reservations match ignoring case, and a match reports RESERVATION rather than YES.
		assertEquals(MatchResult.RESERVATION, Selection.matchSelection(quiet, reserved, null));
	}

	@Test
	public void aReservedRoomTakesOnlyItsOwnReservation() {
		Room vip = planner.findBed("Camp.VIP.5").getRoom();
		Room men = planner.findBed("Camp.Men.1").getRoom();
		Person crew = person("Crew", "1", "Cy", "M", "", "", "", "nnYYYYYn", null, null, "CREW");
		Person plain = person("Team", "2", "Al", "M", "", "", "", "nnYYYYYn", null, null, null);
		Person unknown = person("Team", "3", "Bo", "M", "", "", "", "nnYYYYYn", null, null, "nosuchroom");

		// The reservation binds both ways: the VIP room refuses plain, and the Men room refuses
		// crew.
		assertEquals(MatchResult.RESERVATION, Selection.matchPersonOnRoom(vip, crew, new Selection()));
		assertEquals(MatchResult.NO, Selection.matchPersonOnRoom(vip, plain, new Selection()));
		assertEquals(MatchResult.NO, Selection.matchPersonOnRoom(men, crew, new Selection()));
		assertEquals(MatchResult.YES, Selection.matchPersonOnRoom(men, plain, new Selection()));
		// a reservation no room has is dropped: the person is planned as any other
		assertNull(unknown.getSelection().getReqReservation());
		assertEquals(MatchResult.YES, Selection.matchPersonOnRoom(men, unknown, new Selection()));
		assertEquals(MatchResult.RESERVATION, Selection.matchPersonOnBed(planner.findBed("Camp.VIP.5"), crew, new Selection(), null));
	}

	@Test
	public void aBedTakenOnANightIsNotGivenTwice() {
		Bed bed = planner.findBed("Camp.Men.1");
		Person monTue = person("1", "M", "nnYYnnnn");
		Person tueWed = person("2", "M", "nnnYYnnn");
		Person wedThu = person("3", "M", "nnnnYYnn");
		Person woman = person("4", "F", "nnnnnnYn");
		// Puts monTue on the bed, taking Monday and Tuesday.
		Selection.applyPersonOnBed(bed, monTue);

		// Tuesday overlaps, so NO; Wednesday and Thursday are free, so YES; the person already on
		// the bed matches again.
		assertEquals(MatchResult.NO, Selection.matchPersonOnBed(bed, tueWed, new Selection(), null));
		assertEquals(MatchResult.YES, Selection.matchPersonOnBed(bed, wedThu, new Selection(), null));
		assertEquals(MatchResult.YES, Selection.matchPersonOnBed(bed, monTue, new Selection(), null));
		// The woman is refused by the Men room's gender, even on a free night.
		assertEquals(MatchResult.NO, Selection.matchPersonOnBed(bed, woman, new Selection(), null));

		Selection.removePersonFromBed(bed, monTue);
		assertEquals(MatchResult.YES, Selection.matchPersonOnBed(bed, tueWed, new Selection(), null));
	}

	@Test
	public void findsBedsByFullOrPartName() {
		Bed men2 = planner.findBed("Camp.Men.2");
		// The full name is location.room.bed, in the case the bed was added with.
		assertEquals("Camp.Men.2", men2.getBedFQN());
		assertSame(planner.findBed("annex.men.2").getRoom().getLocation(), planner.getLocation("Annex"));
		// a bare number is searched in every location, in location order
		assertSame(planner.findBed("Annex.Men.2"), planner.findBed("2"));
		// Camp has a bed 2, but not in Women, so the room part must match too.
		assertNull(planner.findBed("Camp.Women.2"));
		assertNull(planner.findBed("Camp.Men.9"));
		assertNull(planner.findBed(""));
	}

	@Test
	public void givesARequestedBedToItsPerson() {
		Person byName = person("Team", "1", "Al", "M", "", "", "", "nnYYYYYn", "Camp.Men.3", null, null);
		Person byNumber = person("Team", "2", "Bo", "F", "", "", "", "nnYYYYYn", "12", null, null);
		// Both requests are granted as the person is added, and a bare 12 is resolved to its full
		// name.
		assertEquals("Camp.Men.3", byName.getSleepLocation());
		assertTrue(byName.isPlanned());
		assertEquals("Camp.Women.12", byNumber.getSleepLocation());
		// a bed already taken on one of the nights is not given again
		assertFalse(person("Team", "4", "Di", "M", "", "", "", "nnYYnnnn", "Camp.Men.3", null, null).isPlanned());

		// With the reverse notation, names read bed first: 4.Men.Camp is bed 4 of room Men in
		// Camp, and the room name reads Men.Camp.
		Settings.setBedsFqnNotationReverse(true);
		Person reversed = person("Team", "3", "Cy", "M", "", "", "", "nnYYYYYn", "4.Men.Camp", null, null);
		assertEquals("4.Men.Camp", reversed.getSleepLocation());
		assertEquals("Men.Camp", reversed.getBed().getRoom().getRoomFQN());
	}

	@Test
	public void readsAPersonRowIntoItsTeamOnce() {
		// a row without the last field
		Person al = person("Team", "1", "Al", "M", "", "", "", "nnYYYYYn", null, null);
		// The ten-field row is read like an eleven-field one with no reservation, and reading the
		// same person again returns the instance already held.
		assertSame(al, person("Team", "1", "Al", "M", "", "", "", "nnYYYYYn", null, null, null));
	}

	@Test
	public void lowBedsFollowTheNumberParity() {
		Bed three = planner.findBed("Camp.Men.3");
		Bed four = planner.findBed("Camp.Men.4");
		assertTrue(three.isLowBed());
		assertFalse(four.isLowBed());
		Settings.setLowBedEvenNumbers(true);
		assertFalse(three.isLowBed());
		assertTrue(four.isLowBed());
		// A bed named without a number is not low.
		assertFalse(new Bed("top").isLowBed());
	}

	@Test
	public void readsScheduleFlags() {
		Schedule schedule = new Schedule();
		schedule.setState("nnYYYYYn");
		// toString shows the eight flags and, here, the range of nights in words.
		assertEquals("nnYYYYYn Monday to Friday", schedule.toString());
		assertTrue(schedule.isState(Days.MONDAY));
		assertFalse(schedule.isState(Days.SUNDAY));
		assertEquals(5, schedule.getStateCount());
		schedule.setState("YJ1");
		// Short input is padded with n to eight flags, and J and 1 read as Y.
		assertEquals("YYYnnnnn", schedule.toString());
		// the last day has a slot but is not counted as a planning night
		schedule.setState("YYYYYYYY");
		assertEquals(7, schedule.getStateCount());
		// After a null state the count is still 7.
		schedule.setState((String) null);
		assertEquals(7, schedule.getStateCount());
		// Friday has slot 6, the seventh; the eighth flag has no Days value.
		assertEquals(6, Days.FRIDAY.offset());
	}
}
